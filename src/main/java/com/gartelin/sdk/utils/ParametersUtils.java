/*
 * Builds request parameters: random request ids, the app label plain or URL-encoded, and the first
 * non-loopback IPv4 address.
 */
package com.gartelin.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.UUID;

/**
 * 请求和上报所需的参数
 */
public class ParametersUtils {
    /**
     * 新的请求id
     */
    public static String getId() {
        // A random UUID without dashes, 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * 应用名称
     */
    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return String.valueOf(context.getPackageManager().getApplicationLabel(info));
    }

    /**
     * 第一个非回环的 IPv4 地址，没有时为空串
     */
    public static String getLocalIpAddress() {
        try {
            // Interfaces and addresses are scanned in platform order; the first match wins.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // Any exception while scanning ends with the empty string.
            e.printStackTrace();
        }
        return "";
    }

    /**
     * UTF-8 URL 编码后的应用名称
     */
    public static String getUTFAppNameString(Context context) {
        try {
            // URLEncoder writes spaces as +, so "My App" becomes "My+App".
            return URLEncoder.encode(getAppName(context), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always available on Java, so this branch doesn't run in practice.
            return "";
        }
    }
}
