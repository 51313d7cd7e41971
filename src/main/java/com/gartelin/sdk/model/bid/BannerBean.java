/*
 * Image slot size w by h; responses also fill curl with creative addresses.
 */
package com.gartelin.sdk.model.bid;

import java.io.Serializable;
import java.util.List;

/**
 * 图片广告位：请求里带宽高，响应里另带素材地址 curl
 */
public class BannerBean implements Serializable {
    public int w;
    public int h;
    public List<String> curl;
}
