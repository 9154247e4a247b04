/*
 * A mutable record of one job punch. The long constructor takes twenty values, and the table's id
 * is left to setId. The empty constructor and the setters allow the object to be built one field
 * at a time instead. Nothing here checks, derives or formats any value, so each field holds
 * exactly what the caller supplied.
 */
package com.cyvoria.cgg.data;

/**
 * A job start or end punch waiting in the local jobPunchCard queue until DealPunchCard sends it
 * with employeeMarkJobTime. id is the queue row id, assigned by the table.
 */
public class JobPunchCardInfo {

    /**
     * Left at 0 by both constructors; only setId gives it a real value.
     */
    private int id;
    private long jobOrderId;
    private long employmentId;
    private long employeeId;
    /**
     * Latitude comes before longitude, in the fields and in the constructor, and both are plain
     * doubles, so swapping them compiles and places the punch at a different point.
     */
    private double gpsLat;
    private double gpsLong;
    private String ipAddress;
    private String ssid;
    /**
     * companyId and workspotId are adjacent longs, and so are frPhotoId and frIndex below; the
     * constructor takes them in this order.
     */
    private long companyId;
    private long workspotId;
    private String cardType;
    private long frPhotoId;
    private long frIndex;
    /**
     * Kept as text in whatever format the caller used; it is not parsed here.
     */
    private String recordTime;
    private String address;
    /**
     * Held together with extension; neither one is checked, and either may be null.
     */
    private String encodedImage;
    private String extension;
    /**
     * An int with no range check, so any value is stored.
     */
    private int batteryLevel;
    /**
     * Both flags are independent, and each starts false when it is not set.
     */
    private boolean adHocFacePrint;
    private boolean biometric;
    private String deviceId;

    /**
     * Leaves every field at its default (zeros, false and nulls) for filling through the setters.
     */
    public JobPunchCardInfo() {
    }

    /**
     * The twenty parameters run in the same order as the field declarations above, except id;
     * adjacent ids of the same type can be swapped without any compile error.
     */
    public JobPunchCardInfo(long jobOrderId, long employmentId, long employeeId, double gpsLat,
        double gpsLong, String ipAddress, String ssid, long companyId, long workspotId,
        String cardType, long frPhotoId, long frIndex, String recordTime, String address,
        String encodedImage, String extension, int batteryLevel, boolean adHocFacePrint,
        boolean biometric, String deviceId) {
        this.jobOrderId = jobOrderId;
        this.employmentId = employmentId;
        this.employeeId = employeeId;
        this.gpsLat = gpsLat;
        this.gpsLong = gpsLong;
        this.ipAddress = ipAddress;
        this.ssid = ssid;
        this.companyId = companyId;
        this.workspotId = workspotId;
        this.cardType = cardType;
        this.frPhotoId = frPhotoId;
        this.frIndex = frIndex;
        this.recordTime = recordTime;
        this.address = address;
        this.encodedImage = encodedImage;
        this.extension = extension;
        this.batteryLevel = batteryLevel;
        this.adHocFacePrint = adHocFacePrint;
        this.biometric = biometric;
        this.deviceId = deviceId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getJobOrderId() {
        return jobOrderId;
    }

    public void setJobOrderId(long jobOrderId) {
        this.jobOrderId = jobOrderId;
    }

    public long getEmploymentId() {
        return employmentId;
    }

    public void setEmploymentId(long employmentId) {
        this.employmentId = employmentId;
    }

    public long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(long employeeId) {
        this.employeeId = employeeId;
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

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    public long getWorkspotId() {
        return workspotId;
    }

    public void setWorkspotId(long workspotId) {
        this.workspotId = workspotId;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public long getFrPhotoId() {
        return frPhotoId;
    }

    public void setFrPhotoId(long frPhotoId) {
        this.frPhotoId = frPhotoId;
    }

    public long getFrIndex() {
        return frIndex;
    }

    public void setFrIndex(long frIndex) {
        this.frIndex = frIndex;
    }

    public String getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(String recordTime) {
        this.recordTime = recordTime;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getEncodedImage() {
        return encodedImage;
    }

    public void setEncodedImage(String encodedImage) {
        this.encodedImage = encodedImage;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public boolean isAdHocFacePrint() {
        return adHocFacePrint;
    }

    public void setAdHocFacePrint(boolean adHocFacePrint) {
        this.adHocFacePrint = adHocFacePrint;
    }

    public boolean isBiometric() {
        return biometric;
    }

    public void setBiometric(boolean biometric) {
        this.biometric = biometric;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
