/*
 * Maps the active network to a connection-type code. A missing connectivity service, no active
 * network or a disconnected one all give 0. Ethernet gives 1 and wifi 2. Mobile is split by radio
 * subtype: 2G gives 4, 3G 5, LTE 6 and NR 7, and any other mobile subtype 3.
 */
package com.gartelin.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetUtil {
    /**
     * 当前网络的 OpenRTB 连接类型：0 未知，1 以太网，2 wifi，3 移动网络，4 2G，5 3G，6 4G，7 5G
     */
    public static int getNetValue(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Other transports, such as bluetooth or VPN, return 0 here.
        switch (info.getType()) {
            case ConnectivityManager.TYPE_ETHERNET:
                return 1;
            case ConnectivityManager.TYPE_WIFI:
                return 2;
            case ConnectivityManager.TYPE_MOBILE:
                // Leaves the first switch so the subtype decides the code.
                break;
            default:
                return 0;
        }
        switch (info.getSubtype()) {
            // e.g. EDGE gives 4.
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 4;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return 5;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 6;
            case TelephonyManager.NETWORK_TYPE_NR:
                return 7;
            // Unlisted subtypes, including NETWORK_TYPE_UNKNOWN, fall to the generic mobile code
            // 3.
            default:
                return 3;
        }
    }
}
