/*
 * Bid response as parsed, plus two values the SDK sets itself: the ad type requested and the
 * lock-screen webview flag. GarteLinReport reads only the first bid of the first seatbid.
 */
package com.gartelin.sdk.model.bid.response;

import com.gartelin.sdk.model.bid.BannerBean;
import com.gartelin.sdk.model.bid.NativeBean;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 竞价响应，Code 为 0 时有广告；整体缓存在 ACache 中
 */
public class AdResponseModel implements Serializable {
    public String id;
    public String bidid;
    public int Code;
    public List<SeatbidBean> seatbid;
    //请求时的广告类型，点击时传给 WebViewActivity
    private int currentAdType;
    //为 1 时 webview 在锁屏上显示
    private int showAdLockedWebview;

    public int getCurrentAdType() {
        return currentAdType;
    }

    public void setCurrentAdType(int currentAdType) {
        this.currentAdType = currentAdType;
    }

    public int getShowAdLockedWebview() {
        return showAdLockedWebview;
    }

    public void setShowAdLockedWebview(int showAdLockedWebview) {
        this.showAdLockedWebview = showAdLockedWebview;
    }

    /**
     * A group of bids; GarteLinReport reads only index 0.
     */
    public static class SeatbidBean implements Serializable {
        public List<BidBean> bids;
    }

    public static class BidBean implements Serializable {
        public String impid;
        public double price;
        public int w;
        public int h;
        /**
         * ClickAD opens the first entry as the landing page.
         */
        public List<String> clickthrough;
        public String crid;
        public BannerBean banner;
        @SerializedName("native")
        public NativeBean nativeX;
        //展现和点击上报地址，含 __IP__、__APP__ 宏
        public List<String> imptrackers;
        /**
         * ClickAD requests every entry on each click, without waiting for replies.
         */
        public List<String> clicktrackers;
    }
}
