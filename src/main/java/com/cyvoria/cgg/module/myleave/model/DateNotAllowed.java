package com.cyvoria.cgg.module.myleave.model;

/**
 * A day the server refused in a leave application, with why: frozen, leaveApplied, leaveExists,
 * publicHoliday or restDay.
 */
public class DateNotAllowed {

    private String date;
    private String reason;

    public String getDate() {
        return date;
    }

    public String getReason() {
        return reason;
    }
}
