/*
 * Declares the one Retrofit call to the boomerang web service: a form-encoded POST whose reply is
 * parsed into a WebCall and delivered through a Flowable.
 */
package com.zenrimex.cyvabex.net;

import com.zenrimex.cyvabex.db.WebCall;

import io.reactivex.Flowable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The web service behind boomerang links. An id of -1 creates a new boomerang.
 */
interface CyvaBexCloudApis {

    @FormUrlEncoded
    @POST("boomerang")
    Flowable<WebCall> createOrEditBoomerang(@Field("userName") String userName, @Field("userId") String userId,
                                            @Field("phoneNumber") String phoneNumber, @Field("uid") String uid,
                                            @Field("version") int version, @Field("appPackageName") String appPackageName,
                                            @Field("boomerangType") String boomerangType, @Field("id") long id,
                                            @Field("countryCode") String countryCode, @Field("boomerangData") String boomerangData);
}
