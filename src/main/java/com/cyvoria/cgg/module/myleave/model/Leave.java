package com.cyvoria.cgg.module.myleave.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cyvoria.cgg.util.ToolUtil;

import java.io.Serializable;
import java.util.List;

/**
 * One of the user's own leave applications in the enquiry list (employeeGetLeaves): the leave,
 * every leave day (dateStrings) and its status (in_progress, approved, rejected or cancelled).
 * LeaveDetail and ManagerLeave add their own fields to these.
 */
public class Leave implements Serializable {

    private long leaveAppId;
    private String leaveName;
    private String startDate;
    private String endDate;
    private double numberOfDay;
    private String reason;
    private String status;
    private List<String> dateStrings;

    public long getLeaveAppId() {
        return leaveAppId;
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

    /**
     * A Base64 avatar as a bitmap, or null when there is none or it does not decode.
     */
    protected static Bitmap decode(String encodedIcon) {
        byte[] bytes = ToolUtil.getByteFromBase64(encodedIcon);
        return bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
