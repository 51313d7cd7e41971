/*
 * Single no-argument callback, onAdClick, for reporting an ad click.
 */
package com.gartelin.sdk.callback;

public interface AdClickListener {
    void onAdClick();

}
