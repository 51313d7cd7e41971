/*
 * Three no-argument callbacks, for an ad turning invalid, loading, or failing to load.
 */
package com.gartelin.sdk.callback;

public interface EffectiveAdListener {
    void onAdInvalid();

    void onLoadSuccess();

    void onLoadFailure();

}
