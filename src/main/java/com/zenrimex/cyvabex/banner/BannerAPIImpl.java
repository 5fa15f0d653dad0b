package com.zenrimex.cyvabex.banner;

import c.ab;
import c.t;
import c.w;
import c.z;

import com.google.a.l;

import java.io.IOException;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Creates the Retrofit-backed API once per instance and builds the JSON body for each banner
 * request.
 */
public class BannerAPIImpl {

    private BannerAPI bannerAPI;

    public BannerAPIImpl() {
        bannerAPI = createBannerAPI();
    }

    /**
     * The body always holds four string fields, with "platform" fixed to "android"; the other
     * three come straight from the arguments.
     */
    public io.a.n<BannerResponse> getBanner(String id, String cc, String locale) {
        l jsonObject = new l();
        jsonObject.a("id", id);
        jsonObject.a("platform", "android");
        jsonObject.a("cc", cc);
        jsonObject.a("locale", locale);
        return bannerAPI.getBanner(jsonObject);
    }

    /**
     * Every request passes through one interceptor; responses are parsed by Gson and returned as
     * RxJava 2 streams.
     */
    private BannerAPI createBannerAPI() {
        w.a_2 builder = new  w.a_2();
        builder.a(new t() {
            @Override
            public ab intercept(t.a_2 chain) throws IOException {
                z request = chain.a();
                z build = request.c().a(request.a(), request.b()).a();
                return chain.a(build);
            }
        });

        return new Retrofit.Builder()
                .baseUrl("https://api.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(builder.a())
                .build()
                .create(BannerAPI.class);
    }
}
