/*
 * Builds the bid request body, a TotalBean, for one ad slot from values set on a Builder. build
 * takes the context, slot id and device id. The private constructor copies the builder's fields
 * and then assembles the request at once, so the request is fixed when build returns. It holds a
 * single impression whose size comes from setADSize, or from the device screen for any side left
 * at zero.
 */
package com.gartelin.sdk;

import android.content.Context;

import com.gartelin.sdk.entity.AppInfo;
import com.gartelin.sdk.entity.DeviceInfo;
import com.gartelin.sdk.entity.UserInfo;
import com.gartelin.sdk.model.bid.BannerBean;
import com.gartelin.sdk.model.bid.NativeBean;
import com.gartelin.sdk.model.bid.request.ImpBean;
import com.gartelin.sdk.model.bid.request.TotalBean;
import com.gartelin.sdk.utils.ParametersUtils;

import java.util.ArrayList;
import java.util.List;

public class AdConfiguration {
    //测试模式

    private boolean istest;
    private int maxlen;
    private Context context;
    //图片的宽和高
    private int width;
    private int height;

    //广告大小
    private int adwidth;
    private int adheight;
    private String type;
    //标签
    private String tags;
    /**
     * Incremented once per instance in getImpBanner, which runs only from the constructor, so
     * every request's impression id is "1".
     */
    private int impid = 0;
    private TotalBean adRequestModel;

    public TotalBean getAdRequestModel() {
        return adRequestModel;
    }

    private static final int DEFAULT_TEXT_SIZE = 60;

    /**
     * Setters return the builder for chaining. Any value not set keeps its Java default, such as a
     * zero ad size or a null type.
     */
    public static class Builder {
        private boolean istest;
        private int maxlen;
        private Context context;
        private int width;
        private int height;
        private String tags;
        private String type;
        private String tagid;
        private int adViewType;
        private int adwidth;
        private int adheight;
        private String did;
        public Builder istest(boolean istest) {
            this.istest = istest;
            return this;
        }
        public Builder maxlen(int maxlen) {
            this.maxlen = maxlen;
            return this;
        }

        public Builder setImgSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }
        public Builder setADSize(int width,int height){
            this.adwidth = width;
            this.adheight = height;
            return this;
        }
        public Builder setType(String type){
            this.type = type;
            return this;
        }
        public Builder setTags(String tags){
            this.tags = tags;
            return this;
        }
        public Builder setAdViewType(int adViewType){
            this.adViewType = adViewType;
            return this;
        }

        /**
         * The three arguments are supplied at each build. Each call makes a new configuration and
         * a new request id from ParametersUtils.
         */
        public AdConfiguration build(Context context,String tagid,String did) {
            this.context = context;
            this.tagid = tagid;
            this.did = did;
            return new AdConfiguration(this);
        }

    }
    private AdConfiguration(Builder builder) {
        this.istest = builder.istest;
        this.maxlen = builder.maxlen;
        this.context = builder.context;
        this.width = builder.width;
        this.height = builder.height;
        this.adwidth = builder.adwidth;
        this.adheight = builder.adheight;
        this.type = builder.type;
        this.tags = builder.tags;
        // Must stay last: getAdRequestModel reads istest, type, tags, adwidth, adheight and
        // context from this instance, and these are only set by the lines above.
        this.adRequestModel = getAdRequestModel(builder.context,builder.tagid,builder.adViewType,builder.did);

    }

    /**
     * site and geo are sent as null. app, device and user come from the info helpers, using the
     * given context, type, tags and device id.
     */
    private TotalBean getAdRequestModel(Context context,String tagid,int adViewType,String did){
        TotalBean requestModel = new TotalBean();
        requestModel.id = ParametersUtils.getId();
        requestModel.istest = istest;
        requestModel.imp = getImpBanner(tagid,adViewType);
        requestModel.site = null;

        requestModel.app = AppInfo.getApp(context,type,tags);
        requestModel.device = DeviceInfo.getDevice(context);
        requestModel.geo = null;
        requestModel.user = UserInfo.getUser(context,did);
        // Keep this equal to the string GartelinADManager.getAdVersion returns.
        requestModel.sdkversion = "1.3.1";
        return requestModel;
    }

    /**
     * 构建广告位请求（banner 或原生）
     */
    private List<ImpBean> getImpBanner(String tagid,int adViewType){
        impid=impid+1;
        List<ImpBean> ibs = new ArrayList<>();
        ImpBean ib = new ImpBean();
        ib.id = String.valueOf(impid);
        ib.tagid = tagid;
        ib.bidfloor = 0;
        ib.adlocation = 2;
        ib.adviewtype = adViewType;
        // adViewType 5 adds a banner size and 10 adds a native size. Any other value sends the
        // impression with neither.
        if(adViewType ==5){
            ib.banner = getBannerBean();
        }else if(adViewType ==10){
            ib.nativeX = getNativeBean();
        }
        ibs.add(ib);
        return ibs;
    }

    private BannerBean getBannerBean(){
        BannerBean bb = new BannerBean();
        // A zero ad height or width falls back to the device's own, so setADSize(0, 250) keeps
        // height 250 and uses the screen width.
        bb.h = adheight == 0 ? DeviceInfo.getDeviceHeight(context) :  adheight;
        bb.w = adwidth == 0 ? DeviceInfo.getDeviceWidth(context) : adwidth;
        return bb;
    }

    private NativeBean getNativeBean(){
        NativeBean nb = new NativeBean();
        nb.h = adheight == 0 ? DeviceInfo.getDeviceHeight(context) :  adheight;
        nb.w = adwidth == 0 ? DeviceInfo.getDeviceWidth(context) : adwidth;
        return nb;
    }
}
