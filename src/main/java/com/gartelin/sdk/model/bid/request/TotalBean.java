/*
 * Whole bid request: id, test flag, slots, app, device, user and SDK version; site and geo are
 * untyped.
 */
package com.gartelin.sdk.model.bid.request;

import java.util.List;

/**
 * 竞价请求体
 */
public class TotalBean {
    public String id;
    public boolean istest;
    public List<ImpBean> imp;
    public Object site;
    public AppBean app;
    public DeviceBean device;
    public Object geo;
    public UserBean user;
    public String sdkversion;
}
