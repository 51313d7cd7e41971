/*
 * Native slot size w by h; responses add assets, title first, body second.
 */
package com.gartelin.sdk.model.bid;

import java.io.Serializable;
import java.util.List;

/**
 * 原生广告位：请求里带宽高，响应里另带素材 assets（0 为标题，1 为内容）
 */
public class NativeBean implements Serializable {
    public int w;
    public int h;
    public List<AssetBean> assets;
}
