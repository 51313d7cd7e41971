/*
 * Sends impression and click reports and opens the click target. Both paths use the first bid of
 * the first seatbid. The impression path takes it from the AdResponseModel cached in ACache under
 * the ad id. Every tracker URL goes through UpLoadMapInfo.getUploadUrl and is then requested by
 * AdHttpMethods. ClickAD fires its reports without waiting, then starts WebViewActivity, the app's
 * own activity or a view intent.
 */
package com.gartelin.sdk.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.gartelin.sdk.Activity.WebViewActivity;
import com.gartelin.sdk.callback.ReportListener;
import com.gartelin.sdk.callback.ReportSuccessListener;
import com.gartelin.sdk.entity.UpLoadMapInfo;
import com.gartelin.sdk.http.AdHttpMethods;
import com.gartelin.sdk.model.bid.response.AdResponseModel;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 曝光和点击上报，点击后打开落地页
 */
public class GarteLinReport {

    private GarteLinReport() {

    }

    /**
     * The instance is created on the first getInstance call, through the JVM's class
     * initialisation.
     */
    private static class SingletonHolder {
        private static final GarteLinReport INSTANCE = new GarteLinReport();
    }

    public static GarteLinReport getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 曝光上报：请求缓存广告的全部展现上报地址，全部返回后通知 listener
     */
    public void reportDealwith(Context context, String adId, final ReportListener listener) {
        AdResponseModel adBean = (AdResponseModel) ACache.get(context).getAsObject(adId);
        // Missing and expired cache entries both arrive here as null.
        if (adBean == null) {
            if (listener != null) {
                listener.onReportFailure("No cached ad for " + adId);
            }
            return;
        }
        upload(context, adBean.seatbid.get(0).bids.get(0).imptrackers, listener);
    }

    public static void ClickAD(Context context, AdResponseModel adBean, Class<?> cls, String key, boolean toWebview) {
        ClickAD(context, adBean, cls, key, toWebview, null);
    }

    /**
     * 点击上报，然后打开点击链接：自定义 webview、应用指定的 Activity 或系统浏览
     */
    public static void ClickAD(Context context, AdResponseModel adBean, Class<?> cls, String key, boolean toWebview, String intentUri) {
        if (adBean == null) {
            return;
        }
        AdResponseModel.BidBean bid = adBean.seatbid.get(0).bids.get(0);
        // No listener: click reports run in the background while the activity below starts at
        // once.
        upload(context, bid.clicktrackers, null);
        String url = bid.clickthrough.get(0);
        Intent intent;
        if (toWebview) {
            intent = new Intent(context, WebViewActivity.class);
            intent.putExtra(WebViewActivity.URL, url);
            intent.putExtra(WebViewActivity.INTENT_URL, intentUri);
            intent.putExtra(WebViewActivity.GURRENT_AD_TYPE, adBean.getCurrentAdType());
            intent.putExtra(WebViewActivity.IS_SHOW_LOCKED, adBean.getShowAdLockedWebview());
        } else if (cls != null) {
            intent = new Intent();
            // An empty or null package falls back to the caller's own package.
            String pcgName = TextUtils.isEmpty(CommonUtil.PCGNAME_WEBVIEW_TO_ACTVITY) ? context.getPackageName() : CommonUtil.PCGNAME_WEBVIEW_TO_ACTVITY;
            intent.setComponent(new ComponentName(pcgName, cls.getName()));
            intent.putExtra(key, url);
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        // Starting an activity from a non-activity context needs NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // A failed start is only printed; the caller learns nothing.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void upload(Context context, List<String> urls, final ReportListener listener) {
        // Null or empty tracker lists count as immediate success.
        if (urls == null || urls.isEmpty()) {
            if (listener != null) {
                listener.onReportSuccess();
            }
            return;
        }
        // Example: three URLs with one failure end with failed at 1, and the third reply calls
        // onReportFailure("1 report(s) failed").
        final AtomicInteger left = new AtomicInteger(urls.size());
        final AtomicInteger failed = new AtomicInteger();
        ReportSuccessListener done = new ReportSuccessListener() {
            @Override
            public void onSuccess() {
                // Only the reply that takes left to zero reaches the listener, by which time every
                // failure is counted.
                if (left.decrementAndGet() == 0 && listener != null) {
                    if (failed.get() == 0) {
                        listener.onReportSuccess();
                    } else {
                        listener.onReportFailure(failed.get() + " report(s) failed");
                    }
                }
            }

            @Override
            public void onFailure() {
                failed.incrementAndGet();
                // A failure is counted first and then shares the success countdown.
                onSuccess();
            }
        };
        for (String url : urls) {
            // Every request shares the same done object and its counters.
            AdHttpMethods.getInstance().uploadShowData(context, UpLoadMapInfo.getUploadUrl(context, url), done);
        }
    }
}
