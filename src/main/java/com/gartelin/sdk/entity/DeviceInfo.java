/*
 * Gathers the device facts sent in bid requests into a DeviceBean: model and maker, OS version,
 * screen size, connection type, Android ID, hashed IMEI, MAC address, user agent and local IP.
 * Screen size, Android ID and IMEI are read lazily and cached in static fields shared by every
 * caller, while the MAC is read again on each call. Permission checks decide whether the IMEI and
 * MAC are read at all; when a permission is missing, the IMEI is empty and the MAC is a fixed
 * placeholder string.
 */
package com.gartelin.sdk.entity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;

import com.gartelin.sdk.model.bid.request.DeviceBean;
import com.gartelin.sdk.utils.CommonUtil;
import com.gartelin.sdk.utils.HttpHelp;
import com.gartelin.sdk.utils.NetUtil;
import com.gartelin.sdk.utils.ParametersUtils;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class DeviceInfo {
    /**
     * Cached display height and width in pixels; 0 means not read yet, so a display that reports 0
     * is queried again on every call.
     */
    private static int h;
    private static int w;
    /**
     * Cached Android ID and IMEI; an empty value makes the next getter call look it up again,
     * which for the IMEI covers every denied or failed read, because those store an empty string.
     */
    private static String android_id;
    private static String imei;

    /**
     * Builds a new bean on every call; only the cached getters spare repeated system lookups.
     */
    public static DeviceBean getDevice(Context context) {
        DeviceBean mDeviceBean = new DeviceBean();
        mDeviceBean.devicetype = 3;
        mDeviceBean.model = Build.MODEL;
        mDeviceBean.make = Build.MANUFACTURER;
        mDeviceBean.os = "Android";
        mDeviceBean.osv = Build.VERSION.RELEASE;
        mDeviceBean.h = getDeviceHeight(context);
        mDeviceBean.w = getDeviceWidth(context);
        mDeviceBean.connectiontype = NetUtil.getNetValue(context);
        mDeviceBean.aidplain = getAndroid_ID(context);
        mDeviceBean.imeimd5 = getIMEI_md5(context);
        mDeviceBean.carrier = 1;
        mDeviceBean.macplain = getMAC(context);
        mDeviceBean.ua = CommonUtil.USERAGENT;
        mDeviceBean.ip = ParametersUtils.getLocalIpAddress();
        return mDeviceBean;
    }


    public static int getDeviceHeight(Context context) {
        // The first nonzero height read is kept for the life of the process, and later calls
        // return it without touching WindowManager.
        if (h == 0) {
            WindowManager wm = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            h = wm.getDefaultDisplay().getHeight();

        }
        return h;
    }

    public static int getDeviceWidth(Context context) {
        if (w == 0) {
            WindowManager wm = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            w = wm.getDefaultDisplay().getWidth();

        }
        return w;
    }


    public static String getAndroid_ID(Context context) {
        // Read once through Settings.Secure and cached; a null or empty result is read again on
        // the next call.
        if (TextUtils.isEmpty(android_id)) {
            android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return android_id;
    }

    public static String getIMEI(Context context) {
        if (TextUtils.isEmpty(imei)) {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);

            // Without READ_PHONE_STATE the id is never requested.
            if (checkPermission(context,
                    Manifest.permission.READ_PHONE_STATE)) {
                try {
                    imei = telephonyManager.getDeviceId();
                } catch (SecurityException e) {
                    // From Android 10 on, only privileged apps may read the device id.
                    imei = "";
                }
            } else {
                imei = "";
            }

        }
        // A device without an id, such as a tablet with no phone, gives null.
        return imei == null ? "" : imei;
    }

    /**
     * The IMEI, empty when unavailable, is hashed by HttpHelp.md5 and upper-cased; only this hash
     * goes into the bean.
     */
    public static String getIMEI_md5(Context context) {
        return new HttpHelp().md5(getIMEI(context)).toUpperCase();
    }


    /**
     * 权限检测
     *
     * @param permissionName 权限
     * @return true:已授予该权限；false：未授予
     */
    public static boolean checkPermission(Context context,
                                          final String permissionName) {
        // Checks the permission against this app's own package.
        PackageManager packageManager = context.getPackageManager();
        return PackageManager.PERMISSION_GRANTED == packageManager.checkPermission(permissionName, context.getPackageName());
    }

    /**
     * 获取mac地址
     */
    public static String getMAC(Context c) {
        // On API 23 and later both coarse and fine location must be granted, otherwise the
        // placeholder is returned; the address then comes from the wlan0 interface, a
        // SocketException keeps the placeholder, and a device with no wlan0 address yields null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!checkPermission(c, Manifest.permission.ACCESS_COARSE_LOCATION) || !checkPermission(c, Manifest.permission.ACCESS_FINE_LOCATION)) {
                return "02:00:00:00:00:00";
            }

            String result = "02:00:00:00:00:00";
            try {
                result = macAddress();
            } catch (SocketException e) {
                e.printStackTrace();
            }
            return result;

        }

        // Before API 23 the address comes from the current Wi-Fi connection info when
        // ACCESS_WIFI_STATE is granted, and a null address becomes the placeholder.
        if (checkPermission(c, Manifest.permission.ACCESS_WIFI_STATE)) {
            String result = "02:00:00:00:00:00";
            WifiManager wifi = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            String wifiMac = info.getMacAddress();
            if (wifiMac == null) {
                wifiMac = result;
            }
            return wifiMac;
        } else {
            return "02:00:00:00:00:00";
        }
    }

    /**
     * 通过网络接口获取wlan0的mac地址，找不到时返回null
     */
    public static String macAddress() throws SocketException {
        // Walks every network interface, formats each hardware address and keeps the one named
        // wlan0; null is returned when no such interface has an address.
        String strMacAddr = null;
        //遍历所有的网络接口
        Enumeration<NetworkInterface> all = NetworkInterface.getNetworkInterfaces();

        while (all.hasMoreElements()) {
            NetworkInterface nif = all.nextElement();
            byte[] bMac = nif.getHardwareAddress();
            // Interfaces with no hardware address are skipped.
            if (bMac == null || bMac.length == 0) {
                continue;
            }
            StringBuilder buf = new StringBuilder();
            for (byte b : bMac) {
                // Each byte becomes two upper-case hex digits and a colon, so bytes 0x0A and 0xFF
                // give "0A:FF:" before the trailing colon is cut below.
                buf.append(String.format("%02X:", b));
            }
            if (buf.length() > 0) {
                buf.deleteCharAt(buf.length() - 1);
            }
            String mac = buf.toString();

            //wlan0 一般代表wifi的mac地址，注意：小写字母
            if (nif.getName().equals("wlan0")) {
                strMacAddr = mac;
            }


        }

        return strMacAddr;
    }
}
