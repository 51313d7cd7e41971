/*
 * Shows a text ad as a clickable TextView and takes its text from the first native asset of the
 * response. Its exposure logic matches the image view: a focus gain and a global layout listener
 * both report through GarteLinReport and share the isReported latch. Both also need a visible
 * rectangle and textSuccess. The layout listener is added on window visibility only if the view is
 * not yet on screen, and it is removed when the window is hidden. A click sends ClickAD and then
 * tells the external listener.
 */
package com.gartelin.sdk.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.gartelin.sdk.callback.AdClickListener;
import com.gartelin.sdk.model.bid.response.AdResponseModel;
import com.gartelin.sdk.utils.GarteLinReport;
import com.gartelin.sdk.utils.LogHelper;

public class TagAdTxtView extends TextView {
    private Context mContext;
    private Rect mRect;
    private boolean isReported;
    private boolean windowVisibility;
    private ViewTreeObserver viewTreeObserver;
    private MyGlobalLayoutListener myGlobalLayoutListener;
    /**
     * Set once setAdText has shown a non-empty text; both exposure paths require it.
     */
    private boolean textSuccess;
    private Class<?> mCls;
    private String mKey;
    private AdResponseModel mAdBean;
    private String adId;
    /**
     * Defaults to true, unlike the image view's flag, and is passed to every ClickAD call.
     */
    private boolean mToWebview = true;
    private AdClickListener adClickListener;

    public TagAdTxtView(Context context) {
        this(context, null);
    }

    public TagAdTxtView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public TagAdTxtView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }
    private void init() {
        mRect = new Rect();
        viewTreeObserver = getViewTreeObserver();
        myGlobalLayoutListener = new MyGlobalLayoutListener();

        //设置点击监听
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //内部上报拦截处理，然后跳转
                GarteLinReport.ClickAD(mContext, mAdBean, mCls, mKey, mToWebview);
                LogHelper.e("times","文字广告点击上报1");
                //外部监听
                if (adClickListener != null) {
                    adClickListener.onAdClick();
                }
            }
        });
    }

    public void setAdText(AdResponseModel adBean, String adid){
        mAdBean = adBean;
        adId = adid;
        try {
            // This reads the first asset's text. Any null or empty list is caught, leaving the
            // previous text and state unchanged.
            String value = mAdBean.seatbid.get(0).bids.get(0).nativeX.assets.get(0).text.value;
            if (!TextUtils.isEmpty(value)) {
                textSuccess = true;
                this.setText(value);
                // The latch is cleared only after a new non-empty text, so the next visible
                // stretch reports the new ad id.
                isReported = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        if (visibility == View.VISIBLE) {
            windowVisibility = true;
            if (!getGlobalVisibleRect(mRect)) {
                // If the observer captured in init is absent, the method returns early and the
                // listener is not registered.
                if (null == viewTreeObserver) {
                    return;
                }
                if (viewTreeObserver.isAlive()) {
                    viewTreeObserver.addOnGlobalLayoutListener(myGlobalLayoutListener);
                } else {
                    getViewTreeObserver().addOnGlobalLayoutListener(myGlobalLayoutListener);
                }
            }
        } else if (visibility == View.INVISIBLE || visibility == View.GONE) {
            windowVisibility = false;
            // Because the latch is cleared here, coming back on screen after the window was hidden
            // counts as a new exposure.
            isReported = false;
            if (null == viewTreeObserver) {
                return;
            }
            if (viewTreeObserver.isAlive()) {
                viewTreeObserver.removeOnGlobalLayoutListener(myGlobalLayoutListener);
            } else {
                getViewTreeObserver().removeOnGlobalLayoutListener(myGlobalLayoutListener);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Logs every focus change, whether gained or lost, before the exposure check.
        Log.e("onWindowFocusChanged---","onWindowFocusChanged == hasWindowFocus-->" + hasWindowFocus);
        // This path shares isReported with the layout listener, so a focus gain while the ad is
        // already reported sends nothing.
        if (getGlobalVisibleRect(mRect) && textSuccess && hasWindowFocus && !isReported) {
            isReported = true;
            GarteLinReport.getInstance().reportDealwith(mContext, adId, null);
            LogHelper.e("times","文字广告曝光上报");
        }
    }

    private class MyGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            // Called on each layout pass while registered. Any failed check, such as scrolling
            // fully out of view, clears the latch so that the next visible pass reports again.
            if (getGlobalVisibleRect(mRect) && textSuccess && windowVisibility) {
                if (!isReported) {
                    isReported = true;
                    GarteLinReport.getInstance().reportDealwith(mContext, adId, null);
                    LogHelper.e("times","文字广告曝光上报");
                }
            } else {
                isReported = false;
            }
        }
    }
    /**
     * 设置跳转Activity类
     *
     * @param cls 类
     */
    public void setAdJumpActivity(Class<?> cls, String key) {
        // Read on each click, so these can be set in any order relative to setAdText.
        this.mCls = cls;
        this.mKey = key;
    }
    /**
     * 设置跳转为自定义webview
     *
     * @param toWebview 是否跳转自定义webview
     */
    public void setAdJumpWebview(boolean toWebview) {
        mToWebview = toWebview;
    }
    /**
     * 设置点击监听
     *
     * @param adClickListener
     */
    public void setAdClickListener(AdClickListener adClickListener) {
        this.adClickListener = adClickListener;
    }

}
