/* Stand-in for FastBle (com.clj.fastble): the scan listener. Every call arrives on the main thread. */
package com.clj.fastble.callback;

import com.clj.fastble.data.BleDevice;

import java.util.List;

public abstract class BleScanCallback {

    /**
     * @param success false when the scan could not be started
     */
    public abstract void onScanStarted(boolean success);

    /**
     * A device heard for the first time in this scan.
     */
    public abstract void onScanning(BleDevice bleDevice);

    /**
     * The scan timed out (or could not start); the list holds every device heard.
     */
    public abstract void onScanFinished(List<BleDevice> scanResultList);
}
