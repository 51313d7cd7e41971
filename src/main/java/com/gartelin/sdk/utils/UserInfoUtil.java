/*
 * Reads a device id kept in private shared preferences, and the app's version name.
 */
package com.gartelin.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.UUID;

public class UserInfoUtil {
    private static final String PREFS = "gartelin_sdk";
    private static final String KEY_DID = "did";

    /**
     * 设备标识：安装后第一次调用时生成并保存，之后不变
     */
    public static String getDid(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String did = sp.getString(KEY_DID, null);
        // Null means no id was stored yet, so a random UUID is created and saved.
        if (did == null) {
            did = UUID.randomUUID().toString();
            // apply updates the in-memory preferences at once, so later calls in the process get
            // the same id even before the disk write finishes.
            sp.edit().putString(KEY_DID, did).apply();
        }
        return did;
    }

    /**
     * 应用的版本名
     */
    public static String getLocalVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
