package com.cyvoria.cgg.module.myleave.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cyvoria.cgg.util.ToolUtil;

import java.io.Serializable;
import java.util.List;

/**
 * One of the user's own leave applications in full (employeeGetLeaveDetail, Gson, field names are
 * the JSON keys): the leave, the day it was applied, every leave day, its status, and the two
 * approvers, the leave manager and the roster manager, with what each did.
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
    private Manager leaveManager;
    private Manager rosterManager;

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

    public Manager getLeaveManager() {
        return leaveManager;
    }

    public Manager getRosterManager() {
        return rosterManager;
    }

    /**
     * An approver of the application: who, the action taken (approved, rejected, ... or
     * empty while pending) and the comment given.
     */
    public static class Manager implements Serializable {

        private String name;
        private String department;
        private String position;
        private String action;
        private String comment;
        private String encodedIcon;

        public String getName() {
            return name;
        }

        public String getDepartment() {
            return department;
        }

        public String getPosition() {
            return position;
        }

        public String getAction() {
            return action;
        }

        public String getComment() {
            return comment;
        }

        /**
         * The approver's avatar, or null when there is none or it does not decode.
         */
        public Bitmap getEncodedIcon() {
            byte[] bytes = ToolUtil.getByteFromBase64(encodedIcon);
            return bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
    }
}
