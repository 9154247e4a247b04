/*
 * Serializable bean for one outdoor work entry, with plain getters and setters and no checks on
 * any value. It has only the implicit constructor, so every field starts at its Java default (0,
 * 0.0 or null) until a setter fills it.
 */
package com.cyvoria.cgg.data;

import java.io.Serializable;

/**
 * One outdoor work record in the history list (server or local cache).
 */
public class OutdoorHistoryInfo implements Serializable {

    /**
     * Stays 0 until setId is called, because the class never assigns ids itself.
     */
    private long id;
    private String workDetails;
    private String recordDate;
    /**
     * recordDate and recordTime are kept as two separate strings, exactly as set, with no format
     * check here.
     */
    private String recordTime;
    /**
     * Coordinates default to 0.0, so a record whose position was never set reads as 0, 0.
     */
    private double gpsLat;
    private double gpsLong;
    private String address;
    private long employmentId;
    private long companyId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getWorkDetails() {
        return workDetails;
    }

    public void setWorkDetails(String workDetails) {
        this.workDetails = workDetails;
    }

    public String getRecordDate() {
        return recordDate;
    }

    public void setRecordDate(String recordDate) {
        this.recordDate = recordDate;
    }

    public String getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(String recordTime) {
        this.recordTime = recordTime;
    }

    public double getGpsLat() {
        return gpsLat;
    }

    public void setGpsLat(double gpsLat) {
        this.gpsLat = gpsLat;
    }

    public double getGpsLong() {
        return gpsLong;
    }

    public void setGpsLong(double gpsLong) {
        this.gpsLong = gpsLong;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public long getEmploymentId() {
        return employmentId;
    }

    public void setEmploymentId(long employmentId) {
        this.employmentId = employmentId;
    }

    public long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }
}
