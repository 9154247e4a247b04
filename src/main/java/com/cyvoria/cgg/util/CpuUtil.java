package com.cyvoria.cgg.util;

import android.os.Build;

/**
 * CPU facts that tune face recognition.
 */
public class CpuUtil {

    private CpuUtil() {
    }

    /**
     * True when the device supports a 64-bit ABI.
     */
    public static boolean is64Bit() {
        return Build.SUPPORTED_64_BIT_ABIS.length > 0;
    }
}
