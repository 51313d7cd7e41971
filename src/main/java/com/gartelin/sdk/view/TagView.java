/*
 * Shows a text ad as a RelativeLayout holding one styled TagAdView, plus a slanted "AD" badge
 * added after the first layout pass that follows setAdText. Exposure is reported through
 * GarteLinReport.reportDealwith by two paths: a global layout listener and window focus gain. Both
 * paths share isReported, and both need a visible on-screen rect and loaded text. A click anywhere
 * on the layout reports the ad bean, jump class, key and webview flag, then calls the optional
 * AdClickListener. Those jump settings are read at click time, so they must be set before the user
 * taps.
 */
package com.gartelin.sdk.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.gartelin.sdk.callback.AdClickListener;
import com.gartelin.sdk.model.bid.response.AdResponseModel;
import com.gartelin.sdk.utils.ConversionUtil;
import com.gartelin.sdk.utils.GarteLinReport;
import com.gartelin.sdk.utils.HaokanaADLog;
import com.gartelin.sdk.utils.IdUtils;

/**
 * 文字广告角标
 */
public class TagView extends RelativeLayout {
    private Context mContext;

    /**
     * Set true only when setAdText finds non-empty text. No shown code sets it back to false, so
     * it stays true after a later empty ad.
     */
    private boolean textSuccess;

    public TagView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public TagView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TagView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        mContext = context;
        initView();
    }

    private TagAdView tagAdView;
    private SlantedTextView slantedTextView;

    /**
     * The observer is captured here, before the view is attached. That is why
     * onWindowVisibilityChanged checks isAlive and falls back to a fresh getViewTreeObserver().
     */
    private void initView() {
        mRect = new Rect();
        viewTreeObserver = getViewTreeObserver();
        myGlobalLayoutListener = new MyGlobalLayoutListener();

        tagAdView = new TagAdView(mContext);
        tagAdView.setId(IdUtils.generateViewId());
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tagAdView.setLayoutParams(lp);
        addView(tagAdView);
        tagAdView.setTextColori(Color.WHITE);
        tagAdView.setTextColorSelected(Color.RED);
        tagAdView.setFillet(true);
        tagAdView.setRadius(2);
        tagAdView.setBackColor("#00000000");
        tagAdView.setBackColorSelected("#E5000000");
        tagAdView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // Horizontal padding is 6 and vertical padding is 3. The 3 + 3 vertical pair is reused in
        // the badge height estimate in setSlantedTextView.
        tagAdView.setAdTextPadding(ConversionUtil.dp2px(mContext, 6), ConversionUtil.sp2px(mContext, 3), ConversionUtil.sp2px(mContext, 6), ConversionUtil.sp2px(mContext, 3));
        // The listener sits on the whole layout, so taps on the badge also report. mAdBean, mCls
        // and mKey are read at tap time and may still be null if their setters were never called.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                GarteLinReport.ClickAD(mContext,mAdBean,mCls,mKey,toWebview);
                HaokanaADLog.e("文字广告点击上报");
                if(null != adClickListener){
                    adClickListener.onAdClick();
                }
            }
        });
    }


    /**
     * Exceptions from the child are printed and swallowed, so a failed call leaves the previous
     * padding in place.
     */
    public void setAdTextPadding(int left, int top, int right, int bottom) {
        try {
            tagAdView.setAdTextPadding(left, top, right, bottom);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * size is always interpreted in sp.
     */
    public void setAdTextSize(int size) {
        try {
            tagAdView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Unlike the padding and size setters, this one and setBackColor pass straight through with no
     * exception guard.
     */
    public void setTextColori(int textColor){
        tagAdView.setTextColori(textColor);

    }
    public void setBackColor(String backColor){
        tagAdView.setBackColor(backColor);

    }

    private boolean isReported;
    private AdResponseModel mAdBean;
    private String adId;
    /**
     * mAdBean and adId are stored before the try. A bean that is missing any level of
     * seatbid[0].bids[0].nativeX.assets[0].text.value still replaces the previous bean, while the
     * shown text stays unchanged. Clearing isReported lets new text be exposed again even if the
     * old text was already reported.
     */
    public void setAdText(AdResponseModel adBean, String adid) {
            mAdBean = adBean;
            adId=adid;
        try {
            final String value = mAdBean.seatbid.get(0).bids.get(0).nativeX.assets.get(0).text.value;
            if(!TextUtils.isEmpty(value)){
                textSuccess = true;
                tagAdView.setText(value);
                isReported=false;
                setSlantedTextView();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    private MyGlobalLayoutListener myGlobalLayoutListener;
    private boolean windowVisibility;
    /**
     * This listener is registered only while the window is visible and the view has no on-screen
     * rect at that moment.
     */
    private class MyGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        @Override
        public void onGlobalLayout() {
            // Exposure is reported once per stretch of on-screen, text-loaded, window-visible
            // state. Leaving any of these conditions resets isReported, so the next return to that
            // state reports again.
            if(  getGlobalVisibleRect(mRect) && textSuccess && windowVisibility ){
                if(!isReported) {
                    isReported = true;
                    GarteLinReport.getInstance().reportDealwith(mContext, adId,null);
                    HaokanaADLog.e("文字广告曝光上报");
                }
            }else{
                isReported = false;
            }
        }
    }

    private ViewTreeObserver viewTreeObserver;
    private Rect mRect;
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        if(visibility == View.VISIBLE){
            windowVisibility = true;
            // If the view is already on screen when the window becomes visible, no listener is
            // added. Exposure then depends on onWindowFocusChanged.
            if (!getGlobalVisibleRect(mRect)) {
                if (null == viewTreeObserver) {
                    return;
                }
                if (viewTreeObserver.isAlive()) {
                    viewTreeObserver.addOnGlobalLayoutListener(myGlobalLayoutListener);
                } else {
                    getViewTreeObserver().addOnGlobalLayoutListener(myGlobalLayoutListener);
                }
            }
        }else if(visibility == View.GONE || visibility == View.INVISIBLE){
            windowVisibility = false;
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
        Log.e("onWindowFocusChanged---","onWindowFocusChanged == hasWindowFocus-->"+hasWindowFocus);
        // This path shares isReported with the layout listener, so a focus gain while the ad is
        // already reported sends nothing.
        if(  getGlobalVisibleRect(mRect) && textSuccess && hasWindowFocus && !isReported){
            isReported = true;
            GarteLinReport.getInstance().reportDealwith(mContext, adId,null);
            HaokanaADLog.e("文字广告曝光上报");
        }
    }

    /**
     * The null check only stops a new listener from being registered once the badge exists. See
     * the comment inside for the pending case.
     */
    private void setSlantedTextView(){
        if(slantedTextView ==null ){
            ViewTreeObserver vto = tagAdView.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // A second setAdText before the first layout pass registers a second listener.
                    // Whichever runs after the badge exists only unregisters itself.
                    if (slantedTextView != null) {
                        tagAdView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        return;
                    }
                    int height = tagAdView.getHeight();
                    // Before measurement the height is 0, so it is estimated as line height plus
                    // the 3 sp top and bottom padding.
                    if (height == 0) {
                        height = tagAdView.getLineHeight() + ConversionUtil.sp2px(mContext, 3) + ConversionUtil.sp2px(mContext, 3);
                    }
                    slantedTextView = new SlantedTextView(mContext);
                    slantedTextView.setText("AD");
                    slantedTextView.setSlantedBackgroundColor(Color.YELLOW);
                    slantedTextView.setTextColor(Color.BLACK);
                    slantedTextView.setMode(SlantedTextView.MODE_RIGHT);
                    slantedTextView.setSlantedLength(ConversionUtil.dp2px(mContext, 12));
                    // The side is computed as height / 5 * 4 with integer division done first. A
                    // height of 50 gives 40, but 48 gives 9 * 4 = 36 rather than 38.
                    RelativeLayout.LayoutParams slantedTextlp = new RelativeLayout.LayoutParams(height / 5 * 4, height / 5 * 4);
                    // Only a right-edge alignment is set, so the badge sits at the top-right
                    // corner of the tag.
                    slantedTextlp.addRule(RelativeLayout.ALIGN_RIGHT, tagAdView.getId());
                    slantedTextView.setLayoutParams(slantedTextlp);
                    addView(slantedTextView);
                    // Unregister after the first call so the "AD" badge is added only once.
                    tagAdView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
        }
    }
    /**
     * Passed unchanged to ClickAD on each click.
     */
    private boolean toWebview;

    /**
     * The class and key are not used until a click, where they go to ClickAD.
     */
    public void setAdJumpActivity(Class<?> cls,String key) {
        this.mCls =cls;
        this.mKey= key;
    }

    private Class<?> mCls;
    private String mKey ;
    public void setAdJumpWebview(boolean toWebview) {
        this.toWebview = toWebview;
    }

    private AdClickListener adClickListener;

    /**
     * null is accepted. The callback runs after the click report has been sent.
     */
    public void setAdClickListener( AdClickListener adClickListener){
        this.adClickListener = adClickListener;
    }

}
