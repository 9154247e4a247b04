package com.cyvoria.cgg.ibeacon;

/**
 * An iBeacon heard in a BLE scan: the device name, its major and minor numbers, the three
 * further fields (f1 to f3) a work spot is matched on, and the battery level it reports.
 */
public class IBeaconInfo {

    private String name;
    private int major;
    private int minor;
    private int f1;
    private int f2;
    private int f3;
    private int batteryLevel;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getMajor() {
        return major;
    }

    public void setMajor(int major) {
        this.major = major;
    }

    public int getMinor() {
        return minor;
    }

    public void setMinor(int minor) {
        this.minor = minor;
    }

    public int getF1() {
        return f1;
    }

    public void setF1(int f1) {
        this.f1 = f1;
    }

    public int getF2() {
        return f2;
    }

    public void setF2(int f2) {
        this.f2 = f2;
    }

    public int getF3() {
        return f3;
    }

    public void setF3(int f3) {
        this.f3 = f3;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }
}
