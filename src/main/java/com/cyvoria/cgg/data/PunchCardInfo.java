/*
 * Mutable record of one queued punch. It is built either empty, for filling through setters, or
 * with the 22-argument constructor, which sets every field except id. The class enforces no rules
 * between fields, so any mix of cardType, outfield, biometric and the rest is stored as given.
 * getString writes a subset of the fields as JSON text and leaves out the photo, IP address,
 * battery, work detail, face and device fields.
 */
package com.cyvoria.cgg.data;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A punch (work, lunch, OT or outdoor) waiting in the local punchCard queue until DealPunchCard
 * sends it with employeePunchCard2. id is the queue row id, assigned by the table.
 */
public class PunchCardInfo {

    /**
     * getName returns the full class name, including the package, so that is the log tag.
     */
    private static final String TAG = PunchCardInfo.class.getName();

    /**
     * Both constructors leave this at 0, and only setId fills it. A punch not yet saved therefore
     * reads 0.
     */
    private int id;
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
     * encodedImage and extension hold the photo as text and its file type. getString leaves both
     * out.
     */
    private String encodedImage;
    private String extension;
    private String address;
    private int batteryLevel;
    /**
     * adHocFacePrint, biometric and deviceId have no counterpart in OutdoorPunchCardInfo.
     */
    private boolean adHocFacePrint;
    private boolean biometric;
    private String deviceId;

    public PunchCardInfo() {
    }

    /**
     * Arguments are stored in field order with no checks. A caller that swaps two same-typed
     * neighbours, such as gpsLat and gpsLong or two of the long ids, still compiles and gets a
     * wrong punch.
     */
    public PunchCardInfo(long employmentId, double gpsLat, double gpsLong, String recordTime,
        boolean outfield, String workDetail, String ipAddress, String ssid, long companyId,
        long employeeId, String cardType, String recordDate, long frPhotoId, long frIndex,
        long workspotId, String encodedImage, String extension, String address, int batteryLevel,
        boolean adHocFacePrint, boolean biometric, String deviceId) {
        this.employmentId = employmentId;
        this.gpsLat = gpsLat;
        this.gpsLong = gpsLong;
        this.recordTime = recordTime;
        this.outfield = outfield;
        this.workDetail = workDetail;
        this.ipAddress = ipAddress;
        this.ssid = ssid;
        this.companyId = companyId;
        this.employeeId = employeeId;
        this.cardType = cardType;
        this.recordDate = recordDate;
        this.frPhotoId = frPhotoId;
        this.frIndex = frIndex;
        this.workspotId = workspotId;
        this.encodedImage = encodedImage;
        this.extension = extension;
        this.address = address;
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

    public long getEmploymentId() {
        return employmentId;
    }

    public void setEmploymentId(long employmentId) {
        this.employmentId = employmentId;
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

    public String getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(String recordTime) {
        this.recordTime = recordTime;
    }

    public boolean isOutfield() {
        return outfield;
    }

    public void setOutfield(boolean outfield) {
        this.outfield = outfield;
    }

    public String getWorkDetail() {
        return workDetail;
    }

    public void setWorkDetail(String workDetail) {
        this.workDetail = workDetail;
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

    public long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(long employeeId) {
        this.employeeId = employeeId;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getRecordDate() {
        return recordDate;
    }

    public void setRecordDate(String recordDate) {
        this.recordDate = recordDate;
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

    public long getWorkspotId() {
        return workspotId;
    }

    public void setWorkspotId(long workspotId) {
        this.workspotId = workspotId;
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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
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

    /**
     * The punch as a JSON text, without its photo, for the app that asked for it.
     */
    public String getString() {
        // Keys are put one at a time, so a failure part-way keeps every key put before it.
        JSONObject json = new JSONObject();
        try {
            // The three long puts use fixed non-null names and cannot fail, so the result always
            // has at least employmentId, companyId and employeeId.
            json.put("employmentId", employmentId);
            json.put("companyId", companyId);
            json.put("employeeId", employeeId);
            // For a null String value such as cardType, recordTime, recordDate, address or ssid,
            // org.json removes the key instead of writing null, so the text can have fewer keys.
            json.put("cardType", cardType);
            json.put("recordTime", recordTime);
            json.put("recordDate", recordDate);
            // org.json rejects NaN or infinite doubles with JSONException, so an unset NaN
            // coordinate stops the building here.
            json.put("gpsLat", gpsLat);
            json.put("gpsLong", gpsLong);
            json.put("address", address);
            json.put("workspotId", workspotId);
            json.put("ssid", ssid);
        } catch (JSONException e) {
            // The exception is only logged, and the method still returns what was built. A failure
            // at gpsLat, for example, yields JSON with only the six keys before it.
            Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
        }
        // Never null: at worst the text holds the three id keys.
        return json.toString();
    }
}
