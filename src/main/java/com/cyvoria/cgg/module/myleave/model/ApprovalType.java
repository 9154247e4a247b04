package com.cyvoria.cgg.module.myleave.model;

import android.content.Context;

import com.cyvoria.cgg.staff.R;

import java.util.ArrayList;
import java.util.List;

/**
 * What a manager can do with a staff leave application. value is sent as the status of
 * employeeApproveLeave. The static helpers also describe the statuses an application can be in:
 * in_progress, approve(d), reject(ed), cancel(led).
 */
public enum ApprovalType {

    APPROVE("approve"),
    REJECT("reject"),
    CANCEL("cancel");

    private final String value;

    ApprovalType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * The operations offered for an application in the given status: approve and reject while it
     * is in progress, cancel until it is rejected or cancelled, each only when the server allows
     * it.
     */
    public static List<String> getAllowedOperationList(String status, boolean canApprove,
        boolean canReject, boolean canCancel) {
        List<String> operations = new ArrayList<>();
        boolean inProgress = "in_progress".equals(status);
        boolean closed = "reject".equals(status) || "rejected".equals(status)
                || "cancel".equals(status) || "cancelled".equals(status);
        if (inProgress && canApprove) {
            operations.add(APPROVE.value);
        }
        if (inProgress && canReject) {
            operations.add(REJECT.value);
        }
        if (!closed && canCancel) {
            operations.add(CANCEL.value);
        }
        return operations;
    }

    /**
     * Text for an operation or a status code; "" for null or an unknown code.
     */
    public static String getApprovalDesc(Context context, String code) {
        if (code == null) {
            return "";
        }
        switch (code) {
            case "approve":
                return context.getString(R.string.approve);
            case "approved":
                return context.getString(R.string.approved);
            case "reject":
                return context.getString(R.string.reject);
            case "rejected":
                return context.getString(R.string.rejected);
            case "cancel":
                return context.getString(R.string.cancel_leave);
            case "cancelled":
                return context.getString(R.string.cancelled);
            case "in_progress":
                return context.getString(R.string.in_progress);
            default:
                return "";
        }
    }

    /**
     * Icon for an operation or a status code.
     */
    public static int getApprovalIconId(String code) {
        if (APPROVE.value.equals(code) || "approved".equals(code)) {
            return R.drawable.ic_approved;
        } else if (REJECT.value.equals(code) || "rejected".equals(code)) {
            return R.drawable.ic_rejected;
        } else if (CANCEL.value.equals(code) || "cancelled".equals(code)) {
            return R.drawable.ic_skipped;
        }
        return R.drawable.ic_edit_approve;
    }
}
