/*
 * Turns report URLs into request strings by filling the __IP__ and __APP__ macros with the local
 * IP and the app name string from ParametersUtils. getUploadString keeps only the query part,
 * getUploadUrl the whole URL, and getUploadMap splits a query into ordered key-value pairs.
 */
package com.gartelin.sdk.entity;

import android.content.Context;

import com.gartelin.sdk.utils.ParametersUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class UpLoadMapInfo {

    private static Map<String, String> getUploadMap(Context context, String url) {
        String[] urls = url.split("\\?");
        Map<String, String> mMap = new LinkedHashMap<>();
        // Only a URL with exactly one '?' and a non-empty query yields entries; pairs without
        // exactly one '=' are dropped, so "a?x=1&y&z=2=3" gives just {x=1}, and a repeated key
        // keeps its first position but takes the last value.
        if (urls.length == 2) {
            String[] maps = urls[1].split("&");
            for (int i = 0; i < maps.length; i++) {
                String[] value = maps[i].split("=");
                if (value.length == 2) {
                    mMap.put(value[0], value[1]);
                }
            }
        }
        return mMap;
    }


    public static String getUploadString(Context context, String url) {
        String[] urls = url.split("\\?");
        if (urls.length == 2) {
            return urls[1].replace("__IP__", ParametersUtils.getLocalIpAddress()).replace("__APP__", ParametersUtils.getUTFAppNameString(context));
        }
        return "";

    }


    public static String getUploadUrl(Context context, String url) {
        return url.replaceAll("__IP__", ParametersUtils.getLocalIpAddress()).replaceAll("__APP__", ParametersUtils.getUTFAppNameString(context));
    }
}
