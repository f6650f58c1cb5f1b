package com.je.util;

import android.os.Build;

public class HardwareUtils {

    /**
     * The device's primary ABI, e.g. "arm64-v8a".
     */
    public static String getCPUABI() {
        return Build.SUPPORTED_ABIS[0];
    }
}
