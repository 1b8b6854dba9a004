/*
 * Debug logging under one tag that can be switched off globally. Warnings logged elsewhere through
 * android.util.Log are not affected by this switch.
 */
package com.cylemex.android.geocoding.addressloader.util;

import android.util.Log;

/**
 * 地址加载器的日志。可用 writeDebugLogs(false) 关闭调试日志。
 */
public final class L {

    private static final String TAG = "AddressLoader";

    /**
     * Volatile so a change from one thread is seen by loader threads that log.
     */
    private static volatile boolean sWriteDebugLogs = true;

    private L() {
    }

    public static void writeDebugLogs(boolean writeDebugLogs) {
        sWriteDebugLogs = writeDebugLogs;
    }

    public static void d(String message) {
        if (sWriteDebugLogs) {
            Log.d(TAG, message);
        }
    }
}
