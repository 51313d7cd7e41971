/*
 * Robolectric tests of GartelinADManager.loadAdData against the ad server that SdkTestBase starts.
 * Each test loads a slot through load() or a Loaded callback, then checks the resulting AdData
 * fields, the error strings passed to onADError, the cache entry and the bid request the server
 * logged. The expected values follow the server's inventory and its bid builder.
 */
package com.gartelin.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;

import com.gartelin.sdk.model.AdData;
import com.gartelin.sdk.utils.ACache;
import com.gartelin.sdk.utils.CommonUtil;
import com.gartelin.sdk.view.MediaView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoadAdTest extends SdkTestBase {

    @Test
    public void imageAdIsLoadedAndCachedUnderItsSlot() {
        Loaded loaded = load(1, "gartelin-banner");
        // The message argument makes a failed assertion print the error the SDK reported.
        assertNull(loaded.error, loaded.error);
        AdData ad = loaded.ad;
        assertEquals(1, ad.getType());
        assertEquals("gartelin-banner", ad.getAdId());
        assertEquals(1080, ad.getAdwidth());
        assertEquals(1920, ad.getAdheight());
        // Expected URLs are built from baseUrl() because the server binds a free port chosen at
        // start.
        assertEquals(server.baseUrl() + "landing/gartelin-banner", ad.getClick_url());
        assertEquals(server.baseUrl() + "creative/gartelin-banner.png?w=1080&h=1920", ad.getRes_url().get(0));
        // The whole response is cached under the slot id; ReportTest and ShowAdTest read and
        // rewrite this entry.
        assertNotNull(ACache.get(context).getAsObject("gartelin-banner"));
        assertTrue(server.log().contains("POST /bidRequest/hk tagid=gartelin-banner"));
    }

    @Test
    public void sizedImageAdAsksForThatSize() {
        Loaded loaded = new Loaded();
        // This overload passes a 320x50 size, and the test expects the ad to carry that size
        // instead of 1080x1920.
        GartelinADManager.getInstance().loadAdData(context, 2, "gartelin-banner-2", 320, 50, loaded);
        await(loaded::done);
        assertEquals(1, loaded.ad.getType());
        assertEquals(320, loaded.ad.getAdwidth());
        assertEquals(50, loaded.ad.getAdheight());
    }

    @Test
    public void textAdCarriesTitleAndContent() {
        AdData ad = load(7, "gartelin-native").ad;
        assertEquals(2, ad.getType());
        assertEquals(64, ad.getAdwidth());
        assertEquals("Fresh Fruit Daily", ad.getTexttitle());
        assertEquals("Crisp apples and ripe pears, delivered to your door.", ad.getTextcontent());
    }

    @Test
    public void loadErrorsReachOnADError() {
        // In order: an empty id, an unsupported type 3, an unknown slot, and a native (type 7)
        // request for the banner slot, each expected to reach onADError.
        assertEquals("The ad ID can not be null", load(1, "").error);
        assertEquals("No support type", load(3, "gartelin-banner").error);
        assertEquals("No ads", load(1, "no-such-slot").error);
        assertEquals("No ads", load(7, "gartelin-banner").error);
    }

    @Test
    public void adLoadsWithThePhonePermissionButNoDeviceId() throws Exception {
        PackageInfo app = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        // Marking READ_PHONE_STATE as requested and granted sends the SDK down the device-id path,
        // which must not fail the load.
        app.requestedPermissions = new String[] {Manifest.permission.READ_PHONE_STATE};
        app.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED};
        shadowOf(context.getPackageManager()).installPackage(app);
        // A phone without an id gives null; from Android 10 on, an ordinary app is refused.
        assertNull(load(7, "gartelin-native").error);
        // The telephony shadow now refuses the permission as well; the load is still expected to
        // succeed.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        assertNull(load(7, "gartelin-native").error);
    }

    @Test
    public void debugTurnsSdkLogsOnAndOff() {
        GartelinADManager manager = GartelinADManager.getInstance();
        manager.setDebug(true);
        load(7, "gartelin-native");
        assertFalse(ShadowLog.getLogsForTag("GartelinAD").isEmpty());
        manager.setDebug(false);
        // Clearing after debug is off leaves only the log lines from the second load for the
        // emptiness check.
        ShadowLog.clear();
        load(7, "gartelin-native");
        assertTrue(ShadowLog.getLogsForTag("GartelinAD").isEmpty());
        assertEquals("1.3.1", manager.getAdVersion());
    }

    @Test
    public void noUaSkipsTheUserAgentLookup() {
        new MediaView(context).setNoUA();
        // The static is cleared first, so a value left by an earlier test cannot hide whether this
        // load fetched a user agent.
        CommonUtil.USERAGENT = null;
        try {
            load(7, "gartelin-native");
            assertNull(CommonUtil.USERAGENT);
        } finally {
            // The static flag is restored in finally, so later tests in the same JVM start with it
            // set even if an assertion fails.
            GartelinADManager.mHasUAUpload = true;
        }
    }
}
