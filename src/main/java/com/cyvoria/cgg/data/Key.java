package com.cyvoria.cgg.data;

import java.io.Serializable;

/**
 * Reply of employee/enrollBiometric: the id the server gave this device's fingerprint key.
 */
public class Key implements Serializable {

    private String deviceId;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
