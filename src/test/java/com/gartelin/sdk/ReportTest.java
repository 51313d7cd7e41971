/*
 * Robolectric tests of impression and click reporting through MediaView and GarteLinReport, and of
 * the WebViewActivity landing page. Reports are observed in the server's request log: hits() keeps
 * only the tracking requests of one kind for one bid id, so counts from different loads never mix.
 * Clicks are observed through the next intent that the Robolectric shadow records, and landing
 * pages are built with landing() from the same extras a click puts on the intent.
 */
package com.gartelin.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewRootImpl;
import android.view.WindowManager;
import android.webkit.WebView;

import com.gartelin.sdk.Activity.WebViewActivity;
import com.gartelin.sdk.callback.ReportListener;
import com.gartelin.sdk.model.AdData;
import com.gartelin.sdk.model.bid.response.AdResponseModel;
import com.gartelin.sdk.utils.ACache;
import com.gartelin.sdk.utils.CommonUtil;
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

    /**
     * The server gives every bid a fresh random bidid, so filtering on it isolates one load even
     * when the same slot was loaded before.
     */
    private List<String> hits(String kind, AdData ad) {
        return server.log().stream()
                .filter(e -> e.startsWith("GET /track/" + kind + "?") && e.contains("bidid=" + ad.getBidid()))
                .collect(Collectors.toList());
    }

    /** Runs a layout pass and gives the window its focus back, as when a dialog closes, then waits for any report. */
    private static void layoutAndRefocus(View view) throws InterruptedException {
        // The layout pass and focus change are events that could trigger another impression; the
        // tests expect them not to.
        view.requestLayout();
        view.getRootView().dispatchWindowFocusChanged(true);
        // Idling runs the posted main-thread work; the real sleep that follows gives the HTTP
        // request, sent on other threads, time to arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // a report sent here would reach the stand-in server within this time
        Thread.sleep(500);
    }

    @Test
    public void adsOnScreenReportTheirImpressionOncePerStretch() throws InterruptedException {
        // the click test leaves gartelin-banner's creative loading in Glide, where a new view would wait on it
        AdData ad = load(1, "gartelin-banner-2").ad;
        // shownActivity makes the window visible, which this test expects before an impression is
        // reported.
        Activity activity = shownActivity();
        MediaView mediaView = showImageAd(activity, ad, new Shown());
        await(() -> hits("imp", ad).size() == 1);
        // After the first impression, a relayout and refocus must leave the count at exactly one.
        layoutAndRefocus(mediaView);
        List<String> hits = hits("imp", ad);
        assertEquals(1, hits.size());
        // The server's tracker URL ends in __IP__ and __APP__ placeholders; the test expects the
        // SDK to replace them with the local IP address and the package name.
        assertTrue(hits.get(0), hits.get(0).endsWith("&ip=" + ParametersUtils.getLocalIpAddress() + "&app=com.gartelin.sdk"));
        // leaving the app and coming back is a new stretch
        ViewRootImpl window = mediaView.getViewRootImpl();
        // Hiding and showing the app starts a new stretch, so the same ad is expected to report a
        // second time.
        window.dispatchAppVisibility(false);
        shadowOf(Looper.getMainLooper()).idle();
        window.dispatchAppVisibility(true);
        layoutAndRefocus(mediaView);
        assertEquals(2, hits("imp", ad).size());

        AdData text = load(7, "gartelin-native").ad;
        // The plain and the styled view both show the same text ad, and each reports once, which
        // gives two hits for one bid id.
        for (MediaView view : textAdViews(activity)) {
            view.setNativeAd(text);
        }
        await(() -> hits("imp", text).size() == 2);
        // A layout pass over the whole window must not add a third hit.
        layoutAndRefocus(activity.getWindow().getDecorView());
        assertEquals(2, hits("imp", text).size());
    }

    @Test
    public void reportNeedsACachedAd() {
        // A one-element array lets the anonymous listener store its result where the test can read
        // it.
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
        // No await here: the test expects the failure for a slot that was never cached to arrive
        // before the call returns.
        GarteLinReport.getInstance().reportDealwith(context, "never-loaded", listener);
        assertEquals("No cached ad for never-loaded", result[0]);
        AdData ad = load(7, "gartelin-native").ad;
        GarteLinReport.getInstance().reportDealwith(context, ad.getAdId(), listener);
        await(() -> "ok".equals(result[0]));
        assertEquals(1, hits("imp", ad).size());

        AdResponseModel cached = (AdResponseModel) ACache.get(context).getAsObject(ad.getAdId());
        // Pointing the cached tracker at port 1, where the test expects the connection to be
        // refused, makes the next report fail.
        cached.seatbid.get(0).bids.get(0).imptrackers.set(0, "http://127.0.0.1:1/track/imp");
        // The edited copy is put back with a 60 s lifetime so the report still finds a cached ad.
        ACache.get(context).put(ad.getAdId(), cached, 60);
        result[0] = null;
        GarteLinReport.getInstance().reportDealwith(context, ad.getAdId(), listener);
        await(() -> result[0] != null);
        assertEquals("1 report(s) failed", result[0]);
    }

    /**
     * Sets the view as content, binds the ad and clicks the image (child 0), then returns the
     * intent that the click started, or null if it started none.
     */
    private static Intent clickImageAd(Activity activity, MediaView mediaView, AdData ad) {
        activity.setContentView(mediaView);
        mediaView.setNativeAd(ad);
        mediaView.getChildAt(0).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void clickReportsAndOpensTheWebviewTheAppsActivityOrAViewer() {
        AdData ad = load(1, "gartelin-banner").ad;
        Activity activity = Robolectric.setupActivity(Activity.class);
        MediaView toWebview = new MediaView(activity);
        toWebview.setAdJumpWebview(true);
        int[] clicks = new int[1];
        toWebview.setAdClickListener(() -> clicks[0]++);
        // With setAdJumpWebview(true), the click is expected to open WebViewActivity with the
        // click URL and the ad type (1), call the click listener once and hit the click tracker
        // once.
        Intent webview = clickImageAd(activity, toWebview, ad);
        assertEquals(WebViewActivity.class.getName(), webview.getComponent().getClassName());
        assertEquals(ad.getClick_url(), webview.getStringExtra(WebViewActivity.URL));
        assertEquals(1, webview.getIntExtra(WebViewActivity.GURRENT_AD_TYPE, -1));
        assertEquals(1, clicks[0]);
        await(() -> hits("click", ad).size() == 1);

        MediaView toActivity = new MediaView(activity);
        toActivity.setAdJumpActivity(Activity.class, "landing", "com.example.app");
        // A jump activity targets the given package and class and puts the click URL under the
        // given extra key, here "landing".
        Intent app = clickImageAd(activity, toActivity, ad);
        // The static is cleared before the next click, which sets no jump target and expects
        // ACTION_VIEW.
        CommonUtil.PCGNAME_WEBVIEW_TO_ACTVITY = null;
        assertEquals(new ComponentName("com.example.app", Activity.class.getName()), app.getComponent());
        assertEquals(ad.getClick_url(), app.getStringExtra("landing"));

        // With no jump option set, the click URL is handed to ACTION_VIEW.
        Intent viewer = clickImageAd(activity, new MediaView(activity), ad);
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(ad.getClick_url(), viewer.getDataString());

        // With null arguments, the test expects no activity to be started.
        GarteLinReport.ClickAD(context, null, null, null, false);
        assertNull(shadowOf(context).getNextStartedActivity());
    }

    @Test
    public void textAdClickOpensTheWebviewOverTheLockScreenWhenAsked() {
        AdData ad = load(7, "gartelin-native").ad;
        Activity activity = Robolectric.setupActivity(Activity.class);
        MediaView mediaView = new MediaView(activity);
        activity.setContentView(mediaView);
        mediaView.setAdJumpWebview(true);
        mediaView.setNativeAd(ad);
        int[] clicks = new int[1];
        mediaView.setAdClickListener(() -> clicks[0]++);
        // For text ads the click target is the tag text view rather than an image child.
        mediaView.getAdTagTextView().performClick();
        Intent webview = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), webview.getComponent().getClassName());
        // A text ad opened in the webview is asked to show over the lock screen.
        assertEquals(WebViewActivity.IS_SHOW, webview.getIntExtra(WebViewActivity.IS_SHOW_LOCKED, -1));
        assertEquals(1, clicks[0]);
        await(() -> hits("click", ad).size() == 1);

        // After jumping to the webview is turned off and the ad is bound again, the same click is
        // expected to open a viewer instead.
        mediaView.setAdJumpWebview(false);
        mediaView.setNativeAd(ad);
        mediaView.getAdTagTextView().performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(ad.getClick_url(), viewer.getDataString());
    }

    /**
     * setup() runs create, start and resume, so onCreate has read all three extras before the
     * checks.
     */
    private WebViewActivity landing(String url, String intentUri, int adType) {
        Intent intent = new Intent(context, WebViewActivity.class)
                .putExtra(WebViewActivity.URL, url)
                .putExtra(WebViewActivity.INTENT_URL, intentUri)
                .putExtra(WebViewActivity.GURRENT_AD_TYPE, adType);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    @Test
    public void landingPageLoadsWithToolbarAndUserAgentAndCloseReturns() {
        String url = server.baseUrl() + "landing/gartelin-banner";
        // INTENT_URL carries a whole intent serialized as an intent: URI, here one that views a
        // web address.
        String back = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/back")).toUri(Intent.URI_INTENT_SCHEME);
        WebViewActivity page = landing(url, back, 1);
        // The type 1 page is expected to show over the lock screen; the type 7 page at the line
        // that asserts zero flags is not.
        assertTrue((page.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
        ViewGroup root = (ViewGroup) page.findViewById(WebViewActivity.mTopNaviId).getParent();
        // The WebView is found as the second child of the toolbar's parent.
        WebView webView = (WebView) root.getChildAt(1);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // The user agent is expected to end with the SDK version, a fixed number and the device id
        // from UserInfoUtil.
        assertTrue(webView.getSettings().getUserAgentString()
                .endsWith(" Acmeview/1.3.1 (10085; " + UserInfoUtil.getDid(page) + "; 0)"));
        // A download is expected to be passed to another app as an intent that views the download
        // URL.
        shadowOf(webView).getDownloadListener().onDownloadStart(url + ".apk", "", "", "", 0);
        assertEquals(url + ".apk", shadowOf(page).getNextStartedActivity().getDataString());
        // Close finishes the page and then starts the intent from INTENT_URL.
        page.findViewById(WebViewActivity.mTopCloseId).performClick();
        assertTrue(page.isFinishing());
        assertEquals("https://app.example/back", shadowOf(page).getNextStartedActivity().getDataString());

        // When INTENT_URL points back at WebViewActivity, closing the page is expected to start
        // nothing (see the null check below).
        WebViewActivity own = landing(url, new Intent(context, WebViewActivity.class).toUri(Intent.URI_INTENT_SCHEME), 7);
        assertEquals(0, own.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        WebView ownView = (WebView) ((ViewGroup) own.findViewById(WebViewActivity.mTopNaviId).getParent()).getChildAt(1);
        // Back is expected to go back in the page history while there is one, and to finish the
        // activity only when there is none.
        shadowOf(ownView).setCanGoBack(true);
        own.onBackPressed();
        assertEquals(1, shadowOf(ownView).getGoBackInvocations());
        assertFalse(own.isFinishing());
        shadowOf(ownView).setCanGoBack(false);
        own.onBackPressed();
        assertTrue(own.isFinishing());
        assertNull(shadowOf(own).getNextStartedActivity());

        // A market: URL is expected to be handed to ACTION_VIEW at once while the page stays open.
        WebViewActivity market = landing("market://details?id=app", null, 7);
        Intent view = shadowOf(market).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("market://details?id=app", view.getDataString());
        assertFalse(market.isFinishing());

        // As on a device, an intent that no installed app takes fails to start.
        shadowOf(context).checkActivities(true);
        String gone = new Intent().setClassName("com.not.installed", "com.not.installed.Main").toUri(Intent.URI_INTENT_SCHEME);
        WebViewActivity orphan = landing(url, gone, 1);
        WebView orphanView = (WebView) ((ViewGroup) orphan.findViewById(WebViewActivity.mTopNaviId).getParent()).getChildAt(1);
        // Neither the download nor the close may crash when their intents cannot start, and close
        // must still finish the page.
        shadowOf(orphanView).getDownloadListener().onDownloadStart(url + ".bin", "", "", "application/x-unknown", 0);
        assertFalse(orphan.isFinishing());
        orphan.findViewById(WebViewActivity.mTopCloseId).performClick();
        assertTrue(orphan.isFinishing());
    }
}
