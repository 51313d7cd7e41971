/*
 * Report outcome callback: success with no data, failure with a message.
 */
package com.gartelin.sdk.callback;

public interface ReportListener {
    void onReportSuccess();

    void onReportFailure(String msg);

}
