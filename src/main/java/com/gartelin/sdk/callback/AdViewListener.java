/*
 * Success-or-failure callback for an ad view, carrying the ad model only on success.
 */
package com.gartelin.sdk.callback;

import com.gartelin.sdk.model.bid.response.AdResponseModel;

public interface AdViewListener {
    void onAdViewSuccess(AdResponseModel adBean);

    void onAdViewFailure();

}
