/*
 * Builds a vertical screen with two MediaViews: a 400 px tall one for an image ad and a
 * wrap-height one for a text ad, both with setAdJumpWebview(true). It then turns on SDK debug
 * logging, logs the SDK version and asks the shared GartelinADManager for one ad per slot. Each
 * request gets its own Loaded callback bound to the target view. On success Loaded logs every
 * AdData field and hands the ad to that view.
 */
package com.gartelin.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;

import com.gartelin.sdk.GartelinADManager;
import com.gartelin.sdk.callback.EffectiveAdListener;
import com.gartelin.sdk.callback.GartelinADInterface;
import com.gartelin.sdk.model.AdData;
import com.gartelin.sdk.view.MediaView;

/**
 * The app's part: loads an image ad and a text ad and shows each in a MediaView.
 */
public class ExampleActivity extends Activity {
    private static final String TAG = "Example";
    public static final String IMAGE_SLOT = "gartelin-banner";
    public static final String TEXT_SLOT = "gartelin-native";

    /**
     * Package-private so ExampleRun, in the same package, can inspect these views and tap them.
     */
    MediaView imageAdView;
    MediaView textAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        imageAdView = new MediaView(this);
        imageAdView.setAdJumpWebview(true);
        root.addView(imageAdView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 400));
        textAdView = new MediaView(this);
        textAdView.setAdJumpWebview(true);
        // Added with no layout params, so the vertical LinearLayout gives this child full width
        // and wrap-content height.
        root.addView(textAdView);
        setContentView(root);

        GartelinADManager manager = GartelinADManager.getInstance();
        manager.setDebug(true);
        Log.i(TAG, "SDK version " + manager.getAdVersion());
        manager.loadAdData(this, 1, IMAGE_SLOT, 640, 400, new Loaded(imageAdView));
        manager.loadAdData(this, 7, TEXT_SLOT, new Loaded(textAdView));
    }

    /**
     * One instance per request, so each callback fills the view it was built with.
     */
    private class Loaded implements GartelinADInterface, EffectiveAdListener {
        private final MediaView view;

        Loaded(MediaView view) {
            this.view = view;
        }

        @Override
        public void onADSuccess(AdData ad) {
            Log.i(TAG, "onADSuccess type=" + ad.getType() + " slot=" + ad.getAdId() + " bidid=" + ad.getBidid()
                    + " impid=" + ad.getImpid() + " price=" + ad.getPrice() + " size=" + ad.getAdwidth() + "x" + ad.getAdheight()
                    + " click_url=" + ad.getClick_url() + " res_url=" + ad.getRes_url()
                    + " title=" + ad.getTexttitle() + " content=" + ad.getTextcontent());
            // Passes this same object as the view's listener argument, which is why Loaded also
            // implements EffectiveAdListener.
            view.setNativeAd(ad, this);
        }

        @Override
        public void onADError(String msg) {
            Log.i(TAG, "onADError " + msg);
        }

        @Override
        public void onAdInvalid() {
            Log.i(TAG, "onAdInvalid");
        }

        @Override
        public void onLoadSuccess() {
            Log.i(TAG, "onLoadSuccess");
        }

        @Override
        public void onLoadFailure() {
            Log.i(TAG, "onLoadFailure");
        }
    }
}
