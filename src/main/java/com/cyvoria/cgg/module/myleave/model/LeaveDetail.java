package com.cyvoria.cgg.module.myleave.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cyvoria.cgg.util.ToolUtil;

import java.io.Serializable;
import java.util.List;

/**
 * One of the user's own leave applications in full (employeeGetLeaveDetail, Gson, field names are
 * the JSON keys): the leave, the day it was applied, every leave day, its status, and the two
 * approvers, the leave manager and the roster manager, each with what they did (action empty
 * while pending) and their comment. An approver not yet known has no fields.
 */
public class LeaveDetail implements Serializable {

    private long leaveAppId;
    private String leaveCode;
    private String leaveName;
    private String startDate;
    private String endDate;
    private double numberOfDay;
    private String applyDate;
    private String reason;
    private String status;
    private List<String> dateStrings;
    private String leaveManagerName;
    private String leaveManagerDepartment;
    private String leaveManagerPosition;
    private String leaveManagerEncodedIcon;
    private String leaveManagerAction;
    private String leaveManagerComment;
    private String rosterManagerName;
    private String rosterManagerDepartment;
    private String rosterManagerPosition;
    private String rosterManagerEncodedIcon;
    private String rosterManagerAction;
    private String rosterManagerComment;

    public long getLeaveAppId() {
        return leaveAppId;
    }

    public String getLeaveCode() {
        return leaveCode;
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

    public String getApplyDate() {
        return applyDate;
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

    public String getLeaveManagerName() {
        return leaveManagerName;
    }

    public String getLeaveManagerDepartment() {
        return leaveManagerDepartment;
    }

    public String getLeaveManagerPosition() {
        return leaveManagerPosition;
    }

    /**
     * The leave manager's avatar, or null when there is none or it does not decode.
     */
    public Bitmap getLeaveManagerEncodedIcon() {
        return decode(leaveManagerEncodedIcon);
    }

    public String getLeaveManagerAction() {
        return leaveManagerAction;
    }

    public String getLeaveManagerComment() {
        return leaveManagerComment;
    }

    public String getRosterManagerName() {
        return rosterManagerName;
    }

    public String getRosterManagerDepartment() {
        return rosterManagerDepartment;
    }

    public String getRosterManagerPosition() {
        return rosterManagerPosition;
    }

    /**
     * The roster manager's avatar, or null when there is none or it does not decode.
     */
    public Bitmap getRosterManagerEncodedIcon() {
        return decode(rosterManagerEncodedIcon);
    }

    public String getRosterManagerAction() {
        return rosterManagerAction;
    }

    public String getRosterManagerComment() {
        return rosterManagerComment;
    }

    private static Bitmap decode(String encodedIcon) {
        byte[] bytes = ToolUtil.getByteFromBase64(encodedIcon);
        return bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
