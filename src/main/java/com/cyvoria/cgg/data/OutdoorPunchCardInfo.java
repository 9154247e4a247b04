/*
 * Getter-only snapshot of one legacy queued punch. There are no setters and no explicit
 * constructor, so nothing in the class fills its fields; whatever reads the old file must set them
 * directly. Its nineteen fields match PunchCardInfo's first nineteen in name, type and order, so
 * each one maps to a field of the same name there. PunchCardInfo's row id and its adHocFacePrint,
 * biometric and deviceId fields have no counterpart here.
 */
package com.cyvoria.cgg.data;

/**
 * An outdoor punch as the old text-file queue (outdoorPunchCard.txt) held it. Only read back by
 * the version 4 database upgrade, which turns each one into a PunchCardInfo.
 */
public class OutdoorPunchCardInfo {

    /**
     * Any field the reader never sets keeps its Java default: 0 for numbers, false for outfield
     * and null for strings.
     */
    private long employmentId;
    private double gpsLat;
    private double gpsLong;
    private String recordTime;
    private boolean outfield;
    private String workDetail;
    private String ipAddress;
    private String ssid;
    private long companyId;
    private long employeeId;
    private String cardType;
    private String recordDate;
    private long frPhotoId;
    private long frIndex;
    private long workspotId;
    /**
     * encodedImage and extension are the photo as text and its file type. Both read null when the
     * old entry had no photo filled in.
     */
    private String encodedImage;
    private String extension;
    private String address;
    /**
     * Reads 0 when the stored entry gave no level.
     */
    private int batteryLevel;

    public long getEmploymentId() {
        return employmentId;
    }

    public double getGpsLat() {
        return gpsLat;
    }

    public double getGpsLong() {
        return gpsLong;
    }

    public String getRecordTime() {
        return recordTime;
    }

    public boolean isOutfield() {
        return outfield;
    }

    public String getWorkDetail() {
        return workDetail;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getSsid() {
        return ssid;
    }

    public long getCompanyId() {
        return companyId;
    }

    public long getEmployeeId() {
        return employeeId;
    }

    public String getCardType() {
        return cardType;
    }

    public String getRecordDate() {
        return recordDate;
    }

    public long getFrPhotoId() {
        return frPhotoId;
    }

    public long getFrIndex() {
        return frIndex;
    }

    public long getWorkspotId() {
        return workspotId;
    }

    public String getEncodedImage() {
        return encodedImage;
    }

    public String getExtension() {
        return extension;
    }

    public String getAddress() {
        return address;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }
}
