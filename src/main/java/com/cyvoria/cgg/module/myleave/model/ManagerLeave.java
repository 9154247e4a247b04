package com.cyvoria.cgg.module.myleave.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cyvoria.cgg.util.ToolUtil;

import java.util.List;

/**
 * A staff member's leave application as a manager sees it (employeeGetWhosLeave, Gson, field
 * names are the JSON keys): the employee, the leave, every leave day (dateStrings), its status
 * (in_progress, approved, rejected, cancelled) and what this manager may still do with it.
 */
public class ManagerLeave {

    private long leaveAppId;
    private String employeeCode;
    private String employeeName;
    private String employeeDepartment;
    private String employeePosition;
    private String employeeEncodedIcon;
    private String leaveName;
    private String startDate;
    private String endDate;
    private double numberOfDay;
    private String reason;
    private String status;
    private List<String> dateStrings;
    private boolean canApproveLeave;
    private boolean canRejectLeave;
    private boolean canCancelLeave;

    public long getLeaveAppId() {
        return leaveAppId;
    }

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

    public String getLeaveName() {
        return leaveName;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public double getNumberOfDay() {
        return numberOfDay;
    }

    public String getReason() {
        return reason;
    }

    public String getStatus() {
        return status;
    }

    public List<String> getDateStrings() {
        return dateStrings;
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
        byte[] bytes = ToolUtil.getByteFromBase64(employeeEncodedIcon);
        return bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
