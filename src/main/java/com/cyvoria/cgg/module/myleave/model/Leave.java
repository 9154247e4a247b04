package com.cyvoria.cgg.module.myleave.model;

import java.io.Serializable;
import java.util.List;

/**
 * One of the user's own leave applications in the enquiry list (employeeGetLeaves): the leave,
 * every leave day (dateStrings) and its status (in_progress, approved, rejected or cancelled).
 */
public class Leave implements Serializable {

    private long leaveAppId;
    private String leaveName;
    private String startDate;
    private String endDate;
    private double numberOfDay;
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

    public String getStatus() {
        return status;
    }

    public List<String> getDateStrings() {
        return dateStrings;
    }
}
