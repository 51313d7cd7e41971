package com.gartelin.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.gartelin.sdk.Activity.WebViewActivity;
import com.gartelin.sdk.callback.EffectiveAdListener;
import com.gartelin.sdk.callback.ReportListener;
import com.gartelin.sdk.model.AdData;
import com.gartelin.sdk.utils.GarteLinReport;
import com.gartelin.sdk.utils.ParametersUtils;
import com.gartelin.sdk.utils.UserInfoUtil;
import com.gartelin.sdk.view.MediaView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ReportTest extends SdkTestBase {

    private List<String> hits(String kind, AdData ad) {
        return server.log().stream()
                .filter(e -> e.startsWith("GET /track/" + kind + "?") && e.contains("bidid=" + ad.getBidid()))
                .collect(Collectors.toList());
    }

    private MediaView showImageAd(Activity activity, AdData ad) {
        MediaView mediaView = new MediaView(activity);
        activity.setContentView(mediaView);
        boolean[] shown = new boolean[1];
        mediaView.setNativeAd(ad, new EffectiveAdListener() {
            @Override
            public void onAdInvalid() {
            }

            @Override
            public void onLoadSuccess() {
                shown[0] = true;
            }

            @Override
            public void onLoadFailure() {
            }
        });
        await(() -> shown[0]);
        return mediaView;
    }

    @Test
    public void imageAdOnScreenReportsItsImpressionOncePerStretch() {
        AdData ad = load(1, "gartelin-banner").ad;
        MediaView mediaView = showImageAd(shownActivity(), ad);
        await(() -> hits("imp", ad).size() == 1);
        mediaView.requestLayout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        List<String> hits = hits("imp", ad);
        assertEquals(1, hits.size());
        assertTrue(hits.get(0), hits.get(0).endsWith("&ip=" + ParametersUtils.getLocalIpAddress() + "&app=com.gartelin.sdk"));
    }

    @Test
    public void reportNeedsACachedAd() {
        String[] result = new String[1];
        ReportListener listener = new ReportListener() {
            @Override
            public void onReportSuccess() {
                result[0] = "ok";
            }

            @Override
            public void onReportFailure(String msg) {
                result[0] = msg;
            }
        };
        GarteLinReport.getInstance().reportDealwith(context, "never-loaded", listener);
        assertEquals("No cached ad for never-loaded", result[0]);
        AdData ad = load(7, "gartelin-native").ad;
        GarteLinReport.getInstance().reportDealwith(context, ad.getAdId(), listener);
        await(() -> "ok".equals(result[0]));
        assertEquals(1, hits("imp", ad).size());
    }

    @Test
    public void clickReportsAndOpensTheWebviewOrTheAppsActivity() {
        AdData ad = load(1, "gartelin-banner").ad;
        Activity activity = Robolectric.setupActivity(Activity.class);
        MediaView toWebview = new MediaView(activity);
        toWebview.setAdJumpWebview(true);
        int[] clicks = new int[1];
        toWebview.setAdClickListener(() -> clicks[0]++);
        showImageAd(activity, ad);
        activity.setContentView(toWebview);
        toWebview.setNativeAd(ad);
        toWebview.getChildAt(0).performClick();
        Intent webview = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), webview.getComponent().getClassName());
        assertEquals(ad.getClick_url(), webview.getStringExtra(WebViewActivity.URL));
        assertEquals(1, webview.getIntExtra(WebViewActivity.GURRENT_AD_TYPE, -1));
        assertEquals(1, clicks[0]);
        await(() -> hits("click", ad).size() == 1);

        MediaView toActivity = new MediaView(activity);
        toActivity.setAdJumpActivity(Activity.class, "landing");
        activity.setContentView(toActivity);
        toActivity.setNativeAd(ad);
        toActivity.getChildAt(0).performClick();
        Intent app = shadowOf(activity).getNextStartedActivity();
        assertEquals(Activity.class.getName(), app.getComponent().getClassName());
        assertEquals(ad.getClick_url(), app.getStringExtra("landing"));

        GarteLinReport.ClickAD(context, null, null, null, false);
        assertNull(shadowOf(context).getNextStartedActivity());
    }

    @Test
    public void textAdClickOpensTheWebviewOverTheLockScreen() {
        AdData ad = load(7, "gartelin-native").ad;
        Activity activity = Robolectric.setupActivity(Activity.class);
        MediaView mediaView = new MediaView(activity);
        activity.setContentView(mediaView);
        mediaView.setNativeAd(ad);
        mediaView.getAdTagTextView().performClick();
        Intent webview = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), webview.getComponent().getClassName());
        assertEquals(WebViewActivity.IS_SHOW, webview.getIntExtra(WebViewActivity.IS_SHOW_LOCKED, -1));
        await(() -> hits("click", ad).size() == 1);
    }

    private WebViewActivity landing(String url, String intentUri) {
        Intent intent = new Intent(context, WebViewActivity.class)
                .putExtra(WebViewActivity.URL, url)
                .putExtra(WebViewActivity.INTENT_URL, intentUri);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    @Test
    public void landingPageLoadsWithToolbarAndUserAgentAndCloseReturns() {
        String url = server.baseUrl() + "landing/gartelin-banner";
        String back = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/back")).toUri(Intent.URI_INTENT_SCHEME);
        WebViewActivity page = landing(url, back);
        ViewGroup root = (ViewGroup) page.findViewById(WebViewActivity.mTopNaviId).getParent();
        WebView webView = (WebView) root.getChildAt(1);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getUserAgentString()
                .endsWith(" Acmeview/1.3.1 (10085; " + UserInfoUtil.getDid(page) + "; 0)"));
        page.findViewById(WebViewActivity.mTopCloseId).performClick();
        assertTrue(page.isFinishing());
        assertEquals("https://app.example/back", shadowOf(page).getNextStartedActivity().getDataString());

        WebViewActivity own = landing(url, new Intent(context, WebViewActivity.class).toUri(Intent.URI_INTENT_SCHEME));
        own.onBackPressed();
        assertTrue(own.isFinishing());
        assertNull(shadowOf(own).getNextStartedActivity());

        WebViewActivity market = landing("market://details?id=app", null);
        Intent view = shadowOf(market).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("market://details?id=app", view.getDataString());
        assertFalse(market.isFinishing());
    }
}
