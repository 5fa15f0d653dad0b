/*
 * Collects the current user's name, country code and UI language, asks BannerAPIImpl for a banner,
 * and delivers the result to a caller-supplied observer on the main thread. One shared instance
 * holds the application context and a single API client.
 */
package com.zenrimex.cyvabex.banner;

import android.content.Context;
import android.text.TextUtils;

import com.cyvabex.cloud.lemon.MtcProfDb;
import com.cyvabex.cloud.lemon.MtcUeDb;
import com.cyvabex.ui.LanguageUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;

public class BannerLoader{

    private final BannerAPIImpl bannerAPI;

    private final Context context;

    private static BannerLoader sInstance;

    /**
     * The context from the first call creates the instance. Only its application context is kept,
     * so no activity is held.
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

    public Disposable load(DisposableObserver<BannerResponse> subscriber) {
        String userName = MtcUeDb.Mtc_UeDbGetUserName();
        if (TextUtils.isEmpty(userName)) {
            userName = MtcUeDb.Mtc_UeDbGetUserName();
        }
        // The network call runs on the io scheduler and results return on the main thread, so the
        // observer may touch views. subscribeWith returns the same observer, which the caller
        // keeps as the Disposable.
        return bannerAPI.getBanner(userName,
                MtcProfDb.Mtc_ProfDbGetCountryCode(),
                LanguageUtils.getLocale(context).getLanguage())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(subscriber);
    }
}
