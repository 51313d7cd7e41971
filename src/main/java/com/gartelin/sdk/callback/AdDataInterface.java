/*
 * Receives an ad request's outcome; AdHttpMethods.getAdData calls onResponse only for a Code-0
 * body and onFailure with a message otherwise.
 */
package com.gartelin.sdk.callback;

import com.gartelin.sdk.model.bid.response.AdResponseModel;

public interface AdDataInterface {
    void onResponse(AdResponseModel adBean);

    void onFailure(String msg);
}
