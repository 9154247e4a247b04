package com.cyvoria.cgg.module.myleave.manager.leaveapplication.item;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.cyvoria.cgg.module.myleave.model.ExpandableManagerLeave;
import com.cyvoria.cgg.util.EmojiUtil;

/**
 * Group row of the staff leave list: the employee's name and an arrow that points up while the group is
 * open.
 */
public class ManagerLeaveParentViewHolder extends RecyclerView.ViewHolder {
    TextView tvName;
    ImageView ivArrow;

    public ManagerLeaveParentViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public void bind(ExpandableManagerLeave group, boolean expanded) {
        tvName.setText(EmojiUtil.unicodeToUtf8(group.getEmployeeName()));
        ivArrow.setRotation(expanded ? 180 : 0);
    }
}
