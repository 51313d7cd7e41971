/*
 * Drives the activity step by step and polls for each stage. It points the SDK at the server
 * through the gartelin.base_url system property and builds the activity. It then marks the window
 * visible and focused. It waits until the image ad has a drawable, the text ad has tag text and
 * the server has two impression reports. Only then does it tap each ad and print the started
 * intents. It waits for two click reports before dumping the server log and stopping the server.
 */
package com.gartelin.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.gartelin.stubs.AdServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs ExampleActivity under Robolectric against the stand-in ad server, taps each ad once as a
 * user would, and prints what the server recorded and which activity each tap started.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws InterruptedException {
        ShadowLog.stream = System.out;
        AdServerStub server = AdServerStub.start(0);
        // Must be set before setup(), because onCreate starts both ad loads.
        System.setProperty("gartelin.base_url", server.baseUrl());

        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        ExampleActivity activity = controller.get();
        // On a device the window manager shows the window, then gives it focus; Robolectric does neither.
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        controller.windowFocusChanged(true);
        runUntil(() -> activity.imageAdView.getChildCount() > 0
                && ((ImageView) activity.imageAdView.getChildAt(0)).getDrawable() != null
                && !TextUtils.isEmpty(activity.textAdView.getAdTagTextView().getText())
                && count(server, "GET /track/imp") >= 2);

        activity.imageAdView.getChildAt(0).performClick();
        // getNextStartedActivity removes the intent it returns, so the next call sees the text
        // ad's tap.
        print("tap on the image ad started", shadowOf(activity).getNextStartedActivity());
        activity.textAdView.getAdTagTextView().performClick();
        print("tap on the text ad started", shadowOf(activity).getNextStartedActivity());
        runUntil(() -> count(server, "GET /track/click") >= 2);

        System.out.println("The ad server recorded:");
        for (String entry : server.log()) {
            System.out.println("  " + entry);
        }
        server.stop();
    }

    /**
     * Counts log entries that start with the prefix, e.g. every entry beginning "GET
     * /track/click".
     */
    private static long count(AdServerStub server, String prefix) {
        return server.log().stream().filter(e -> e.startsWith(prefix)).count();
    }

    private static void print(String what, Intent intent) {
        System.out.println(what + " " + intent.getComponent().getShortClassName() + " " + intent.getExtras());
    }

    private static void runUntil(BooleanSupplier condition) throws InterruptedException {
        // Each round runs main-looper work due in the next 10 ms of Robolectric time, then sleeps
        // 10 ms of real time for work on other threads; 1000 rounds cap the sleeping at 10 s.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("the example did not finish");
        }
    }
}
