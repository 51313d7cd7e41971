/*
 * Robolectric tests of how MediaView shows ads that were loaded from the server. They check the
 * image ad's view tree and label, the failure and invalid outcomes reported through Shown when the
 * cached response is edited or expires, and the plain and TagView forms of a text ad. Each test
 * loads its ad through SdkTestBase.load() before binding it, since binding reads the cached
 * response.
 */
package com.gartelin.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.gartelin.sdk.model.AdData;
import com.gartelin.sdk.model.bid.response.AdResponseModel;
import com.gartelin.sdk.utils.ACache;
import com.gartelin.sdk.view.AdButtomView;
import com.gartelin.sdk.view.AdImgView;
import com.gartelin.sdk.view.MediaView;
import com.gartelin.sdk.view.SlantedTextView;
import com.gartelin.sdk.view.TagAdView;
import com.gartelin.sdk.view.TagView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShowAdTest extends SdkTestBase {

    @Test
    public void imageAdShowsItsCreativeUnderTheAdLabel() {
        AdData ad = load(1, "gartelin-banner").ad;
        Shown shown = new Shown();
        MediaView mediaView = showImageAd(Robolectric.setupActivity(Activity.class), ad, shown);
        assertTrue(shown.success);
        // The expected tree: child 0 is an AdImgView with its decoded creative, child 1 an
        // AdButtomView whose first child is the ad label.
        AdImgView image = (AdImgView) mediaView.getChildAt(0);
        assertNotNull(image.getDrawable());
        TextView label = (TextView) ((AdButtomView) mediaView.getChildAt(1)).getChildAt(0);
        assertEquals("广告", label.getText().toString());
    }

    @Test
    public void expiredOrBrokenAdsAreReported() throws InterruptedException {
        AdData ad = load(1, "gartelin-banner-2").ad;
        AdResponseModel cached = (AdResponseModel) ACache.get(context).getAsObject(ad.getAdId());
        // The server answers missing.png with 404, so loading the creative fails and onLoadFailure
        // is expected.
        cached.seatbid.get(0).bids.get(0).banner.curl.set(0, server.baseUrl() + "missing.png");
        // The edited response goes back with a 1800 s lifetime, so only the bad URL and not expiry
        // can cause the failure.
        ACache.get(context).put(ad.getAdId(), cached, 1800);
        Shown broken = new Shown();
        showImageAd(Robolectric.setupActivity(Activity.class), ad, broken);
        assertTrue(broken.failure);

        // With a 1 s lifetime and an 1100 ms wait, the entry has expired when the ad is bound, so
        // onAdInvalid is expected.
        ACache.get(context).put(ad.getAdId(), cached, 1);
        Thread.sleep(1100);
        Shown expired = new Shown();
        showImageAd(Robolectric.setupActivity(Activity.class), ad, expired);
        assertTrue(expired.invalid);
    }

    @Test
    public void textAdShowsItsTitlePlainOrAsATaggedView() {
        AdData ad = load(7, "gartelin-native").ad;
        Activity activity = Robolectric.setupActivity(Activity.class);
        MediaView[] views = textAdViews(activity);
        MediaView plain = views[0];
        MediaView styled = views[1];

        plain.setNativeAd(ad, new Shown());
        assertEquals("Fresh Fruit Daily", plain.getAdTagTextView().getText().toString());

        styled.setNativeAd(ad, new Shown());
        // Padding and text size are set after binding; idling then runs any work posted in
        // between, before the checks.
        styled.setTextPadding(5, 6, 7, 8);
        styled.setTextSize(20);
        shadowOf(Looper.getMainLooper()).idle();
        TagView tagView = (TagView) styled.getChildAt(0);
        TagAdView tag = (TagAdView) tagView.getChildAt(0);
        assertEquals("Fresh Fruit Daily", tag.getText().toString());
        assertEquals(5, tag.getPaddingLeft());
        // setTextSize takes sp, so the expected pixel size is 20 times scaledDensity, allowing
        // 0.01 for float error.
        assertEquals(20 * activity.getResources().getDisplayMetrics().scaledDensity, tag.getTextSize(), 0.01);
        // The styled form adds a SlantedTextView as the TagView's second child.
        assertTrue(tagView.getChildAt(1) instanceof SlantedTextView);
    }
}
