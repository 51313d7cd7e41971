/*
 * Single entry point that requests an ad for a slot and turns the first bid of the response into
 * an AdData for the caller. Each loadAdData call fills the shared user agent if it is still empty,
 * creates the cache on first use, then hands off to getAD. getAD asks GetAdBase for data. On a
 * response, the raw model is cached under the slot id, and the caller's onADSuccess receives
 * either an image ad or a native text ad, chosen by type.
 */
package com.gartelin.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebSettings;

import com.gartelin.sdk.callback.AdLoadDataInterface;
import com.gartelin.sdk.callback.GartelinADInterface;
import com.gartelin.sdk.http.GetAdBase;
import com.gartelin.sdk.model.AdData;
import com.gartelin.sdk.model.bid.response.AdResponseModel;
import com.gartelin.sdk.utils.ACache;
import com.gartelin.sdk.utils.CommonUtil;
import com.gartelin.sdk.utils.HaokanaADLog;
import com.gartelin.sdk.utils.Settings;

public class GartelinADManager {
    private static final String TAG = "GartelinADManager";
    private ACache aCache;
    //是否在加载广告前获取ua值
    public static boolean mHasUAUpload = true;

    /**
     * The JVM initializes the holder class on the first getInstance call, which creates the single
     * instance once.
     */
    private static class SingletonHolder {
        private static final GartelinADManager HAOKANADMANAGER = new GartelinADManager();
    }


    private GartelinADManager(){

    }

    public static GartelinADManager getInstance(){
        return SingletonHolder.HAOKANADMANAGER;
    }


    /**
     * 获取广告，type 为 1 或 2 时为图片广告，其他为原生信息流
     */
    public void loadAdData(Context context, int type, String adID, GartelinADInterface gartelinADInterface) {
        if (mHasUAUpload) {
            getUserAgent(context);
        }
        if (aCache == null) {
            // Created from the first caller's context only, and later calls reuse it. The response
            // callback in getAD relies on it being set here.
            aCache = ACache.get(context);
        }
        //获取广告
        getAD(context, type, adID, 0, 0, gartelinADInterface);
    }


    /**
     * 获取指定宽高的广告，type 为 1 或 2 时为图片广告，其他为原生信息流
     */
    public void loadAdData(Context context, int type, String adID, int w, int h, GartelinADInterface gartelinADInterface) {
        // Same steps as the other overload, except that w and h are passed on here, while the
        // other overload passes 0 for both.
        if (mHasUAUpload) {
            getUserAgent(context);
        }
        if (aCache == null) {
            aCache = ACache.get(context);
        }
        //获取广告
        getAD(context, type, adID, w, h, gartelinADInterface);

    }

    /**
     * 获取userAgent
     */
    private void getUserAgent(Context context) {
        try {
            // Computed once: after USERAGENT holds a value, later loads skip the WebSettings call.
            // Any exception leaves it empty and is only printed.
            if (TextUtils.isEmpty(CommonUtil.USERAGENT)) {
                CommonUtil.USERAGENT = WebSettings.getDefaultUserAgent(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取广告
     */
    private void getAD(final Context context, final int type, final String adID, int w, int h, final GartelinADInterface gartelinADInterface) {
        try {

            GetAdBase.getInstance().getData(context, adID, type,w,h, new AdLoadDataInterface() {
                @Override
                public void onLoadDataResponse(AdResponseModel adBean) {
                    // A null response while a listener is set reports neither success nor error.
                    if (gartelinADInterface != null && adBean != null) {
                        //本地缓存保存一份广告
                        HaokanaADLog.d("保存adID为"+adID+"广告数据数据");
                        // The whole response is stored under the slot id with a save time of 1800,
                        // replacing any earlier entry for that id.
                        aCache.put(adID, adBean, 1800);
                        HaokanaADLog.d("onADSuccess");
                        AdData adData = new AdData();
                        adData.setBidreqeustid(adBean.id); //广告请求id
                        adData.setAdId(adID); //请求的广告位id
                        adData.setBidid(adBean.bidid); //竞价id
                        // Every field comes from the first bid of the first seat bid, and the
                        // click URL comes from that bid's first clickthrough entry.
                        adData.setImpid(adBean.seatbid.get(0).bids.get(0).impid); //广告展现id，用于展现汇报
                        adData.setPrice(adBean.seatbid.get(0).bids.get(0).price); //广告价格
                        adData.setAdheight(adBean.seatbid.get(0).bids.get(0).h); //广告素材的宽和高
                        adData.setAdwidth(adBean.seatbid.get(0).bids.get(0).w);
                        adData.setClick_url(adBean.seatbid.get(0).bids.get(0).clickthrough.get(0)); //广告点击跳转链接
                        adData.setCrid(adBean.seatbid.get(0).bids.get(0).crid); //原生广告素材ID
                        // trid is filled from the same crid field as setCrid.
                        adData.setTrid(adBean.seatbid.get(0).bids.get(0).crid); //原生模板ID
                        // Types 1 and 2 map to AdData type 1 with the banner's curl. Any other
                        // type maps to 2 and reads the title from asset 0 and the content from
                        // asset 1.
                        if (type == 1 || type == 2) {
                            adData.setType(1);
                            //图片广告
                            adData.setRes_url(adBean.seatbid.get(0).bids.get(0).banner.curl); //广告物料地址
                            gartelinADInterface.onADSuccess(adData);
                        } else {
                            adData.setType(2);
                            //原生信息流
                            adData.setTexttitle(adBean.seatbid.get(0).bids.get(0).nativeX.assets.get(0).text.value);
                            adData.setTextcontent(adBean.seatbid.get(0).bids.get(0).nativeX.assets.get(1).text.value);
                            gartelinADInterface.onADSuccess(adData);
                        }
                    }
                }

                @Override
                public void onLoadDataFailure(String error) {
                    HaokanaADLog.d("onADFailure");
                    if (gartelinADInterface != null) {
                        gartelinADInterface.onADError(error);
                    }

                }

            });

        } catch (Exception e) {
            // Covers exceptions thrown while starting the request. The listener gets the exception
            // message, which may be null.
            if (gartelinADInterface != null) {
                gartelinADInterface.onADError(e.getMessage());
            }
            e.printStackTrace();
        }
    }

    public void setDebug(boolean debug) {
        // Passes the flag to a new Settings instance, and nothing is kept here.
        new Settings().setDebug(debug);
    }

    public String getAdVersion(){
        // Same literal as the sdkversion that AdConfiguration sends.
        return "1.3.1";
    }
}
