/* Stand-in for FastBle (com.clj.fastble): Bluetooth on/off and a timed BLE scan, handed on to Android's
   BluetoothAdapter and BluetoothLeScanner. */
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;

import java.util.ArrayList;
import java.util.List;

public class BleManager {

    private static final String TAG = "BleManager";
    /**
     * A scan ends by itself after this time and reports what it heard.
     */
    private static final long SCAN_TIMEOUT = 10000;

    private static final BleManager INSTANCE = new BleManager();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<BleDevice> mScanResults = new ArrayList<>();
    private Context mContext;
    private BluetoothAdapter mBluetoothAdapter;
    private BleScanCallback mScanCallback;
    private BluetoothLeScanner mScanner;

    private final ScanCallback mLeCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            byte[] record = result.getScanRecord() == null ? null : result.getScanRecord().getBytes();
            BleDevice device = new BleDevice(result.getDevice(), result.getRssi(), record);
            mMainHandler.post(() -> onDeviceFound(device));
        }

        @Override
        public void onScanFailed(int errorCode) {
            Log.d(TAG, "scan failed: " + errorCode);
            mMainHandler.post(BleManager.this::finishScan);
        }
    };

    private final Runnable mTimeout = this::finishScan;

    private BleManager() {
    }

    public static BleManager getInstance() {
        return INSTANCE;
    }

    public void init(Application app) {
        mContext = app;
        BluetoothManager manager = (BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = manager != null ? manager.getAdapter() : null;
    }

    public boolean isSupportBle() {
        return mContext != null && mBluetoothAdapter != null
                && mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isBlueEnable() {
        return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
    }

    @SuppressWarnings("deprecation")
    public void enableBluetooth() {
        if (mBluetoothAdapter == null) return;
        try {
            mBluetoothAdapter.enable();
        } catch (SecurityException e) {
            Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
        }
    }

    @SuppressWarnings("deprecation")
    public void disableBluetooth() {
        if (mBluetoothAdapter == null) return;
        try {
            mBluetoothAdapter.disable();
        } catch (SecurityException e) {
            Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
        }
    }

    /**
     * Starts a scan that ends after SCAN_TIMEOUT; a scan still running is stopped first.
     */
    public void scan(BleScanCallback callback) {
        // FastBle answers a scan request made while another scan is running with
        // onScanStarted(false) and leaves that scan going. This stub instead stops the running
        // scan, drops its callback without a finish report, and starts again.
        stopScanner();
        mScanResults.clear();
        mScanCallback = callback;
        mScanner = isBlueEnable() ? mBluetoothAdapter.getBluetoothLeScanner() : null;
        boolean started = false;
        if (mScanner != null) {
            try {
                mScanner.startScan(mLeCallback);
                started = true;
            } catch (SecurityException e) {
                Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
            }
        }
        callback.onScanStarted(started);
        if (started) {
            mMainHandler.postDelayed(mTimeout, SCAN_TIMEOUT);
        } else {
            mScanner = null;
            // When the scan cannot start, this stub still reports onScanFinished with an empty
            // list on a later main-loop turn. FastBle reports only onScanStarted(false) when
            // Bluetooth is off.
            mMainHandler.post(this::finishScan);
        }
    }

    /**
     * Stops the running scan without reporting it finished.
     */
    public void cancelScan() {
        stopScanner();
        mScanCallback = null;
    }

    private void onDeviceFound(BleDevice device) {
        if (mScanCallback == null) return;
        String address = device.getDevice() == null ? null : device.getDevice().getAddress();
        for (BleDevice known : mScanResults) {
            BluetoothDevice knownDevice = known.getDevice();
            if (knownDevice != null && knownDevice.getAddress().equals(address)) return;
        }
        mScanResults.add(device);
        mScanCallback.onScanning(device);
    }

    private void finishScan() {
        BleScanCallback callback = mScanCallback;
        stopScanner();
        mScanCallback = null;
        if (callback != null) {
            callback.onScanFinished(new ArrayList<>(mScanResults));
        }
    }

    private void stopScanner() {
        mMainHandler.removeCallbacks(mTimeout);
        if (mScanner != null) {
            try {
                mScanner.stopScan(mLeCallback);
            } catch (SecurityException | IllegalStateException e) {
                Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
            }
            mScanner = null;
        }
    }
}
