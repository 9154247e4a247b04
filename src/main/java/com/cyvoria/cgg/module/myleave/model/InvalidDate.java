package com.cyvoria.cgg.module.myleave.model;

/**
 * Data of an "invalidDateRange" reply: the date range an enquiry may cover.
 */
public class InvalidDate {

    private String startDate;
    private String endDate;

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }
}
