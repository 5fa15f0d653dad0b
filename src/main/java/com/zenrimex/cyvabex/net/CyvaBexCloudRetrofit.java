package com.zenrimex.cyvabex.net;

import c.w;
import c.z;

import com.zenrimex.cyvabex.JApplication;
import com.cyvabex.ui.ActionBarUtils;

import io.a.i.a_2;

import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

class CyvaBexCloudRetrofit {

    private final CyvaBexCloudApis apis;

    CyvaBexCloudRetrofit() {
        w.a_2 okBuilder = new w.a_2();
        // 给每个请求加上带渠道名的 User-Agent
        okBuilder.a(chain -> {
            z original = chain.a();
            z request = original.c()
                    .a("User-Agent", "VoiceChat android " + ActionBarUtils.getMetaData(JApplication.instance, "UMENG_CHANNEL"))
                    .a(original.a(), original.b())
                    .a();

            return chain.a(request);
        });
        okBuilder.a(12, TimeUnit.SECONDS);
        w client = okBuilder.a();
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        // Retrofit rejects a base URL that does not end in '/'.
        retrofitBuilder.baseUrl("https://www.voicechat.example/");
        retrofitBuilder.client(client);
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create());
        // Observables returned by the APIs subscribe on the scheduler from a_2.b() unless the
        // caller picks another.
        retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(a_2.b()));
        // Built once per object. CyvaBexCloudFactory keeps a single shared one.
        apis = retrofitBuilder.build().create(CyvaBexCloudApis.class);
    }

    CyvaBexCloudApis getCyvaBexCloudApis() {
        return apis;
    }
}
