/*
 * Debug and error logging under one fixed tag, active only while Settings.isDebug() is true.
 */
package com.gartelin.sdk.utils;

import android.util.Log;

/**
 * SDK 日志，只在调试开启时输出
 */
public class HaokanaADLog {
    private static final String TAG = "GartelinAD";

    public static void d(String msg) {
        if (Settings.isDebug()) {
            Log.d(TAG, msg);
        }
    }

    public static void e(String msg) {
        if (Settings.isDebug()) {
            Log.e(TAG, msg);
        }
    }
}
