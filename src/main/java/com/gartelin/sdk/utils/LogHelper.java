/*
 * Error logging under the caller's tag, only while Settings.isDebug() is true.
 */
package com.gartelin.sdk.utils;

import android.util.Log;

/**
 * 带 tag 的日志，只在调试开启时输出
 */
public class LogHelper {
    public static void e(String tag, String msg) {
        if (Settings.isDebug()) {
            Log.e(tag, msg);
        }
    }
}
