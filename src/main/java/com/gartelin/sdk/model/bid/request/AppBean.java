/*
 * App section of the bid request: bundle, name and content verticals.
 */
package com.gartelin.sdk.model.bid.request;

public class AppBean {
    public String bundle;
    public String name;
    public ContentBean content;
}
