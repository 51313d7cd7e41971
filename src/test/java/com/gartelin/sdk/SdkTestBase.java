package com.gartelin.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.gartelin.sdk.callback.GartelinADInterface;
import com.gartelin.sdk.model.AdData;
import com.gartelin.stubs.AdServerStub;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** Starts the stand-in ad server once and points the SDK at it before AdHttpMethods loads. */
public abstract class SdkTestBase {
    protected static AdServerStub server;
    protected Application context;

    @Before
    public void startServer() {
        if (server == null) {
            server = AdServerStub.start(0);
            System.setProperty("gartelin.base_url", server.baseUrl());
        }
        context = RuntimeEnvironment.getApplication();
    }

    /** Idles the main looper (Retrofit, Glide and AsyncTask post there) until the condition holds. */
    protected static void await(BooleanSupplier condition) {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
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

        boolean done() {
            return ad != null || error != null;
        }
    }

    protected Loaded load(int type, String slot) {
        Loaded loaded = new Loaded();
        GartelinADManager.getInstance().loadAdData(context, type, slot, loaded);
        await(loaded::done);
        return loaded;
    }
}
