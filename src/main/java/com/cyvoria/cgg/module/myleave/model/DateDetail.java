package com.cyvoria.cgg.module.myleave.model;

import java.io.Serializable;

/**
 * One day of a leave application: its start and end, as ISO 8601 times with a zone offset.
 */
public class DateDetail implements Serializable {

    private String startDate;
    private String endDate;

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }
}
