/*
 * A Serializable data holder for one work spot, filled field by field from the server's reply. It
 * does no parsing or checking. The coordinates and the beacon values stay strings, so any code
 * that needs numbers must parse them and handle null or malformed text itself.
 */
package com.cyvoria.cgg.data;

import java.io.Serializable;

/**
 * A company work spot: its GPS position and the iBeacon (uuid, major, minor, f1 to f3) that marks
 * it. All values are kept as the strings the server sends.
 */
public class WorkSpotInfo implements Serializable {

    /**
     * The only identifiers held as numbers are workspotId and companyId; a missing value reads as
     * 0.
     */
    private long workspotId;
    /**
     * Latitude is kept as text, possibly null. Parse it before any distance math.
     */
    private String gpsLat;
    private String gpsLong;
    private String regDate;
    private String registered;
    private String remarks;
    /**
     * Kept as a string even though it is a beacon number. Compare it with scanned values as text
     * or parse it first.
     */
    private String minor;
    private String name;
    private String f1;
    private String f2;
    private String f3;
    private String code;
    /**
     * Kept exactly as sent, so any case or format differences from a scanned UUID are not
     * normalized here.
     */
    private String uuid;
    private String major;
    private String address;
    private long companyId;

    public long getWorkspotId() {
        return workspotId;
    }

    public void setWorkspotId(long workspotId) {
        this.workspotId = workspotId;
    }

    public String getGpsLat() {
        return gpsLat;
    }

    public void setGpsLat(String gpsLat) {
        this.gpsLat = gpsLat;
    }

    public String getGpsLong() {
        return gpsLong;
    }

    public void setGpsLong(String gpsLong) {
        this.gpsLong = gpsLong;
    }

    public String getRegDate() {
        return regDate;
    }

    public void setRegDate(String regDate) {
        this.regDate = regDate;
    }

    public String getRegistered() {
        return registered;
    }

    public void setRegistered(String registered) {
        this.registered = registered;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getMinor() {
        return minor;
    }

    public void setMinor(String minor) {
        this.minor = minor;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getF1() {
        return f1;
    }

    public void setF1(String f1) {
        this.f1 = f1;
    }

    public String getF2() {
        return f2;
    }

    public void setF2(String f2) {
        this.f2 = f2;
    }

    public String getF3() {
        return f3;
    }

    public void setF3(String f3) {
        this.f3 = f3;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getMajor() {
        return major;
    }

    public void setMajor(String major) {
        this.major = major;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }
}
