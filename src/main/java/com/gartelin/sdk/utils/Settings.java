/*
 * Process-wide debug flag: setDebug on any instance changes what the static isDebug returns.
 */
package com.gartelin.sdk.utils;

/**
 * SDK 设置，调试开关对整个进程生效
 */
public class Settings {
    private static boolean debug;

    public void setDebug(boolean debug) {
        Settings.debug = debug;
    }

    public static boolean isDebug() {
        return debug;
    }
}
