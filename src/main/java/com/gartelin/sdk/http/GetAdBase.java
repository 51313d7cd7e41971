/*
 * Runs the SDK-side ad load for three ad types: it picks the ad size, requests a bid through
 * AdHttpMethods, checks that the first bid has the fields the type needs, and for image types
 * downloads the first creative through Glide before reporting success. Results go to one
 * AdLoadDataInterface, which gets at most one callback per getData call; with a null listener the
 * request still goes out, but nothing is validated or downloaded. The class is a lazily created
 * singleton with no fields of its own.
 */
package com.gartelin.sdk.http;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.gartelin.sdk.AdConfiguration;
import com.gartelin.sdk.callback.AdDataInterface;
import com.gartelin.sdk.callback.AdLoadDataInterface;
import com.gartelin.sdk.model.bid.response.AdResponseModel;
import com.gartelin.sdk.utils.HaokanaADLog;
import com.gartelin.sdk.utils.UserInfoUtil;

import java.io.File;

public class GetAdBase {
    private GetAdBase() {

    }

    private static class SingletonHolder {
        private static final GetAdBase GETADBASE = new GetAdBase();
    }

    public static GetAdBase getInstance() {
        return SingletonHolder.GETADBASE;
    }


    /**
     * Only types 1, 2 and 7 are served; any other type, or an empty adID, fails at once with a
     * message and sends no request.
     */
    public void getData(final Context context, String adID, final int type, int w, int h, final AdLoadDataInterface adLoadDataInterface) {
        if (type == 1 || type == 2 || type == 7) {
            int width;
            int height;
            int mAdViewType = 5;
            // Explicit w and h are used only when both are nonzero; otherwise types 1 and 2 ask
            // for 1080x1920, and type 7 asks for 64x64 with view type 10, so type 7 with w=0 and
            // h=0 requests 64x64 at view type 10.
            if (w != 0 && h != 0) {
                width = w;
                height = h;
            } else {
                switch (type) {
                    case 1:
                        width = 1080;
                        height = 1920;
                        break;
                    case 2:
                        width = 1080;
                        height = 1920;
                        break;
                    case 7:
                        width = 64;
                        height = 64;
                        mAdViewType = 10;
                        break;
                    default:
                        width = 1080;
                        height = 1920;
                        break;
                }
            }
            if (!TextUtils.isEmpty(adID)) {
                // The device id from UserInfoUtil goes into the configuration along with the ad id
                // and the chosen size.
                AdConfiguration mAdConfiguration
                        = new AdConfiguration.Builder()
                        .setADSize(width, height)
                        .setAdViewType(mAdViewType)
                        .build(context, adID, UserInfoUtil.getDid(context));
                AdHttpMethods.getInstance().getAdData(mAdConfiguration, new AdDataInterface() {
                    @Override
                    public void onResponse(AdResponseModel adBean) {
                        if (adBean == null) {
                            return;
                        }
                        // Tags the response with the requested type before it is validated or
                        // handed on.
                        adBean.setCurrentAdType(type);
                        HaokanaADLog.e("获取广告成功");

                        if (adLoadDataInterface != null) {
                            boolean valid = isValidAd(adBean, type);
                            HaokanaADLog.e("验证广告广告结果：" + valid);
                            if (valid) {
                                // Types 1 and 2 report success only after the first creative URL,
                                // seatbid[0].bids[0].banner.curl[0], has been fetched, and
                                // isValidAd has just confirmed that path exists; type 7 needs no
                                // download and is reported at once.
                                if (type == 1 || type == 2) {
                                    HaokanaADLog.e("进行广告图片下载");
                                    new SaveImageTask(context, adLoadDataInterface, adBean).execute(adBean.seatbid.get(0).bids.get(0).banner.curl.get(0));
                                } else {
                                    adLoadDataInterface.onLoadDataResponse(adBean);
                                }
                            } else {
                                adLoadDataInterface.onLoadDataFailure("No ads");
                            }
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        // Request errors, including "No ads" from AdHttpMethods, are passed on
                        // unchanged.
                        if (adLoadDataInterface != null) {
                            adLoadDataInterface.onLoadDataFailure(msg);
                        }
                    }
                });
            } else if (adLoadDataInterface != null) {
                adLoadDataInterface.onLoadDataFailure("The ad ID can not be null");
            }

        } else {
            if (adLoadDataInterface != null) {
                adLoadDataInterface.onLoadDataFailure("No support type");
            }

        }
    }

    /**
     * Task that fetches one image URL through Glide in doInBackground, off the main thread; it
     * keeps the listener and the ad model so onPostExecute can report the outcome.
     */
    public class SaveImageTask extends AsyncTask<String, Void, File> {
        private final Context context;
        private AdLoadDataInterface adLoadDataInterface;
        private AdResponseModel adBean;
        private String url;

        public SaveImageTask(Context context, AdLoadDataInterface adLoadDataInterface, AdResponseModel adBean) {
            this.context = context;
            this.adLoadDataInterface = adLoadDataInterface;
            this.adBean = adBean;
        }


        @Override
        protected File doInBackground(String... params) {
            // Only the first URL passed to execute is used.
            url = params[0];
            try {
                // downloadOnly(...).get() blocks this background thread until Glide holds the
                // original-size image as a File; any exception is caught, and the method then
                // returns null.
                return Glide
                        .with(context)
                        .load(url)
                        .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
            } catch (final Exception ex) {

            }

            return null;
        }

        @Override
        protected void onPostExecute(File result) {
            // A null file means the download failed; the listener gets a failure and never the ad.
            if (result == null) {
                HaokanaADLog.e("广告图片下载失败");
                if (adLoadDataInterface != null) {
                    adLoadDataInterface.onLoadDataFailure("获取广告失败");
                }
                return;
            }
            if (adLoadDataInterface != null) {
                HaokanaADLog.e("广告图片下载成功");
                // Only the ad model is passed on, not the downloaded File.
                adLoadDataInterface.onLoadDataResponse(adBean);
            }

        }


    }


    /**
     * Checks only the first seat bid and its first bid: types 1 and 2 need a banner with at least
     * one creative URL, and any other type needs a native part whose first asset has non-empty
     * text. A first seat bid with an empty bid list fails even when a later seat bid has bids.
     */
    private boolean isValidAd(AdResponseModel adBean, int type) {

        try {
            if (adBean == null) return false;
            if (adBean.seatbid == null || adBean.seatbid.size() <= 0) return false;
            if (adBean.seatbid.get(0).bids == null || adBean.seatbid.get(0).bids.size() <= 0)
                return false;
            if (type == 1 || type == 2) {
                if (adBean.seatbid.get(0).bids.get(0).banner == null) return false;
                if (adBean.seatbid.get(0).bids.get(0).banner.curl == null || adBean.seatbid.get(0).bids.get(0).banner.curl.size() <= 0)
                    return false;
                return true;
            } else {
                if (adBean.seatbid.get(0).bids.get(0).nativeX == null) return false;
                if (adBean.seatbid.get(0).bids.get(0).nativeX.assets == null || adBean.seatbid.get(0).bids.get(0).nativeX.assets.size() <= 0)
                    return false;
                if (adBean.seatbid.get(0).bids.get(0).nativeX.assets.get(0).text == null)
                    return false;
                if (TextUtils.isEmpty(adBean.seatbid.get(0).bids.get(0).nativeX.assets.get(0).text.value))
                    return false;

                return true;
            }
        } catch (Exception e) {
            // Any exception while walking the model makes the ad count as invalid.
            e.printStackTrace();
        }
        return false;
    }



}
