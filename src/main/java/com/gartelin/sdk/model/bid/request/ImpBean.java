/*
 * One requested ad slot: ids, floor price, placement, view type and banner or native size.
 */
package com.gartelin.sdk.model.bid.request;

import com.gartelin.sdk.model.bid.BannerBean;
import com.gartelin.sdk.model.bid.NativeBean;
import com.google.gson.annotations.SerializedName;

/**
 * 请求的广告位
 */
public class ImpBean {
    public String id;
    public String tagid;
    public double bidfloor;
    public int adlocation;
    public int adviewtype;
    public BannerBean banner;
    /**
     * Keyed native in JSON; Java forbids that field name.
     */
    @SerializedName("native")
    public NativeBean nativeX;
}
