package com.zenrimex.cyvabex.net;

import android.preference.PreferenceManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import com.zenrimex.cyvabex.JApplication;
import com.cyvabex.ui.ActionBarUtils;

import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

class CyvaBexCloudRetrofit {

    // The setting (default preferences) that holds the web service's address, read when the instance is made.
    static final String PREF_BASE_URL = "prefBoomerangBaseUrl";

    private final CyvaBexCloudApis apis;

    CyvaBexCloudRetrofit() {
        OkHttpClient.Builder okBuilder = new OkHttpClient.Builder();
        // 给每个请求加上带渠道名的 User-Agent
        okBuilder.addInterceptor(chain -> {
            Request original = chain.request();
            Request request = original.newBuilder()
                    .header("User-Agent", "VoiceChat android " + ActionBarUtils.getMetaData(JApplication.instance, "UMENG_CHANNEL"))
                    .method(original.method(), original.body())
                    .build();

            return chain.proceed(request);
        });
        okBuilder.connectTimeout(12, TimeUnit.SECONDS);
        OkHttpClient client = okBuilder.build();
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        // Retrofit rejects a base URL that does not end in '/'.
        retrofitBuilder.baseUrl(PreferenceManager.getDefaultSharedPreferences(JApplication.instance).getString(PREF_BASE_URL, "https://www.voicechat.example/"));
        retrofitBuilder.client(client);
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create());
        // Observables returned by the APIs subscribe on Schedulers.io() unless the caller picks
        // another.
        retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()));
        // Built once per object. CyvaBexCloudFactory keeps a single shared one.
        apis = retrofitBuilder.build().create(CyvaBexCloudApis.class);
    }

    CyvaBexCloudApis getCyvaBexCloudApis() {
        return apis;
    }
}
