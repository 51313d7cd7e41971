/*
 * Device section of the bid request: address, hardware, OS, screen size, connection type,
 * identifiers, carrier and user agent; nothing is checked.
 */
package com.gartelin.sdk.model.bid.request;

public class DeviceBean {
    public String ip;
    public int devicetype;
    public String model;
    public String make;
    public String os;
    public String osv;
    public int h;
    public int w;
    public int connectiontype;
    public String aidplain;
    public String imeimd5;
    public int carrier;
    public String macplain;
    public String ua;
}
