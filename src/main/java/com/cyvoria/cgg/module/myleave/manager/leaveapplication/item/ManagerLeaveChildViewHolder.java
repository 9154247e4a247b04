package com.cyvoria.cgg.module.myleave.manager.leaveapplication.item;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.cyvoria.cgg.custom.util.LeaveUtil;
import com.cyvoria.cgg.custom.view.StateView;
import com.cyvoria.cgg.module.myleave.model.Leave;
import com.cyvoria.cgg.util.TimeUtil;
import com.cyvoria.cgg.util.ToolUtil;

/**
 * One leave application under an employee's group (and a row of the own leave list): leave type, dates, number
 * of days and status badge.
 */
public class ManagerLeaveChildViewHolder extends RecyclerView.ViewHolder {
    TextView tvLeaveCategory;
    TextView tvStartDate;
    TextView tvEndDate;
    TextView tvLeaveDaysValue;
    StateView svState;

    public ManagerLeaveChildViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public void bind(Leave managerLeave) {
        tvLeaveCategory.setText(managerLeave.getLeaveName());
        // The backend's yyyy-MM-dd'T'HH:mm:ss dates are shown as yyyy/MM/dd.
        tvStartDate.setText(TimeUtil.convertTimeString(managerLeave.getStartDate(), "yyyy-MM-dd'T'HH:mm:ss", "yyyy/MM/dd"));
        tvEndDate.setText(TimeUtil.convertTimeString(managerLeave.getEndDate(), "yyyy-MM-dd'T'HH:mm:ss", "yyyy/MM/dd"));
        tvLeaveDaysValue.setText(ToolUtil.getDayString(managerLeave.getNumberOfDay(), itemView.getContext()));
        svState.setTextAndStatus(LeaveUtil.getStatusDesc(itemView.getContext(), managerLeave.getStatus()),
                managerLeave.getStatus());
    }
}
