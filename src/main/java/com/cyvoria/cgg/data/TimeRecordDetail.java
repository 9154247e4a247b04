package com.cyvoria.cgg.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cyvoria.cgg.util.ToolUtil;

/**
 * Where and how one punch was made (employeeGetTimeRecordDetail): the GPS fix and its address,
 * the address the app resolved, the network (IP, Wi-Fi SSID) and the photo taken, Base64 encoded.
 */
public class TimeRecordDetail {

    private String gpsAddress;
    private String address;
    private String ipAddress;
    private String ssid;
    private double gpsLat;
    private double gpsLong;
    private String image;

    public String getGpsAddress() {
        return gpsAddress;
    }

    public String getAddress() {
        return address;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getSsid() {
        return ssid;
    }

    public double getGpsLat() {
        return gpsLat;
    }

    public double getGpsLong() {
        return gpsLong;
    }

    /**
     * The punch photo, or null when there is none or it does not decode.
     */
    public Bitmap getImage() {
        byte[] bytes = ToolUtil.getByteFromBase64(image);
        return bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
