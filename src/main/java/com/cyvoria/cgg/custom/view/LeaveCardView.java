/*
 * Shows one approver's card for a leave request: a role label, a coloured status badge, an avatar,
 * name, department and position, an expandable comment item and a mask text. Callers fill it only
 * through the setters. setManagerAction shows or hides the mask and passes the action string to
 * the StateView badge, which colours itself from that same string. The mask text starts as the
 * in-progress string, and setMaskTextByStatus replaces it.
 */
package com.cyvoria.cgg.custom.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvoria.cgg.module.myleave.model.ApprovalType;
import com.cyvoria.cgg.staff.R;

public class LeaveCardView extends RelativeLayout {

    /**
     * Kept after construction because setManagerAction and setMaskTextByStatus need it to resolve
     * strings.
     */
    private Context mContext;
    TextView tvManagerType;
    StateView svLeaveAction;
    ImageView civAvatar;
    TextView tvName;
    TextView tvDepartment;
    TextView tvPosition;
    TextView tvMask;
    ItemTextViewExpandable leaveManagerComment;


    public LeaveCardView(Context context) {
        this(context, null);
    }

    public LeaveCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LeaveCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initView(context);
    }

    private void initView(Context mContext) {
        // With attachToRoot true the layout's children are added to this view, and the
        // findViewById calls below search those children.
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_leave_card, this, true);
        tvManagerType = (TextView) view.findViewById(R.id.tv_manager_type);
        svLeaveAction = (StateView) view.findViewById(R.id.sv_leave_action);
        civAvatar = (ImageView) view.findViewById(R.id.civ_avatar);
        tvName = (TextView)view.findViewById(R.id.tv_name);
        tvDepartment = (TextView)view.findViewById(R.id.tv_department);
        tvPosition = (TextView)view.findViewById(R.id.tv_position);
        tvMask = view.findViewById(R.id.tv_mask);
        leaveManagerComment = (ItemTextViewExpandable) view.findViewById(R.id.item_leaveManagerComment);
        // Default mask text, which stays until setMaskTextByStatus replaces it.
        tvMask.setText(mContext.getText(R.string.in_progress));
    }

    public void setManagerAction(String action) {
        // The mask shows while no action is recorded and hides once one is, e.g. "" shows it and
        // "approved" hides it.
        if (action == null || action.isEmpty()) {
            tvMask.setVisibility(VISIBLE);
        } else {
            tvMask.setVisibility(GONE);
        }

        // A null action is still passed on; StateView.setState returns early on null, so the badge
        // text is replaced but its colour stays as before.
        svLeaveAction.setTextAndStatus(ApprovalType.getApprovalDesc(mContext, action), action);
    }

    public void setManagerType(String managerType) {
        tvManagerType.setText(managerType);
    }

    public void setManagerAvatar(Bitmap bitmap) {
        civAvatar.setImageBitmap(bitmap);
    }

    public void setManagerAvatar(int resource) {
        civAvatar.setImageResource(resource);
    }

    public void setManagerInfo(String userName, String department, String position) {
        tvName.setText(userName);
        tvDepartment.setText(department);
        tvPosition.setText(position);
    }

    public void setMaskTextByStatus(String status) {
        // A switch on a String throws NullPointerException for a null status. Only "in_progress"
        // gets the processing text, and every other value, unknown ones included, ends with
        // no_content.
        switch (status){
            case "in_progress":
                tvMask.setText(mContext.getText(R.string.processing));
                break;
            case "approve":
            case "approved":
                tvMask.setText(mContext.getText(R.string.no_content));
                break;
            case "cancel":
            case "cancelled":
                tvMask.setText(mContext.getText(R.string.no_content));
                break;
            case "reject":
            case "rejected":
                tvMask.setText(mContext.getText(R.string.no_content));
                break;

            default:
                tvMask.setText(mContext.getText(R.string.no_content));
                break;
        }
    }

    /**
     * The first argument becomes the item's label and the second goes to its content through
     * setTvContent.
     */
    public void setLabelAndComment(String managerComment, String comment) {
        leaveManagerComment.getTvLabel().setText(managerComment);
        leaveManagerComment.setTvContent(comment);
    }
}
