package com.zenrimex.cyvabex.banner;

import com.google.gson.JsonObject;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The banner server: one POST with the JSON body that BannerAPIImpl builds.
 */
interface BannerAPI {

    @POST("banner")
    Observable<BannerResponse> getBanner(@Body JsonObject body);
}
