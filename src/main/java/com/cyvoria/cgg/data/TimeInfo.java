/*
 * Immutable snapshot in which every field is final and set once by the single constructor, with
 * getters only. The class computes nothing itself: timeBackRealTime and the clock readings arrive
 * ready-made from the caller, so their meaning rests on how that caller measured them. To get a
 * fresh reading, build a new instance rather than changing this one.
 */
package com.cyvoria.cgg.data;

/**
 * Device and clock facts collected for troubleshooting time problems, written out as JSON by its
 * getters: the OS, app and device, time zone and language, the last trusted time and the boot
 * clock at its capture (captureDeviceTime, captureUpTime), both clocks now (endTrueTime,
 * endUpTime), how far they drifted apart (timeBackRealTime), and the clock settings.
 */
public class TimeInfo {

    /**
     * Because the fields are final, the JSON written from an instance always describes the moment
     * it was built.
     */
    private final String osType;
    private final String osVersion;
    private final String sdkVersion;
    private final String appVersion;
    private final String brand;
    private final String model;
    private final String currentTimeZone;
    private final String currentLanguage;
    private final long captureDeviceTime;
    private final long captureUpTime;
    private final long endTrueTime;
    private final long endUpTime;
    private final long timeBackRealTime;
    /**
     * The three settings are stored as given. The class reads no system setting itself, and it
     * does not relate these to the clock fields.
     */
    private final boolean systemTimeFormat;
    private final boolean autoTime;
    private final boolean autoTimeZone;

    /**
     * Sixteen positional arguments in runs of one type: eight Strings, then five longs, then three
     * booleans. Swapping two values within a run still compiles, so call sites must keep this
     * exact order.
     */
    public TimeInfo(String osType, String osVersion, String sdkVersion, String appVersion,
        String brand, String model, String currentTimeZone, String currentLanguage,
        long captureDeviceTime, long captureUpTime, long endTrueTime, long endUpTime,
        long timeBackRealTime, boolean systemTimeFormat, boolean autoTime, boolean autoTimeZone) {
        this.osType = osType;
        this.osVersion = osVersion;
        this.sdkVersion = sdkVersion;
        this.appVersion = appVersion;
        this.brand = brand;
        this.model = model;
        this.currentTimeZone = currentTimeZone;
        this.currentLanguage = currentLanguage;
        this.captureDeviceTime = captureDeviceTime;
        this.captureUpTime = captureUpTime;
        this.endTrueTime = endTrueTime;
        this.endUpTime = endUpTime;
        this.timeBackRealTime = timeBackRealTime;
        this.systemTimeFormat = systemTimeFormat;
        this.autoTime = autoTime;
        this.autoTimeZone = autoTimeZone;
    }

    /**
     * The getter names are the JSON keys when a bean-style writer serialises this object, so
     * renaming a getter changes the output.
     */
    public String getOsType() {
        return osType;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getBrand() {
        return brand;
    }

    public String getModel() {
        return model;
    }

    public String getCurrentTimeZone() {
        return currentTimeZone;
    }

    public String getCurrentLanguage() {
        return currentLanguage;
    }

    public long getCaptureDeviceTime() {
        return captureDeviceTime;
    }

    public long getCaptureUpTime() {
        return captureUpTime;
    }

    public long getEndTrueTime() {
        return endTrueTime;
    }

    public long getEndUpTime() {
        return endUpTime;
    }

    public long getTimeBackRealTime() {
        return timeBackRealTime;
    }

    public boolean isSystemTimeFormat() {
        return systemTimeFormat;
    }

    public boolean isAutoTime() {
        return autoTime;
    }

    public boolean isAutoTimeZone() {
        return autoTimeZone;
    }
}
