package com.zenrimex.cyvabex.banner;

import android.content.Context;
import android.text.TextUtils;

import com.cyvabex.cloud.lemon.MtcProfDb;
import com.cyvabex.cloud.lemon.MtcUeDb;
import com.cyvabex.ui.LanguageUtils;

import io.a.b.b_2;
import io.a.g.c_2;

/**
 * Process-wide singleton that keeps only the application context, so no activity is retained.
 */
public class BannerLoader{

    private final BannerAPIImpl bannerAPI;

    private final Context context;

    private static BannerLoader sInstance;

    /**
     * Created lazily on the first call; contexts passed on later calls are ignored.
     */
    public static BannerLoader getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new BannerLoader(context.getApplicationContext());
        }
        return sInstance;
    }

    private BannerLoader(Context context) {
        this.context = context.getApplicationContext();
        this.bannerAPI = new BannerAPIImpl();
    }

    /**
     * subscribeWith returns the subscriber it was given, so the returned handle is that same
     * subscriber.
     */
    public b_2 load(c_2<BannerResponse> subscriber) {
        String userName = MtcUeDb.Mtc_UeDbGetUserName();
        if (TextUtils.isEmpty(userName)) {
            userName = MtcUeDb.Mtc_UeDbGetUserName();
        }
        return bannerAPI.getBanner(userName,
                MtcProfDb.Mtc_ProfDbGetCountryCode(),
                LanguageUtils.getLocale(context).getLanguage())
                .subscribeOn(io.a.i.a_2.b())
                .observeOn(io.a.a.b.a_2.a())
                .subscribeWith(subscriber);
    }
}
