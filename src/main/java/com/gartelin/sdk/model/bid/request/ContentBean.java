/*
 * Content category of the app, as first and second level verticals.
 */
package com.gartelin.sdk.model.bid.request;

public class ContentBean {
    public String verticalfirst;
    public String verticalsecond;
}
