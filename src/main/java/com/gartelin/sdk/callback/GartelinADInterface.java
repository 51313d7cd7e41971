/*
 * Final callback of a developer's ad load: AdData on success, a message on error or when no ad is
 * available.
 */
package com.gartelin.sdk.callback;

import com.gartelin.sdk.model.AdData;

public interface GartelinADInterface {
    /**
     * 开发者所加载的广告流程成功
     */
    void onADSuccess(AdData adData);

    /**
     * 开发者所加载的广告流程失败或没有可用的广告，msg为失败信息
     */
    void onADError(String msg);
}
