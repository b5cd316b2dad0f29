package com.brarario.batterysaver.AD;

import retrofit2.Call;
import retrofit2.http.GET;

/** The ad and cross-promotion configuration endpoint, relative to APIClient's base URL. */
public interface APIInterface {
    @GET("ad_config.json")
    Call<SdkMainModel> doGetListResources();
}
