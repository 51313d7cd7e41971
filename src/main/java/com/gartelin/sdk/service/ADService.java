package com.gartelin.sdk.service;

import com.gartelin.sdk.model.bid.request.TotalBean;
import com.gartelin.sdk.model.bid.response.AdResponseModel;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * 广告服务接口
 */
public interface ADService {
    //竞价请求
    @POST
    Call<AdResponseModel> bidRequest(@Header("User-Agent") String ua, @Url String url, @Body TotalBean totalBean);

    //展现、点击上报
    @GET
    Call<Object> uploadShowData(@Header("User-Agent") String ua, @Url String url);
}
