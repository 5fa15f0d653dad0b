/*
 * Fetches the current banner through BannerLoader and stores its image URL, event URL and end time
 * in default preferences. It shows the image in a given layout only while the banner has not
 * expired and has not been tapped. Every stored value is keyed by a fixed prefix plus the current
 * user's uid, so each account on the device keeps its own banner state. load() adds each request's
 * Disposable to a shared CompositeDisposable, and clearDisposables() empties it so callbacks stop
 * reaching views that are going away.
 */
package com.zenrimex.cyvabex.banner;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenrimex.cyvabex.analytics.Analytics;
import com.zenrimex.cyvabex.call2.UmengAnalytics;
import com.zenrimex.cyvabex.transform.FitScreenWidthTransformation;
import com.cyvabex.cloud.lemon.MtcUeDb;
import com.cyvabex.ui.DebugLog;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;

public class BannerManager {

    /**
     * Prefixes for preference keys; the current uid is appended at each read and write.
     */
    private static final String KEY_IMG_URL_FORMAT = "key_img_url_";
    private static final String KEY_EVENT_URL_FORMAT = "key_event_url_";
    private static final String KEY_END_TIME_FORMAT = "key_end_time_";
    private static final String KEY_IS_AD_FORMAT = "key_is_ad_";
    private static final String KEY_HAS_CLICKED_FORMAT = "key_has_clicked_";
    private static final String KEY_NEED_SHOW_FORMAT = "key_need_show_";

    private static BannerManager sInstance;

    /**
     * Created lazily and shared. Apart from the disposables, all banner state lives in preferences
     * rather than in fields.
     */
    public static BannerManager getInstance() {
        if (sInstance == null) {
            sInstance = new BannerManager();
        }
        return sInstance;
    }
    private CompositeDisposable mDisposables = new CompositeDisposable();

    public void load(Context context, final ViewGroup layout, final ImageView bannerImg) {
        // The context passed here reaches BannerLoader only when BannerLoader is first created.
        // The observer below keeps using this context for preferences and image loading.
        mDisposables.add(BannerLoader.getInstance(context).load(new DisposableObserver<BannerResponse>() {
            @Override
            public void onNext(BannerResponse banner) {
                // a new banner has not been tapped yet
                if (!TextUtils.equals(banner.imgUrl, getImgUrl(context))) {
                    setHasClicked(context, false);
                }
                // The comparison above has to read the old URL before this overwrite, or the
                // clicked flag would never reset. apply() updates the in-memory preferences at
                // once, so the checks below already see the new values.
                setImgUrl(context, banner.imgUrl);
                setEventUrl(context, banner.eventUrl);
                setEndTime(context, banner.endTime);
                // All three conditions must hold. For example, with endTime 2000 and the clock at
                // 1999 seconds, the banner shows unless it was tapped. An empty URL, or a stored
                // end time of 0, keeps it hidden.
                if (!TextUtils.isEmpty(banner.imgUrl) && !isBannerExpire(context) && !hasClicked(context)) {
                    showBanner(context, layout, bannerImg, banner.imgUrl);
                }
            }

            @Override
            public void onError(Throwable e) {
                // Failures are only logged; the layout's visibility is left unchanged.
                log("load: " + e);
            }

            @Override
            public void onComplete() {
            }
        }));
    }

    /**
     * clear() also disposes each pending request, so its observer receives no further callbacks.
     */
    public void clearDisposables() {
        // drops the pending disposables while keeping the container usable
        mDisposables.clear();
    }

    private static void log(String msg) {
        DebugLog.info("BannerManager", msg);
    }

    private void showBanner(final Context context, final ViewGroup layout, ImageView bannerImg, String imgUrl) {
        // The layout becomes visible only after the image has loaded, and is hidden if loading
        // fails, so an empty banner frame never appears.
        Picasso.with(context).load(imgUrl).transform(new FitScreenWidthTransformation()).into(bannerImg, new Callback() {
            @Override
            public void onSuccess() {
                Analytics.refresh();
                // Logs a "bannerShow" event each time an image is actually displayed, not each
                // time a banner is fetched.
                UmengAnalytics.onEvent(context, "bannerShow", (String) null);
                layout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError() {
                layout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Compares in whole seconds against the stored end time. The banner counts as expired from the
     * moment the two are equal.
     */
    private boolean isBannerExpire(Context context) {
        long currentTime = System.currentTimeMillis() / 1000;
        return currentTime >= getEndTime(context);
    }
    
    public void setImgUrl(Context context, String value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(KEY_IMG_URL_FORMAT + MtcUeDb.Mtc_UeDbGetUid(), value).apply();
    }

    public String getImgUrl(Context context) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        return preference.getString(KEY_IMG_URL_FORMAT + MtcUeDb.Mtc_UeDbGetUid(), "");
    }

    public void setEventUrl(Context context, String value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(KEY_EVENT_URL_FORMAT + MtcUeDb.Mtc_UeDbGetUid(), value).apply();
    }

    public String getEventUrl(Context context) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        return preference.getString(KEY_EVENT_URL_FORMAT + MtcUeDb.Mtc_UeDbGetUid(), "");
    }

    public void setEndTime(Context context, long value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong(KEY_END_TIME_FORMAT + MtcUeDb.Mtc_UeDbGetUid(), value).apply();
    }

    public long getEndTime(Context context) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        // The default of 0 makes a missing end time count as expired.
        return preference.getLong(KEY_END_TIME_FORMAT + MtcUeDb.Mtc_UeDbGetUid(), 0L);
    }

    public void setIsAD(Context context, boolean value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(KEY_IS_AD_FORMAT + MtcUeDb.Mtc_UeDbGetUid(), value).apply();
    }

    public boolean isAd(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(KEY_IS_AD_FORMAT + MtcUeDb.Mtc_UeDbGetUid(), false);
    }

    public void setNeedShow(Context context, boolean value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(KEY_NEED_SHOW_FORMAT + MtcUeDb.Mtc_UeDbGetUid(), value).apply();
    }

    public boolean getNeedShow(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(KEY_NEED_SHOW_FORMAT + MtcUeDb.Mtc_UeDbGetUid(), false);
    }

    /**
     * load() resets this to false whenever it receives a different image URL.
     */
    public void setHasClicked(Context context, boolean value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(KEY_HAS_CLICKED_FORMAT + MtcUeDb.Mtc_UeDbGetUid(), value).apply();
    }

    public boolean hasClicked(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(KEY_HAS_CLICKED_FORMAT + MtcUeDb.Mtc_UeDbGetUid(), false);
    }
}
