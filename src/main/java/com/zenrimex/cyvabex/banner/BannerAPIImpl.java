/*
 * Builds a Retrofit client for the banner service and turns a banner lookup into a JSON request
 * body. The constructor creates the client once and reads the server address from default
 * preferences at that moment, so a changed setting only applies to a new instance. getBanner fills
 * a JSON object with the user id, a fixed platform value, the country code and the locale, and
 * returns the Observable that the Retrofit-backed BannerAPI produces for it.
 */
package com.zenrimex.cyvabex.banner;

import android.preference.PreferenceManager;

import okhttp3.Response;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import com.google.gson.JsonObject;
import com.zenrimex.cyvabex.JApplication;

import java.io.IOException;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class BannerAPIImpl {

    // The setting (default preferences) that holds the banner server's address, read when the instance is made.
    static final String PREF_BASE_URL = "prefBannerBaseUrl";

    /**
     * Created in the constructor and reused for every request.
     */
    private BannerAPI bannerAPI;

    public BannerAPIImpl() {
        bannerAPI = createBannerAPI();
    }

    /**
     * The returned Observable is cold. With the RxJava2 call adapter, the request is sent only
     * when something subscribes, and it runs on the subscribing thread.
     */
    public io.reactivex.Observable<BannerResponse> getBanner(String id, String cc, String locale) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("id", id);
        jsonObject.addProperty("platform", "android");
        jsonObject.addProperty("cc", cc);
        jsonObject.addProperty("locale", locale);
        return bannerAPI.getBanner(jsonObject);
    }

    private BannerAPI createBannerAPI() {
        OkHttpClient.Builder builder = new  OkHttpClient.Builder();
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request request = chain.request();
                Request build = request.newBuilder().method(request.method(), request.body()).build();
                return chain.proceed(build);
            }
        });

        // If the stored address is not a valid URL or has no trailing slash, Retrofit's builder
        // throws and the constructor fails. When the setting is missing, the built-in default
        // address is used.
        return new Retrofit.Builder()
                .baseUrl(PreferenceManager.getDefaultSharedPreferences(JApplication.instance).getString(PREF_BASE_URL, "https://api.example/"))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(builder.build())
                .build()
                .create(BannerAPI.class);
    }
}
