/*
 * Hosts a native ad inside a RelativeLayout and uses the AdData type to choose between a text ad
 * and an image ad. setNativeAd looks up the full AdResponseModel in an ACache by ad id and reports
 * onAdInvalid when nothing is cached. Type 2 goes to one of two text views, chosen by
 * mDefaultTagAdView. Any other type goes to a single AdImgView with an AdButtomView label layered
 * over it. Child views are created on first use and reused for later ads, and the jump, webview
 * and listener settings held here are copied into them.
 */
package com.gartelin.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartelin.sdk.Activity.WebViewActivity;
import com.gartelin.sdk.GartelinADManager;
import com.gartelin.sdk.callback.AdClickListener;
import com.gartelin.sdk.callback.EffectiveAdListener;
import com.gartelin.sdk.model.AdData;
import com.gartelin.sdk.model.bid.response.AdResponseModel;
import com.gartelin.sdk.utils.ACache;
import com.gartelin.sdk.utils.CommonUtil;
import com.gartelin.sdk.utils.HaokanaADLog;
import com.gartelin.sdk.utils.LogHelper;

/**
 * 自定义展示view类
 */

public class MediaView extends RelativeLayout {
    private Context mContext;
    private AdImgView adImgView;
    private TagView tagView;
    private ACache aCache;
    private AdButtomView layerView;
    private Class<?> mCls;
    private String mKey;
    private String mPcgName;
    /**
     * Holds the last AdData type. A value of 2 means a text ad, and setTextPadding and setTextSize
     * check it before they touch tagView.
     */
    private int type;
    private boolean toWebview;
    /**
     * Padding and size are kept so that showTagView can apply them to a TagView created later.
     * All-zero padding and a size of 0 or less count as unset and are skipped.
     */
    private int left;
    private int top;
    private int right;
    private int bottom;
    private int size;
    private EffectiveAdListener effectiveAdListener;
    //用于关闭webview
    private String mIntentUri;
    private AdClickListener adClickListener;

    public MediaView(Context context) {
        this(context, null);
    }

    public MediaView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        if (aCache == null) {
            aCache = ACache.get(context);
        }

    }



    /**
     * Unlike the other overload, this one keeps whatever listener was set before, so the earlier
     * target for onAdInvalid and load callbacks stays in place.
     */
    public void setNativeAd(AdData adData) {
        if (adData == null) {
            return;
        }
        type = adData.getType();
        setAd(adData);
        HaokanaADLog.e("设置广告，广告类型：" + type);
    }

    public void setNativeAd(AdData adData, EffectiveAdListener effectiveAdListener) {
        // The listener is stored before the null check, so it is replaced even when adData is
        // null.
        this.effectiveAdListener = effectiveAdListener;
        if (adData == null) {
            return;
        }
        type = adData.getType();
        HaokanaADLog.e("设置广告，广告类型：" + type);
        setAd(adData);
    }

    /**
     * 设置广告点击监听
     *
     * @param adClickListener
     */
    public void setAdClickListener(AdClickListener adClickListener) {
        this.adClickListener = adClickListener;
        if (adImgView != null) {
            adImgView.setAdClickListener(adClickListener);
        }
        if (tagView != null) {
            tagView.setAdClickListener(adClickListener);
        }
        // getAdTagTextView is the only place that assigns mTagTxtView, and it always assigns a
        // TagAdTxtView, so this cast holds.
        if (mTagTxtView != null) {
            ((TagAdTxtView) mTagTxtView).setAdClickListener(adClickListener);
        }
    }

    /**
     * 设置文字广告间距
     *
     * @param left   左侧间距
     * @param top    上边间距
     * @param right  右侧间距
     * @param bottom 下边间距
     */
    public void setTextPadding(int left, int top, int right, int bottom) {
        if ((type == 2) && tagView != null) {
            tagView.setAdTextPadding(left, top, right, bottom);
        }
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public void setTextSize(int size) {
        if ((type == 2) && tagView != null) {
            tagView.setAdTextSize(size);
        }
        this.size = size;
    }


    private void setAd(AdData adData) {
        // The lookup uses the ad id as its key. If no response is cached under that id, the method
        // returns here and leaves every child view unchanged.
        AdResponseModel adBean = (AdResponseModel) aCache.getAsObject(adData.getAdId());
        if (adBean == null) {
            HaokanaADLog.e("没有获取到缓存广告，广告失效");
            if (effectiveAdListener != null) {
                effectiveAdListener.onAdInvalid();
            }
            return;
        }

        if (type == 2) {
            HaokanaADLog.e("显示文字广告");
           //切换文字广告样式
            if (mDefaultTagAdView) {
                showTagTxtView(adBean, adData.getAdId());
            } else {
                showTagView(adBean, adData.getAdId());
            }
        } else {
            HaokanaADLog.e("显示图片广告");
            // The image view and its label are built only once. The jump class, key, webview flag
            // and close intent are copied into it only here, so later calls to the matching
            // setters on this class do not reach an existing AdImgView. setAdClickListener is the
            // exception, because it forwards directly.
            if (adImgView == null) {
                adImgView = new AdImgView(mContext);
                RelativeLayout.LayoutParams lp
                        = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                adImgView.setLayoutParams(lp);
                adImgView.setScaleType(ImageView.ScaleType.FIT_XY);//图片平铺
                // Added before initText, so the label layer is drawn above the image.
                addView(adImgView);
                //设置广告展示的监听
                adImgView.setAdListener(effectiveAdListener);
                //初始化显示文字
                initText();
                adImgView.setAdJumpActivity(mCls, mKey);
                adImgView.setAdJumpWebview(toWebview);
                adImgView.setAdJumpWebviewCloseIntent(mIntentUri);
                adImgView.setAdClickListener(adClickListener);
            }
            // Runs for every image ad, including on reuse, and resets the image view's load and
            // exposure state.
            adImgView.setImageView(adBean, adData.getAdId());
        }
    }

    private void showTagView(AdResponseModel adBean, String adid) {
        if (tagView == null) {
            tagView = new TagView(mContext);
            LayoutParams taglp
                    = new LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            tagView.setLayoutParams(taglp);
            addView(tagView);
        }
        tagView.setAdText(adBean, adid);
        tagView.setAdJumpActivity(mCls, mKey);
        tagView.setAdJumpWebview(toWebview);
        tagView.setAdClickListener(adClickListener);
        // Example: after setTextPadding(0, 0, 0, 0) nothing is applied here, while
        // setTextPadding(4, 0, 0, 0) applies all four values.
        if (left != 0 || top != 0 || right != 0 || bottom != 0) {
            tagView.setAdTextPadding(left, top, right, bottom);
        }
        if (size > 0) {
            tagView.setAdTextSize(size);
        }
    }


    /**
     * 展示文字广告
     * @param adBean
     * @param adid
     */
    private void showTagTxtView(AdResponseModel adBean, String adid) {
        LogHelper.e("times","shwTagTxtview------");
        TagAdTxtView tagTxtView = (TagAdTxtView) getAdTagTextView();
        //同一个View只能添加一次
        if (mTagTxtView.getParent() == null) {
            addView(mTagTxtView);
        }
        // While mAdTagLockedShow is true, which is the default, the response object itself is
        // marked with WebViewActivity.IS_SHOW before it is passed to the text view.
        if(mAdTagLockedShow){
            adBean.setShowAdLockedWebview(WebViewActivity.IS_SHOW);
        }
        tagTxtView.setAdText(adBean, adid);
        tagTxtView.setAdJumpActivity(mCls, mKey);
        tagTxtView.setAdJumpWebview(toWebview);
        tagTxtView.setAdClickListener(adClickListener);

    }

    //文字广告View切换：true使用TagAdTxtView，false使用TagView
    private boolean mDefaultTagAdView = true;
    private boolean mAdTagLockedShow = true;
    private TextView mTagTxtView;

    /**
     * 获取文字广告View
     * @return
     */
    public TextView getAdTagTextView() {
        if (mTagTxtView == null) {
            mTagTxtView = new TagAdTxtView(mContext);
        }
        return mTagTxtView;
    }

    /**
     * 设置文字广告锁屏默认打开webview
     * @param show
     */
    public void setAdTagLockedShow(boolean show){
        mAdTagLockedShow = show;
    }

    /**
     * 设置新的样式进行替换，替换后点击广告
     *
     * @param changeStyle true,false
     */
    public void setAdTagViewChangeStyle(boolean changeStyle) {
        mDefaultTagAdView = changeStyle;
    }

    /**
     * 设置跳转Activity类
     *
     * @param cls  类
     * @param key  app key
     * @param pcgName 包名
     */
    public void setAdJumpActivity(Class<?> cls, String key, String pcgName) {
        this.mCls = cls;
        this.mKey = key;
        this.mPcgName = pcgName;
        // This writes a static field, so the package name applies to every MediaView, not just
        // this one.
        CommonUtil.PCGNAME_WEBVIEW_TO_ACTVITY = pcgName;
    }

    /**
     * 设置跳转Activity类
     *
     * @param cls 类
     * @param key app key
     */
    public void setAdJumpActivity(Class<?> cls, String key) {
        this.mCls = cls;
        this.mKey = key;
    }

    /**
     * 设置跳转是否使用自定义webview
     *
     * @param toWebview 是否使用自定义webview
     */
    public void setAdJumpWebview(boolean toWebview) {
        this.toWebview = toWebview;
    }

    /**
     * 设置跳转webview的时候关闭返回到应用的Intent
     *
     * @param intentUri 关闭webview时返回的Intent
     */
    public void setAdJumpWebViewCloseIntent(String intentUri) {
        this.mIntentUri = intentUri;
    }

    /**
     * 设置不需要上传user-agent
     */
    public void setNoUA() {
        // This clears the static flag GartelinADManager.mHasUAUpload, so the change is not limited
        // to this view.
        GartelinADManager.mHasUAUpload = false;
    }

    private void initText() {
        //初始化显示文字
        layerView = new AdButtomView(mContext, null);
        // The label layer spans the full width and is a fixed 100dp tall at the bottom, and
        // AdButtomView then pins its text to that layer's bottom-right corner.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        100, getResources().getDisplayMetrics()));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layerView.setLayoutParams(layoutParams);
        addView(layerView);
    }

}
