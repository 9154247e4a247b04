package com.cyvoria.cgg.ibeacon;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads iBeacon advertisements out of a BLE scan record (a sequence of length-type-value
 * structures). An iBeacon frame is Apple's manufacturer data (company 0x004C) of type 0x02, length
 * 0x15: a 16-byte proximity UUID, major and minor (big-endian 16 bits) and the measured power at
 * 1 m. A work spot is matched on major, minor and f1 to f3, the last six UUID bytes read as three
 * big-endian 16-bit numbers. The battery level comes from the Battery Service (0x180F) data, when
 * the beacon sends it.
 */
public class IBeaconClass {

    private static final String TAG = IBeaconClass.class.getName();

    private static final int TYPE_SHORT_NAME = 0x08;
    private static final int TYPE_COMPLETE_NAME = 0x09;
    private static final int TYPE_SERVICE_DATA_16 = 0x16;
    private static final int TYPE_MANUFACTURER_DATA = 0xFF;
    private static final int BATTERY_SERVICE = 0x180F;

    private IBeaconClass() {
    }

    /**
     * @param rssi not used: matching goes by the beacon's numbers, not by its signal strength
     * @return the iBeacon frames in scanRecord, or null when it holds none
     */
    public static List<IBeaconInfo> fromScanData(BluetoothDevice device, int rssi, byte[] scanRecord) {
        if (scanRecord == null) {
            return null;
        }
        List<IBeaconInfo> beacons = new ArrayList<>();
        String name = null;
        int batteryLevel = 0;
        int index = 0;
        while (index < scanRecord.length) {
            int length = scanRecord[index] & 0xFF;
            if (length == 0 || index + length >= scanRecord.length) {
                break;
            }
            int type = scanRecord[index + 1] & 0xFF;
            int data = index + 2;
            int dataLength = length - 1;
            if (type == TYPE_MANUFACTURER_DATA && dataLength >= 25
                    && (scanRecord[data] & 0xFF) == 0x4C && scanRecord[data + 1] == 0x00
                    && scanRecord[data + 2] == 0x02 && (scanRecord[data + 3] & 0xFF) == 0x15) {
                beacons.add(parseFrame(scanRecord, data + 4));
            } else if (type == TYPE_SERVICE_DATA_16 && dataLength >= 3
                    && uint16Le(scanRecord, data) == BATTERY_SERVICE) {
                batteryLevel = scanRecord[data + 2] & 0xFF;
            } else if (type == TYPE_COMPLETE_NAME || (type == TYPE_SHORT_NAME && name == null)) {
                name = new String(scanRecord, data, dataLength, StandardCharsets.UTF_8);
            }
            index += length + 1;
        }
        if (beacons.isEmpty()) {
            return null;
        }
        if (name == null && device != null) {
            try {
                name = device.getName();
            } catch (SecurityException e) {
                Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
            }
        }
        for (IBeaconInfo beacon : beacons) {
            beacon.setName(name);
            beacon.setBatteryLevel(batteryLevel);
        }
        return beacons;
    }

    /**
     * @param start the first byte of the proximity UUID
     */
    private static IBeaconInfo parseFrame(byte[] record, int start) {
        IBeaconInfo info = new IBeaconInfo();
        info.setF1(uint16Be(record, start + 10));
        info.setF2(uint16Be(record, start + 12));
        info.setF3(uint16Be(record, start + 14));
        info.setMajor(uint16Be(record, start + 16));
        info.setMinor(uint16Be(record, start + 18));
        return info;
    }

    private static int uint16Be(byte[] bytes, int offset) {
        return ((bytes[offset] & 0xFF) << 8) | (bytes[offset + 1] & 0xFF);
    }

    private static int uint16Le(byte[] bytes, int offset) {
        return (bytes[offset] & 0xFF) | ((bytes[offset + 1] & 0xFF) << 8);
    }
}
