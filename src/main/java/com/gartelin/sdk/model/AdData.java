/*
 * Plain holder for one ad as handed to the app: request, slot, bid and impression ids, price,
 * creative size, click link, creative and template ids, a type code, creative addresses, and a
 * text title and body. Every setter stores its argument unchanged and every getter returns it.
 * There are no checks and no defaults beyond Java's zero and null.
 */
package com.gartelin.sdk.model;

import java.util.List;

/**
 * 开发者拿到的广告数据
 */
public class AdData {
    //广告请求id
    private String bidreqeustid;
    //请求的广告位id
    private String adId;
    //竞价id
    private String bidid;
    //广告展现id
    private String impid;
    //广告价格
    private double price;
    //广告素材高
    private int adheight;
    //广告素材宽
    private int adwidth;
    //广告点击跳转链接
    private String click_url;
    //原生广告素材ID
    private String crid;
    //原生模板ID
    private String trid;
    //1 图片广告，2 原生信息流
    private int type;
    //广告物料地址
    private List<String> res_url;
    //原生广告标题
    private String texttitle;
    //原生广告内容
    private String textcontent;

    public String getBidreqeustid() {
        return bidreqeustid;
    }

    public void setBidreqeustid(String bidreqeustid) {
        this.bidreqeustid = bidreqeustid;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getBidid() {
        return bidid;
    }

    public void setBidid(String bidid) {
        this.bidid = bidid;
    }

    public String getImpid() {
        return impid;
    }

    public void setImpid(String impid) {
        this.impid = impid;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getAdheight() {
        return adheight;
    }

    public void setAdheight(int adheight) {
        this.adheight = adheight;
    }

    public int getAdwidth() {
        return adwidth;
    }

    public void setAdwidth(int adwidth) {
        this.adwidth = adwidth;
    }

    public String getClick_url() {
        return click_url;
    }

    public void setClick_url(String click_url) {
        this.click_url = click_url;
    }

    public String getCrid() {
        return crid;
    }

    public void setCrid(String crid) {
        this.crid = crid;
    }

    public String getTrid() {
        return trid;
    }

    public void setTrid(String trid) {
        this.trid = trid;
    }

    /**
     * Per the field note, 1 means image and 2 native feed, but the setter accepts any int.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Returns the stored list itself, so changes made by a caller show up in this object.
     */
    public List<String> getRes_url() {
        return res_url;
    }

    /**
     * Keeps the caller's list reference rather than a copy.
     */
    public void setRes_url(List<String> res_url) {
        this.res_url = res_url;
    }

    public String getTexttitle() {
        return texttitle;
    }

    public void setTexttitle(String texttitle) {
        this.texttitle = texttitle;
    }

    /**
     * Null until set; string concatenation, as in ExampleActivity's log line, prints it as "null".
     */
    public String getTextcontent() {
        return textcontent;
    }

    public void setTextcontent(String textcontent) {
        this.textcontent = textcontent;
    }
}
