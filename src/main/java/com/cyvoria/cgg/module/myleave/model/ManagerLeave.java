package com.cyvoria.cgg.module.myleave.model;

import android.graphics.Bitmap;

/**
 * A staff member's leave application as a manager sees it (employeeGetWhosLeave, Gson, field
 * names are the JSON keys): the employee, the leave, every leave day (dateStrings), its status
 * (in_progress, approved, rejected, cancelled) and what this manager may still do with it.
 */
public class ManagerLeave extends Leave {

    private String employeeCode;
    private String employeeName;
    private String employeeDepartment;
    private String employeePosition;
    private String employeeEncodedIcon;
    private boolean canApproveLeave;
    private boolean canRejectLeave;
    private boolean canCancelLeave;

    public String getEmployeeCode() {
        return employeeCode;
    }

    public String getEmployeeName() {
        return employeeName;
    }

    public String getEmployeeDepartment() {
        return employeeDepartment;
    }

    public String getEmployeePosition() {
        return employeePosition;
    }

    public boolean isCanApproveLeave() {
        return canApproveLeave;
    }

    public boolean isCanRejectLeave() {
        return canRejectLeave;
    }

    public boolean isCanCancelLeave() {
        return canCancelLeave;
    }

    /**
     * The employee's avatar, or null when there is none or it does not decode.
     */
    public Bitmap getEmployeeEncodedIcon() {
        return decode(employeeEncodedIcon);
    }
}
