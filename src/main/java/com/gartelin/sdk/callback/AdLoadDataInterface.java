/*
 * Outcome of GetAdBase.getData: the checked ad model, or a message once a request, validation or
 * image download fails.
 */
package com.gartelin.sdk.callback;

import com.gartelin.sdk.model.bid.response.AdResponseModel;

public interface AdLoadDataInterface {
    void onLoadDataResponse(AdResponseModel adBean);

    void onLoadDataFailure(String msg);
}
