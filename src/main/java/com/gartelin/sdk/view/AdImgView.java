/*
 * Shows a banner image ad, loads its picture with Glide and sends exposure and click reports
 * through GarteLinReport. setImageView resets the load and report flags and then loads the first
 * creative URL, and the Glide listener sets imgSuccess once the bitmap arrives. Exposure can come
 * from two places that share the isReported latch: a window focus gain, or the global layout
 * listener. onWindowVisibilityChanged adds that listener when the window becomes visible and
 * removes it when the window is hidden. Each path needs an on-screen rectangle from
 * getGlobalVisibleRect and a loaded image before it reports.
 */
package com.gartelin.sdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.gartelin.sdk.callback.AdClickListener;
import com.gartelin.sdk.callback.EffectiveAdListener;
import com.gartelin.sdk.model.bid.response.AdResponseModel;
import com.gartelin.sdk.utils.GarteLinReport;
import com.gartelin.sdk.utils.HaokanaADLog;

/**
 * 图片处理类
 */
public class AdImgView extends TopCropImageView {
    /**
     * Holds the last window visibility seen by onWindowVisibilityChanged; the layout listener
     * reports only while it is true.
     */
    private boolean windowVisibility;
    /**
     * This is set when Glide delivers the bitmap and cleared when a new ad is set. Exposure
     * reports are only sent once it is true.
     */
    private boolean imgSuccess;
    /**
     * This latch makes both exposure paths report once per visible stretch. It is cleared whenever
     * the view goes off screen, its window is hidden or a new ad is set, so coming back reports
     * again.
     */
    private boolean isReported;
    /**
     * A scratch rectangle that getGlobalVisibleRect fills on each visibility check, so no Rect is
     * allocated per layout pass.
     */
    private Rect mRect;
    //上报需要的字段
    private AdResponseModel mAdBean;
    private Class<?> mCls;
    private String mKey;
    private Context mContext;
    private MyGlobalLayoutListener myGlobalLayoutListener;
    private String adId;
    private boolean toWebview;
    /**
     * Captured in the constructor, possibly before the view is attached. Calling a
     * ViewTreeObserver that is no longer alive throws IllegalStateException, which is why the
     * visibility code falls back to a fresh getViewTreeObserver() call.
     */
    private ViewTreeObserver viewTreeObserver;
    private EffectiveAdListener effectiveAdListener;
    private String mIntentUri;
    private AdClickListener adClickListener;

    public AdImgView(Context context) {
        this(context, null);
    }

    public AdImgView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdImgView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mRect = new Rect();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no close intent the shorter ClickAD overload is used; otherwise the URI
                // from setAdJumpWebviewCloseIntent is passed as well. The external listener is
                // told only after the report call.
                if (TextUtils.isEmpty(mIntentUri)) {
                    GarteLinReport.ClickAD(mContext, mAdBean, mCls, mKey, toWebview);
                } else {
                    GarteLinReport.ClickAD(mContext, mAdBean, mCls, mKey, toWebview, mIntentUri);
                }
                HaokanaADLog.e("图片广告点击上报");
                if (adClickListener != null) {
                    adClickListener.onAdClick();
                }
            }

        });
        //设置布局变化监听
        viewTreeObserver = getViewTreeObserver();
        myGlobalLayoutListener = new MyGlobalLayoutListener();
    }

    /**
     * 设置图片数据
     *
     * @param mAdBean 广告数据源
     * @param adid    广告id
     */
    public void setImageView(AdResponseModel mAdBean, String adid) {
        // The chain seatbid[0].bids[0].banner.curl[0] throws on any null or empty level, and the
        // catch turns that into onLoadFailure. An empty URL starts no load and fires no callback,
        // so imgSuccess stays false and no exposure is sent for that ad.
        try {
            adId = adid;
            this.mAdBean = mAdBean;
            imgSuccess = false;
            isReported = false;
            String curString = mAdBean.seatbid.get(0).bids.get(0).banner.curl.get(0);
            if (!TextUtils.isEmpty(curString)) {
                Glide.with(mContext).load(curString).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL)
                        .listener(new RequestListener<String, Bitmap>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstRequest) {
                                if (effectiveAdListener != null) {
                                    effectiveAdListener.onLoadFailure();
                                }
                                HaokanaADLog.e("图片加载到view失败");
                                // Returning false lets Glide go on with its default handling of
                                // the failure.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                imgSuccess = true;
                                if (effectiveAdListener != null) {
                                    effectiveAdListener.onLoadSuccess();
                                }
                                HaokanaADLog.e("图片加载到view成功");
                                // Returning false lets Glide still put the bitmap into this view;
                                // returning true would skip that step.
                                return false;
                            }
                        })
                        .into(this);
            }
        } catch (Exception e) {
            if (effectiveAdListener != null) {
                effectiveAdListener.onLoadFailure();
            }
            e.printStackTrace();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // This path shares isReported with the layout listener, so a focus gain while the ad is
        // already reported sends nothing.
        if (getGlobalVisibleRect(mRect) && imgSuccess && hasWindowFocus && !isReported) {
            isReported = true;
            HaokanaADLog.e("图片广告曝光上报");
            GarteLinReport.getInstance().reportDealwith(mContext, adId, null);
        }
    }

    private class MyGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            // Runs on every layout pass of the tree while registered, so only the latch keeps
            // repeated passes from sending repeated reports.
            if (getGlobalVisibleRect(mRect) && imgSuccess && windowVisibility) {
                if (!isReported) {
                    isReported = true;
                    HaokanaADLog.e("图片广告曝光上报");
                    GarteLinReport.getInstance().reportDealwith(mContext, adId, null);
                }
            } else {
                isReported = false;
            }
        }
    }


    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        if (visibility == View.VISIBLE) {
            windowVisibility = true;
            // The listener is added only when the view is not yet on screen at this moment; if it
            // already is, the exposure is left to onWindowFocusChanged.
            if (!getGlobalVisibleRect(mRect)) {
                if (viewTreeObserver.isAlive()) {
                    viewTreeObserver.addOnGlobalLayoutListener(myGlobalLayoutListener);
                } else {
                    getViewTreeObserver().addOnGlobalLayoutListener(myGlobalLayoutListener);
                }
            }
        } else if (visibility == View.INVISIBLE || visibility == View.GONE) {
            windowVisibility = false;
            isReported = false;
            // This pairs with the add above, so a hidden window stops running layout checks.
            if (viewTreeObserver.isAlive()) {
                viewTreeObserver.removeOnGlobalLayoutListener(myGlobalLayoutListener);
            } else {
                getViewTreeObserver().removeOnGlobalLayoutListener(myGlobalLayoutListener);
            }
        }

    }

    /**
     * 设置跳转Activity类
     *
     * @param cls 类
     */
    public void setAdJumpActivity(Class<?> cls, String key) {
        // These values are used only by the click report and are read on each click, so they may
        // be set before or after setImageView.
        this.mCls = cls;
        this.mKey = key;
    }

    /**
     * 设置加载广告状态回调接口
     *
     * @param effectiveAdListener 状态监听接口
     */
    public void setAdListener(EffectiveAdListener effectiveAdListener) {
        this.effectiveAdListener = effectiveAdListener;
    }

    /**
     * 设置跳转为自定义webview
     *
     * @param toWebview 是否跳转自定义webview
     */
    public void setAdJumpWebview(boolean toWebview) {
        this.toWebview = toWebview;
    }

    /**
     * 设置跳转webview 关闭返回Intent
     *
     * @param intentUri
     */
    public void setAdJumpWebviewCloseIntent(String intentUri) {
        this.mIntentUri = intentUri;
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
