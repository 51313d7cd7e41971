/*
 * Owns the single Retrofit client for the ad server and wraps two of its calls. getAdData turns an
 * AdConfiguration into a bid request and reports either a usable response or a failure message to
 * an AdDataInterface, and uploadShowData sends an exposure report URL once its macro is filled.
 * The instance is created on the first getInstance call and then shared, so the OkHttp client, the
 * converter and ADService are each built once.
 */
package com.gartelin.sdk.http;

import android.content.Context;

import com.gartelin.sdk.AdConfiguration;
import com.gartelin.sdk.callback.AdDataInterface;
import com.gartelin.sdk.callback.ReportSuccessListener;
import com.gartelin.sdk.entity.UpLoadInfo;
import com.gartelin.sdk.model.bid.request.TotalBean;
import com.gartelin.sdk.model.bid.response.AdResponseModel;
import com.gartelin.sdk.service.ADService;
import com.gartelin.sdk.utils.BuildConfig;
import com.gartelin.sdk.utils.CommonUtil;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AdHttpMethods {

    /**
     * Connect timeout in seconds; it is the only timeout this client sets, so read and write keep
     * OkHttp's defaults.
     */
    private static final int DEFAULT_TIMEOUT = 5;
    /**
     * Read once at class load from the gartelin.base_url system property, falling back to the
     * built-in host; Retrofit requires a base URL that ends in '/', which the default has.
     */
    public final static String BASE_URL = System.getProperty("gartelin.base_url", "https://api.adserver.example/");
    /**
     * Path appended to BASE_URL to form the absolute bid address passed to bidRequest.
     */
    public final static String BIDREQUEST = "bidRequest/hk";
    public final static String URL_HOST_2 = "http://adserver.example";

    private Retrofit retrofit;
    private ADService mADService;

    private AdHttpMethods() {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        builder.connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS);// 设置超时
        if (BuildConfig.DEBUG) {    //正式打包没有
            HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);//显示日志
            builder.addInterceptor(httpLoggingInterceptor);
        }



        // Gson converts the request and response bodies of every ADService call.
        retrofit = new Retrofit.Builder()
                .client(builder.build())
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        mADService = retrofit.create(ADService.class);

    }

    /**
     * Holder idiom: the JVM initializes this class, and so builds the client, only on the first
     * getInstance call, and only once even when calls run at the same time.
     */
    private static class SingletonHolder {
        private static final AdHttpMethods INSTANCE = new AdHttpMethods();
    }

    public static AdHttpMethods getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Exposes the shared ADService for calls beyond the two wrapped here.
     */
    public ADService getRetrofitService() {
        return mADService;
    }

    /**
     * 获取广告数据
     */
    public void getAdData(AdConfiguration adConfiguration, final AdDataInterface adDataInterface) {

        // Any exception while building or enqueueing the request goes straight to onFailure with
        // its message.
        try {
            TotalBean mTotalBean = adConfiguration.getAdRequestModel();
            // The user agent and the absolute bid URL are passed on each call; the call runs
            // asynchronously, and one of the two callbacks below follows later.
            Call<AdResponseModel> mCall = mADService.bidRequest(CommonUtil.USERAGENT, BASE_URL + BIDREQUEST, mTotalBean);
            mCall.enqueue(new Callback<AdResponseModel>() {
                @Override
                public void onResponse(Call<AdResponseModel> call, Response<AdResponseModel> response) {
                    AdResponseModel responseBody = response.body();
                    // Only a parsed body with Code 0 counts as an ad; an empty body, a non-2xx
                    // status (Retrofit gives a null body then) or any other code becomes "No ads".
                    if (responseBody != null && responseBody.Code == 0) {
                        adDataInterface.onResponse(responseBody);
                    } else {
                        adDataInterface.onFailure("No ads");
                    }

                }

                @Override
                public void onFailure(Call<AdResponseModel> call, Throwable t) {
                    // Network and conversion errors arrive here, and the message passed on may be
                    // null.
                    adDataInterface.onFailure(t.getMessage());
                }
            });

        } catch (Exception e) {
            adDataInterface.onFailure(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 上传展示曝光数据
     */
    public void uploadShowData(Context context, String url, final ReportSuccessListener reportSuccessListener) {
        // UpLoadInfo fills the URL's __APP__ macro before the report is sent with the user agent.
        Call<Object> mCall = mADService.uploadShowData(CommonUtil.USERAGENT, UpLoadInfo.getUploadUrl(context, url));
        mCall.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                // Any HTTP response, even an error status, counts as success; the listener is
                // optional and may be null.
                if (reportSuccessListener != null) {
                    reportSuccessListener.onSuccess();
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                if (reportSuccessListener != null) {
                    reportSuccessListener.onFailure();
                }
            }
        });
    }


}
