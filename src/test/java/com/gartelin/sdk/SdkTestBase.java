/*
 * Base class for the SDK tests: each test's @Before makes sure the server runs and takes the
 * Robolectric application as context. Tests then call load() to fetch an ad, which blocks through
 * await(), and bind it with showImageAd() or textAdViews(). Any asynchronous result is reached by
 * await(), which drives the main looper while also giving network threads real time. Shown and
 * Loaded record which callbacks fired, so tests can assert on their fields after waiting.
 */
package com.gartelin.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.LinearLayout;

import com.gartelin.sdk.callback.EffectiveAdListener;
import com.gartelin.sdk.callback.GartelinADInterface;
import com.gartelin.sdk.model.AdData;
import com.gartelin.sdk.view.MediaView;
import com.gartelin.stubs.AdServerStub;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Starts the stand-in ad server once and points the SDK at it before AdHttpMethods loads. */
public abstract class SdkTestBase {
    /**
     * Static, so every test class in the JVM shares one server; it is started once and never
     * stopped here.
     */
    protected static AdServerStub server;
    protected Application context;

    @Before
    public void startServer() {
        if (server == null) {
            // Port 0 lets the OS choose a free port, so tests build every expected URL from
            // baseUrl().
            server = AdServerStub.start(0);
            System.setProperty("gartelin.base_url", server.baseUrl());
        }
        context = RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper (Retrofit, Glide, AsyncTask and layout post there) until the condition holds. */
    protected static void await(BooleanSupplier condition) {
        // At most 1000 rounds, each advancing the looper clock 10 ms and sleeping 10 ms of real
        // time, so about 10 s of wall time before the final assert fails with "timed out".
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** A started activity whose window is shown, as the window manager does on a device (Robolectric leaves it GONE). */
    protected static Activity shownActivity() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        // Idling 100 ms runs the work the visibility change posted before the activity is
        // returned.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity;
    }

    /**
     * Each flag records that the matching EffectiveAdListener callback fired; none is reset.
     */
    protected static class Shown implements EffectiveAdListener {
        boolean invalid;
        boolean success;
        boolean failure;

        @Override
        public void onAdInvalid() {
            invalid = true;
        }

        @Override
        public void onLoadSuccess() {
            success = true;
        }

        @Override
        public void onLoadFailure() {
            failure = true;
        }
    }

    /** Shows an image ad in a new MediaView as the activity's content and waits for the outcome. */
    protected static MediaView showImageAd(Activity activity, AdData ad, Shown shown) {
        MediaView mediaView = new MediaView(activity);
        activity.setContentView(mediaView);
        mediaView.setNativeAd(ad, shown);
        // Returns once any of the three outcomes arrives, so callers must check which flag is set.
        await(() -> shown.success || shown.failure || shown.invalid);
        return mediaView;
    }

    /** A plain and a styled (TagView) MediaView for text ads, side by side as the activity's content. */
    protected static MediaView[] textAdViews(Activity activity) {
        LinearLayout root = new LinearLayout(activity);
        MediaView plain = new MediaView(activity);
        MediaView styled = new MediaView(activity);
        // Passing false gives the styled layout, which ShowAdTest expects to be a TagView.
        styled.setAdTagViewChangeStyle(false);
        root.addView(plain);
        root.addView(styled);
        activity.setContentView(root);
        return new MediaView[] {plain, styled};
    }

    protected static class Loaded implements GartelinADInterface {
        AdData ad;
        String error;

        @Override
        public void onADSuccess(AdData adData) {
            ad = adData;
        }

        @Override
        public void onADError(String msg) {
            error = msg;
        }

        /**
         * Either callback ends the wait; a test that expects success must still check error.
         */
        boolean done() {
            return ad != null || error != null;
        }
    }

    /**
     * Uses the four-argument loadAdData without a size, and blocks until a callback fires or await
     * times out.
     */
    protected Loaded load(int type, String slot) {
        Loaded loaded = new Loaded();
        GartelinADManager.getInstance().loadAdData(context, type, slot, loaded);
        await(loaded::done);
        return loaded;
    }
}
