/*
 * Report outcome with no details; AdHttpMethods.uploadShowData calls onSuccess on any HTTP
 * response and onFailure otherwise.
 */
package com.gartelin.sdk.callback;

public interface ReportSuccessListener {
    void onSuccess();
    void onFailure();

}
