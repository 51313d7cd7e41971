/*
 * Fills the __APP__ macro in a report URL with the app name string from ParametersUtils.
 */
package com.gartelin.sdk.entity;

import android.content.Context;

import com.gartelin.sdk.utils.ParametersUtils;

public class UpLoadInfo {

    public static String getUploadUrl(Context context, String url) {
        return url.replaceAll("__APP__", ParametersUtils.getUTFAppNameString(context));
    }
}
