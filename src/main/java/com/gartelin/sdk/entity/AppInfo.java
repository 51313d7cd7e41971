/*
 * Builds the AppBean sent in bid requests from the package name, the app name from ParametersUtils
 * and two optional category strings.
 */
package com.gartelin.sdk.entity;

import android.content.Context;
import android.text.TextUtils;

import com.gartelin.sdk.model.bid.request.AppBean;
import com.gartelin.sdk.model.bid.request.ContentBean;
import com.gartelin.sdk.utils.ParametersUtils;

public class AppInfo {
    public static AppBean getApp(Context context, String type, String tags) {
        AppBean mAppBean = new AppBean();
        mAppBean.bundle = context.getPackageName();
        mAppBean.name = ParametersUtils.getAppName(context);
        // The content block is added only when type or tags is non-empty, and both are copied as
        // given, so type "news" with tags null gives a block holding "news" and null.
        if (!TextUtils.isEmpty(type) || !TextUtils.isEmpty(tags)) {
            mAppBean.content = new ContentBean();
            mAppBean.content.verticalfirst = type;
            mAppBean.content.verticalsecond = tags;
        }
        return mAppBean;
    }
}
