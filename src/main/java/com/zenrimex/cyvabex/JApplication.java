/*
 * Application class that sets up crash reporting, the login and call stack, analytics, image
 * loading and notification channels, then tracks login state, network changes and foreground or
 * background status. onCreate reads the build channel and skips all setup in a process whose name
 * differs from the package. initServices wires the login-dependent services only when
 * LoginManager.init succeeds. LoginManager state callbacks drive onLoginSuccess and onLogout.
 * Activity counts and the enterForeground/scheduleEnterBackground pair adjust how long the client
 * waits before suspending. State is shared through static fields, and instance must be set in
 * onCreate before static helpers read it.
 */
package com.zenrimex.cyvabex;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.view.WindowManager;

import com.crossbowffs.remotepreferences.RemotePreferences;
import com.facebook.accountkit.AccountKit;
import com.zenrimex.conf.jccomponent.multicall.MultiCallManager;
import com.zenrimex.cyvabex.accountsync.SyncManager;
import com.zenrimex.cyvabex.account.ProfileManager;
import com.zenrimex.cyvabex.adconfig.AdConfig;
import com.zenrimex.cyvabex.analytics.Analytics;
import com.zenrimex.cyvabex.analytics.EventBuilder;
import com.zenrimex.cyvabex.base.EmptyHolder;
import com.zenrimex.cyvabex.call2.CountryCodeUtil;
import com.zenrimex.cyvabex.call2.LocalPushHelper;
import com.zenrimex.cyvabex.call2.UmengAnalytics;
import com.zenrimex.cyvabex.call2.VersionChecker;
import com.zenrimex.cyvabex.common.ImageRequestHandler;
import com.zenrimex.cyvabex.data.FlagHolder;
import com.zenrimex.cyvabex.data2.RealmManager;
import com.zenrimex.cyvabex.facebook.FeatureFlags;
import com.zenrimex.cyvabex.facebook.FriendRegistry;
import com.zenrimex.cyvabex.friend.ServerFriendManager;
import com.zenrimex.cyvabex.gesture.Placeholder;
import com.zenrimex.cyvabex.hmspush.HmsPushManager;
import com.zenrimex.cyvabex.im.MessageManager;
import com.zenrimex.cyvabex.notify.NotificationManagerHelper;
import com.zenrimex.cyvabex.params.ParamCollector;
import com.zenrimex.cyvabex.settings.TrafficModeActivity;
import com.zenrimex.cyvabex.state.ShareState;
import com.zenrimex.cyvabex.tax.common.ServerSettings;
import com.zenrimex.cyvabex.userstatus.UserStatusManager;
import com.zenrimex.cyvabex.util.CrashReporter;
import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcCallDb;
import com.cyvabex.cloud.lemon.MtcCli;
import com.cyvabex.cloud.lemon.MtcCliCfg;
import com.cyvabex.cloud.lemon.MtcProf;
import com.cyvabex.cloud.lemon.MtcProfDb;
import com.cyvabex.cloud.lemon.MtcUeDb;
import com.cyvabex.cloud.zmf.Zmf;
import com.cyvabex.ui.ActionBarUtils;
import com.cyvabex.ui.CallDelegate;
import com.cyvabex.ui.DebugLog;
import com.cyvabex.ui.LanguageUtils;
import com.cyvabex.ui.LoginManager;
import com.cyvabex.ui.NotificationChannelHelper;
import com.cyvabex.ui.RingtonePlayer;
import com.cyvabex.ui.SettingObserver;
import com.cyvabex.ui.ThemeManager;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.tencent.bugly.crashreport.CrashReport;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import io.realm.Realm;

public class JApplication extends Application implements LoginManager.StateListener,
        SettingObserver.SettingListener {
    /**
     * Ids compared by the is*Channel helpers; channel keeps CHANNEL_CYVABEX when the APP_CHANNEL
     * metadata matches none of the four names checked in onCreate.
     */
    private static final int CHANNEL_CYVABEX = 0;
    private static final int CHANNEL_JUSTALC = 1;
    private static final int CHANNEL_PRO = 2;
    private static final int CHANNEL_BETA = 3;
    private static final int CHANNEL_KIDS = 4;
    private static int channel = CHANNEL_CYVABEX;
    /**
     * Reported as app_init_count, then incremented; being static, it counts initServices runs
     * within this process only.
     */
    private static int mInitCount = 0;

    /**
     * Starts true, so a login finishing before any activity comes to the foreground takes the
     * background path. enterForeground clears it and enterBackgroundTask sets it again.
     */
    private static boolean mInBackground = true;

    /**
     * Activities started but not yet stopped, maintained by activityLifecycleCallbacks; 0 means
     * none is visible.
     */
    private static int mStartedActivityCount = 0;
    public static JApplication instance;
    public int screenWidth, screenHeight;
    /**
     * Cached AUTO_TIME value, refreshed by onSettingChanged; hasAutoTime treats any positive value
     * as enabled.
     */
    private static int sAutoTimeValue;

    private ServerSettings taxHelper;

    protected EmptyHolder baseHelper;
    protected Placeholder dataHelper;
    protected FeatureFlags profileHelper;
    protected Placeholder syncHelper;

    /**
     * Created on the first call and cached afterwards; the other get*Helper methods follow the
     * same lazy pattern.
     */
    public final ServerSettings getTaxHelper() {
        if (taxHelper == null) {
            taxHelper = new ServerSettings(this);
        }
        return taxHelper;
    }

    public final EmptyHolder getBaseHelper() {
        if (baseHelper == null) {
            baseHelper = new EmptyHolder();
        }
        return baseHelper;
    }

    public final Placeholder getDataHelper() {
        if (dataHelper == null) {
            dataHelper = new Placeholder();
        }
        return dataHelper;
    }

    public final FeatureFlags getProfileHelper() {
        if (profileHelper == null) {
            profileHelper = new FeatureFlags();
        }
        return profileHelper;
    }

    public final Placeholder getSyncHelper() {
        if (syncHelper == null) {
            syncHelper = new Placeholder();
        }
        return syncHelper;
    }

    /**
     * Nothing is cached here; each call delegates to FriendRegistry.getInstance().
     */
    public static FriendRegistry getMtcHelper() {
        return FriendRegistry.getInstance();
    }

    /**
     * Strips one leading plus before storing, so "+86" and "86" both write "86" to the profile and
     * auth country codes. Null or empty input changes nothing.
     */
    public static void setCountryCode(String countryCode) {
        if (!TextUtils.isEmpty(countryCode)) {
            countryCode = countryCode.startsWith("+") ? countryCode.substring(1) : countryCode;
            MtcProfDb.Mtc_ProfDbSetCountryCode(countryCode);
            MtcUeDb.Mtc_UeDbSetAuthCountryCode(countryCode);
        }
    }

    /**
     * 获取当前账号的国家代码
     *
     * 判断依据
     * 1,优先本地缓存
     * 2,语言
     */
    public static String getCountryCode() {
        // 优先本地缓存
        if (!TextUtils.isEmpty(MtcUeDb.Mtc_UeDbGetUserName())) {
            // The stored country code is used only when MtcUeDb has a user name and the stored
            // value is non-empty.
            String previous = MtcProfDb.Mtc_ProfDbGetCountryCode();
            if (!TextUtils.isEmpty(previous)) {
                return previous;
            }
        }

        // Fallback order is profile country, then the app locale's country. The region code is
        // then converted by CountryCodeUtil; for example, a locale country of US goes through
        // getDialCodeByRegion("US").
        String countryCode = ProfileManager.getInstance().getCountry();
        if (TextUtils.isEmpty(countryCode)) {
            Locale locale = LanguageUtils.getLocale(instance);
            countryCode = locale.getCountry();
        }

        return CountryCodeUtil.getDialCodeByRegion(countryCode);
    }

    /**
     * Acts only with a logged-in user and saved credentials. States 15 and 18 start a new login,
     * 16 refreshes, and any other state is left alone.
     */
    public static void handleCallStateChange() {
        if (LoginManager.getLoginedUser() != null && LoginManager.hasSavedCredentials()) {
            switch (LoginManager.getState()) {
                case 15:
                case 18:
                    LoginManager.login(0);
                    break;
                case 16:
                    LoginManager.refresh();
                    break;
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;
        // The channel is resolved before the process check, so it is set even in processes that
        // return early below.
        String channelName = ActionBarUtils.getMetaData(this, "APP_CHANNEL");
        if ("justalc".equals(channelName)) {
            channel = CHANNEL_JUSTALC;
        } else if ("cyvabex_pro".equals(channelName)) {
            channel = CHANNEL_PRO;
        } else if ("justalkbeta".equals(channelName)) {
            channel = CHANNEL_BETA;
        } else if ("CyvaBexKids".equals(channelName)) {
            channel = CHANNEL_KIDS;
        }

        String processName = ActionBarUtils.getProcessName(this);
        String packageName = getPackageName();
        // A process whose name differs from the package reports this and returns, skipping crash
        // reporting, services, Picasso and the screen size.
        if (!TextUtils.equals(processName, packageName)) {
            CrashReporter.reportException("Exception - Process name(" + processName  + ") is not equals package name(" + packageName + ")");
            return;
        }

        // Exactly one of the two is configured: debug builds get StrictMode logging, and other
        // builds get the crash reporter.
        if (DebugLog.enabled) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build());
        } else {
            CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
            strategy.setAppVersion(ActionBarUtils.getVersionName(this));
            strategy.setAppChannel(ActionBarUtils.getMetaData(this, "UMENG_CHANNEL"));
            strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
                @Override
                public Map<String, String> onCrashHandleStart(int crashType,
                                                              String errorType, String errorMessage, String errorStack) {
                    // Each crash writes its stack to a file in the crash directory named
                    // <yyyy_MM_dd_HH_mm_ss>_<versionName>_crash.txt.
                    String currentTime = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.ENGLISH).format(new Date());
                    String path = LoginManager.getCrashDir() + File.separator + currentTime + "_" + ActionBarUtils.getVersionName(JApplication.this) + "_crash.txt";
                    PrintStream printStream = null;
                    // A failed write is only printed, and the stream is closed in finally, so the
                    // callback still goes on to build and return its map.
                    try {
                        printStream = new PrintStream(path);
                        printStream.append(errorStack);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (printStream != null) {
                            printStream.close();
                        }
                    }
                    Map<String, String> map = new HashMap<>();
                    try {
                        // Extra fields are added only for OutOfMemoryError, so other crash types
                        // return an empty map. Any Throwable while collecting is swallowed so the
                        // handler itself does not throw.
                        if ("java.lang.OutOfMemoryError".equals(errorType)) {
                            ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
                            map.put("MemoryClass", String.valueOf(am.getMemoryClass()));
                            ParamCollector.collect(map);
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                    return map;
                }

                @Override
                public byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage, String errorStack) {
                    // No binary extra data is attached to the crash report.
                    return null;
                }
            });
            CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false, strategy);
        }
        // Crash handling above is installed before any service setup begins.
        initServices();

        // 图片
        Picasso.Builder builder = new Picasso.Builder(this);
        // Picasso reuses the ImageLoader singleton's HTTP client and memory cache object, so both
        // loaders share one bitmap cache.
        builder.downloader(new OkHttp3Downloader(com.zenrimex.cyvabex.avatar2.ImageLoader.getInstance().httpClient));
        builder.addRequestHandler(new ImageRequestHandler());
        builder.memoryCache(com.zenrimex.cyvabex.avatar2.ImageLoader.getInstance().memoryCache);
        Picasso imageLoader = builder.build();
        imageLoader.setLoggingEnabled(DebugLog.enabled);
        // Picasso accepts a singleton only once, and only before a default instance exists, so
        // this must run early in onCreate.
        Picasso.setSingletonInstance(imageLoader);

        // 屏幕尺寸
        WindowManager wm = (WindowManager) this.getSystemService(WINDOW_SERVICE);
        // The sizes are captured once here from the default display and are not updated later.
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs in attachBaseContext so that classes in secondary dex files can
        // load before onCreate runs.
        MultiDex.install(this);
    }

    public void initServices() {
        String name = getString(R.string.app_name);
        // An empty app_name falls back to the package name; the result is passed to
        // LoginManager.init.
        if (TextUtils.isEmpty(name)) {
            name = getPackageName();
        }
        // Realm is initialized before LoginManager.init and before any RealmManager use, such as
        // in enterForeground.
        Realm.init(this);
        // Everything login-related below, including the state listener and the AUTO_TIME observer,
        // is set up only if init returns true. The lifecycle callbacks, theme, config fetch, local
        // push and notification channels after this block are set up regardless.
        if (LoginManager.init(this, name)) {
            UmengAnalytics.init();
            UmengAnalytics.onEvent(instance, "app_init_count", String.valueOf(mInitCount++));
            CallDelegate.init(this);
            CallDelegate.setCallActivityClass(CallActivity.class);
            LoginManager.addListener(this);
            MultiCallManager.getInstance().initialize(this);
            final String userName = LoginManager.getActiveUser();

            new EventBuilder()
                    .put("cpu_abi1", Build.CPU_ABI)
                    .put("cpu_abi2", Build.CPU_ABI2);
            Analytics.refresh();
            UmengAnalytics.onEvent(this, "cpu_abi1", Build.CPU_ABI);
            UmengAnalytics.onEvent(this, "cpu_abi2", Build.CPU_ABI2);

            // Only the default locale's country is compared, so a Canada or US setting sends one
            // extra event; other countries send none.
            if (TextUtils.equals(Locale.CANADA.getCountry(), Locale.getDefault().getCountry())) {
                Analytics.refresh();
                UmengAnalytics.onEvent((Context) this, "country_canada", (String) null);
            }
            if (TextUtils.equals(Locale.US.getCountry(), Locale.getDefault().getCountry())) {
                Analytics.refresh();
                UmengAnalytics.onEvent((Context) this, "country_us", (String) null);
            }

            VersionChecker.isUpdateCheckEnabled();
            // A non-null active user means a stored account exists, so its session data and
            // account sync are initialized and a login is scheduled.
            if (userName != null) {
                SessionManager.getInstance().onUserInitialized();
                String currentVersion = ActionBarUtils.getVersionName(this);
                String fetchedVersion = MtcProfDb.Mtc_ProfDbGetAppVer();
                // A mismatch, including when no version is stored yet, marks a new version. The
                // provision is reset and then saved with the current version, so this block runs
                // once per version.
                if (!currentVersion.equals(fetchedVersion)) {
                    getSharedPreferences("statistics", MODE_PRIVATE).edit().putBoolean("user_activate", true).apply();
                    UmengAnalytics.onEvent((Context) instance, "update_ok", (String) null);
                    if (!TextUtils.isEmpty(fetchedVersion)) {
                        try {
                            // The stored value must parse as an integer. For example, a stored
                            // "120" with version_code_of_introduction of 130 saves 120 and sets
                            // key_version_of_introduction, while a non-numeric value skips both
                            // writes.
                            int lastVersion = Integer.valueOf(fetchedVersion);
                            // 更新版本号判断规则
                            PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("key_last_version", lastVersion).apply();
                            if (lastVersion <= getResources().getInteger(R.integer.version_code_of_introduction)) {
                                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("key_version_of_introduction", true).apply();
                            }
                        } catch (NumberFormatException e) {
                            // stored value is not a numeric version code
                        }
                    }
                    MtcProf.Mtc_ProfResetProvision();
                    MtcProfDb.Mtc_ProfDbSetAppVer(currentVersion);
                    MtcProf.Mtc_ProfSaveProvision();
                }

                SyncManager.getInstance(this).initAccount();
                // Posted to LoginManager.handler with a 1 ms delay instead of being called
                // directly, so the login runs in a later handler message rather than inside
                // initServices.
                LoginManager.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LoginManager.login(0);
                    }
                }, 1);
            }
            // Initial read of AUTO_TIME; when the observer reports a change, onSettingChanged
            // re-reads the value.
            sAutoTimeValue = getAutoTimeSetting(this);
            SettingObserver observer = new SettingObserver(LoginManager.handler);
            observer.setListener(this);
            observer.observe(getContentResolver(), Settings.Global.AUTO_TIME);

            ActionBarUtils.warmUp();
        }
        // These callbacks maintain mStartedActivityCount, which isActivityVisible reads.
        registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
        ThemeManager.init(instance);
        VersionChecker.fetchOnlineConfig();

        if (LocalPushHelper.isLocalPushOutdated(this)) {
            LocalPushHelper.shuffleMessages(this);
        }

        NotificationChannelHelper nch = new NotificationChannelHelper(this);
        nch.createChannels();

        android.support.v7.app.AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public void onStateChanged(int state, int error) {
        // Called as a LoginManager.StateListener; on every state change, the resident notification
        // is refreshed if MtcService is running.
        DebugLog.info("JApplication", "mtcDelegateStateChanged:" + state);
        MtcService mtcService = MtcService.instance;
        if (mtcService != null) {
            mtcService.showResidentNotificationIfEnabled();
        }
        switch (state) {
            // State 1 runs onLogout as a posted handler message rather than inline.
            case 1:
                LoginManager.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onLogout();
                    }
                });
                break;
            default:
                // For other states, LoginManager.getState(), not the state argument, picks the
                // action. States 15 and 18 refresh the call screen on errors 57612 or 57603 and
                // otherwise schedule a relogin. State 16 runs onLoginSuccess, and 19 clears the
                // logged-in user and logs out.
                if (LoginManager.getLoginedUser() != null && LoginManager.hasSavedCredentials()) {
                    switch (LoginManager.getState()) {
                        case 15:
                        case 18:
                            if (error == 57612 || error == 57603) {
                                CallDelegate.refreshCallScreen();
                            } else {
                                LoginManager.scheduleRelogin();
                            }
                            break;
                        case 16:
                            onLoginSuccess();
                            break;
                        case 19:
                            UmengAnalytics.onEvent(instance, "logouted_server", String.valueOf(MtcUeDb.Mtc_UeDbGetIdType()));
                            CallDelegate.refreshCallScreen();
                            LoginManager.setLoginedUser(null);
                            onLogout();
                            break;
                    }
                }
                break;
        }
    }

    @Override
    public void onNetworkChanged(int networkType) {
        // networkType -2 is ignored. With any other value and a logged-in user, states 1, 15 and
        // 18 retry the login, while 16 catches up on missed calls, pending messages and server
        // friends.
        if (LoginManager.getLoginedUser() != null && networkType != -2) {
            switch (LoginManager.getState()) {
                case 1:
                case 15:
                case 18:
                    LoginManager.login(0);
                    break;
                case 16:
                    CallDelegate.checkMissedCalls();
                    MessageManager.resendPendingMessages();
                    ServerFriendManager.onLoginOk();
                    break;
            }
        }
    }

    /**
     * Pushes profile fields, reloads login-dependent resources, picks a push hook, then either
     * loads data in the foreground or applies background suspension.
     */
    public final void onLoginSuccess() {
        // Update profile
        String language = LanguageUtils.getLocale(this).getLanguage();
        String version = ActionBarUtils.getVersionName(this);
        TimeZone timezone = TimeZone.getDefault();

        // getRawOffset is in milliseconds and excludes daylight saving; for example, UTC+8 gives
        // 28800000 / 1000 = 28800 seconds.
        int timezoneOffset = timezone.getRawOffset() / 1000;
        ProfileManager.getInstance().setProperty("Basic.NickName", instance.getTaxHelper().getUserName());
        ProfileManager.getInstance().setProperty("Basic.Lang", language);
        ProfileManager.getInstance().setProperty("Public.Version", "android." + version);
        ProfileManager.getInstance().setProperty("Public.TimeZone", String.valueOf(timezoneOffset));
        ProfileManager.getInstance().fetchProfile();

        RingtonePlayer.ensureRingtones(instance);
        ThemeManager.reloadTheme();
        SyncManager.getInstance(this).initAccount();
        CallDelegate.checkMissedCalls();
        // onSessionClosed is called when HmsPushManager reports availability and push is not
        // blocked, and onSessionReady otherwise; both are empty in this class.
        if (HmsPushManager.isHmsAvailable(instance) && !ActionBarUtils.isPushBlocked()) {
            onSessionClosed();
        } else {
            onSessionReady();
        }
        MessageManager.resendPendingMessages();

        // Data loading and clearing the last-online mark happen only in the foreground. In the
        // background, enterBackground runs instead, unless a call activity is active.
        if (!mInBackground) {
            UserStatusManager.getInstance().clearLastOnline();
            SessionManager.getInstance().onNeedLoadData();
        }

        if (mInBackground && !CallDelegate.isCallActivityActive()) {
            enterBackground();
        }

        String userName = LoginManager.getLoginedUser();
        // The user name is stored under login_user in the "status" RemotePreferences, which
        // onLogout removes; RemotePreferences serves these values to other processes through a
        // content provider.
        SharedPreferences sharedPreferences = new RemotePreferences(this, getPackageName(), "status");
        sharedPreferences.edit().putString("login_user", userName).apply();
        Class encoder = Zmf.codecGetClass("zmf.builtin.H265.encoder");
        Class decoder = Zmf.codecGetClass("zmf.builtin.H265.decoder");
        // H265 is registered and enabled with priority 2 only when both the encoder and decoder
        // classes exist; otherwise the codec settings are left untouched.
        if (encoder != null && decoder != null) {
            Zmf.codecRegister("H265.encoder", encoder);
            Zmf.codecRegister("H265.decoder", decoder);
            MtcCallDb.Mtc_CallDbSetVideoCodecEnable("H265", true);
            MtcCallDb.Mtc_CallDbSetVideoCodecByPriority("H265", (short) 2);
        }
        TrafficModeActivity.applyTrafficMode(instance);
    }

    /**
     * Undoes onLoginSuccess: it removes the stored user, calls onSessionClosed, stops push and the
     * client, and clears notifications. It runs for state 1 via the handler and directly for state
     * 19.
     */
    public final void onLogout() {
        SharedPreferences sharedPreferences = new RemotePreferences(this, getPackageName(), "status");
        sharedPreferences.edit().remove("login_user").apply();
        onSessionClosed();
        HmsPushManager.stop(instance);
        NotificationManagerHelper.clearAllNotifications();
        MtcCli.Mtc_CliStop();
        SessionManager.getInstance().onEveryLogoutOk();
    }

    /**
     * Empty in this class; onLoginSuccess calls this hook or onSessionClosed, and onLogout calls
     * onSessionClosed.
     */
    public void onSessionReady() {

    }

    public void onSessionClosed() {

    }

    public void onAccountChanged() {

    }

    public void onNetworkReady() {

    }

    public static boolean isDefaultChannel() {
        return channel == CHANNEL_CYVABEX;
    }

    public static boolean isJusTalkcChannel() {
        return channel == CHANNEL_JUSTALC;
    }

    /**
     * Beta counts as a pro channel here, while isProOnlyChannel excludes it.
     */
    public static boolean isProChannel() {
        return channel == CHANNEL_PRO || channel == CHANNEL_BETA;
    }

    public static boolean isProOnlyChannel() {
        return channel == CHANNEL_PRO;
    }

    public static boolean isKidsChannel() {
        return channel == CHANNEL_KIDS;
    }

    /**
     * Set in initServices when the previous version code is at or below
     * version_code_of_introduction; false until then.
     */
    public static boolean isIntroductionShown(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("key_version_of_introduction", false);
    }

    public static boolean isInBackground() {
        return mInBackground;
    }

    /**
     * Runs 30 s after scheduleEnterBackground unless enterForeground removes it first; it sets
     * mInBackground only if a user is still logged in.
     */
    private static Runnable enterBackgroundTask = new Runnable() {
        @Override
        public void run() {
            if (LoginManager.getLoginedUser() != null) {
                mInBackground = true;
                enterBackground();
            }
        }
    };

    /**
     * Every call cancels the update notification. The rest runs only for a logged-in user and only
     * on the background-to-foreground change, so repeated calls in the foreground do nothing more.
     */
    public static void enterForeground() {
        VersionChecker.cancelUpdateNotification();

        if (LoginManager.getLoginedUser() != null) {
            LoginManager.handler.removeCallbacks(enterBackgroundTask);
            if (mInBackground) {
                mInBackground = false;
                DebugLog.info("JApplication", "enterForeground Mtc_CliCfgSetWaitMsBeforeSuspend 0");
                // The zero wait set here is replaced by AdConfig's value when enterBackground
                // runs.
                MtcCliCfg.Mtc_CliCfgSetWaitMsBeforeSuspend(0);
                MtcCli.Mtc_CliWakeup(true);
                handleCallStateChange();
                if (LoginManager.isLoggedIn()) {
                    CallDelegate.checkMissedCalls();
                    SessionManager.getInstance().onNeedLoadData();
                    MessageManager.resendPendingMessages();
                    UserStatusManager.getInstance().clearLastOnline();
                }

                // The Realm is closed in finally, even if counting or reporting throws.
                Realm realm = RealmManager.getDefaultRealm();
                try {
                    int count = (int) ServerFriendManager.countServerFriends(realm);
                    new EventBuilder().put("count", count);
                    Analytics.refresh();
                    UmengAnalytics.onEventCount(instance, "friend_count", count);
                } finally {
                    realm.close();
                }
            }
        }
    }

    public static void scheduleEnterBackground() {
        if (LoginManager.getLoginedUser() != null) {
            LoginManager.handler.removeCallbacks(enterBackgroundTask);
            // Any pending task is cancelled first, so only the latest call's 30000 ms delay
            // counts; for example, calls at 0 s and 10 s make the task run at 40 s.
            LoginManager.handler.postDelayed(enterBackgroundTask, 30000);
        }
    }

    public static void enterBackground() {
        // Suspension settings apply only when flagged as background, logged in, and no call
        // activity is active; otherwise nothing changes.
        if (mInBackground && LoginManager.isLoggedIn() && !CallDelegate.isCallActivityActive()) {
            MtcCli.Mtc_CliWakeup(false);
            int waitTime = AdConfig.getWaitMsBeforeSuspend(instance);
            DebugLog.info("JApplication", "didEnterBackground Mtc_CliCfgSetWaitMsBeforeSuspend " + waitTime);
            MtcCliCfg.Mtc_CliCfgSetWaitMsBeforeSuspend(waitTime);
        }
    }

    private static final Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Only the 0-to-1 change posts FlagHolder(true) and only the 1-to-0 change posts
            // FlagHolder(false), so subscribers get one event per visibility change, not one per
            // activity.
            mStartedActivityCount++;
            if (mStartedActivityCount == 1) {
                EventBus.getDefault().post(new FlagHolder(true));
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            mStartedActivityCount--;
            if (mStartedActivityCount == 0) {
                EventBus.getDefault().post(new FlagHolder(false));
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };

    @Override
    public void onSettingChanged() {
        sAutoTimeValue = getAutoTimeSetting(this);
    }

    /**
     * Any positive value counts as enabled; 0, which is also the result when reading fails, means
     * disabled.
     */
    public static boolean hasAutoTime() {
        return sAutoTimeValue > 0;
    }

    /**
     * Any Throwable while reading leaves the value at 0.
     */
    private static int getAutoTimeSetting(Context context) {
        int value = 0;
        try {
            value = Settings.System.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME, 0);
        } catch (Throwable t) {
            // ignore
        }
        return value;
    }

    public static boolean isActivityVisible() {
        return mStartedActivityCount > 0;
    }

    public void prepareFacebook() {
        // AccountKit is initialized at most once; later calls see isInitialized and skip.
        if (!AccountKit.isInitialized()) {
            AccountKit.initialize(this);
        }
    }

    public void onShareStarted() {
        ShareState.onShareStarted();
    }

    public void prepareForAd() {
        // The online config is fetched again only when AdConfig reports it outdated; initServices
        // fetches it unconditionally at startup.
        if (AdConfig.isConfigVersionOutdated(this)) {
            VersionChecker.fetchOnlineConfig();
        }
    }
}
