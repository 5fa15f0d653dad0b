/*
 * Holds the process-wide login state machine and the account setup around the native client. init
 * loads the native libraries, starts the client, and registers one receiver per client
 * notification plus a connectivity receiver. The request methods call the client and set a pending
 * state; receivers or posted failures later set the outcome through setState, which informs every
 * StateListener. A Handler serializes listener changes, posted failures, relogin retries and
 * debounced network changes. The device id, the remembered user and the auth-code request history
 * persist in the default shared preferences.
 */
package com.cyvabex.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.settings.EnvironmentActivity;
import com.zenrimex.cyvabex.settings.TrafficModeActivity;
import com.cyvabex.R;
import com.cyvabex.cloud.avatar.ZpandTimer;
import com.cyvabex.cloud.lemon.Mtc;
import com.cyvabex.cloud.lemon.MtcCli;
import com.cyvabex.cloud.lemon.MtcCliCfg;
import com.cyvabex.cloud.lemon.MtcConfDb;
import com.cyvabex.cloud.lemon.MtcConstants;
import com.cyvabex.cloud.lemon.MtcImDb;
import com.cyvabex.cloud.lemon.MtcProf;
import com.cyvabex.cloud.lemon.MtcProfDb;
import com.cyvabex.cloud.lemon.MtcProvDb;
import com.cyvabex.cloud.lemon.MtcString;
import com.cyvabex.cloud.lemon.MtcSts;
import com.cyvabex.cloud.lemon.MtcUe;
import com.cyvabex.cloud.lemon.MtcUeDb;
import com.cyvabex.cloud.lemon.MtcUser;
import com.cyvabex.cloud.lemon.MtcUtil;
import com.cyvabex.cloud.zmf.ZmfAudio;
import com.cyvabex.cloud.zmf.ZmfVideo;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * 定义了登录相关的状态与逻辑, 包括帐号与设备相关信息
 **/
public final class LoginManager {
    private static final String TAG = "MtcDelegate";

    /**
     * Set by init and used by the preference, connectivity and resource calls here, so init must
     * run first; the auth-code history uses the application instance instead.
     */
    static Context context;
    private static BroadcastReceiver netChangeReceiver;
    /**
     * Created when the class loads, so it is bound to the looper of the thread that first touches
     * LoginManager; all posted runnables and delayed messages run there.
     */
    public static Handler handler = new MessageHandler();

    /**
     * Runs the two delayed messages: MSG_RELOGIN retries login after scheduleRelogin's backoff,
     * and MSG_NET_CHANGED applies a connectivity change once the receiver's 3 second debounce has
     * passed.
     */
    private static final class MessageHandler extends Handler {
        @Override public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_RELOGIN:
                DebugLog.info(TAG, "relogin");
                // A pending network change takes priority: the retry is dropped and the network
                // handler decides what happens next.
                if (handler.hasMessages(MSG_NET_CHANGED)) {
                    cancelRelogin();
                    return;
                }
                // Only the passive-logout and failed-login states are retried; any other state,
                // such as LOGINED or LOGIN_REFRESH, makes the retry stale.
                switch (state) {
                case State.LOGOUTED_PASSIVE:
                case State.LOGIN_FAILED:
                    login(0);
                    break;
                default:
                    cancelRelogin();
                    break;
                }
                break;
            case MSG_NET_CHANGED:
                // previousNet keeps the old value so it can be compared with what checkNetwork
                // stores.
                int previousNet = networkType;
                checkNetwork();

                DebugLog.info(TAG, "netChanged previousNet:" + previousNet + " sNet:" + networkType + " state:" + state);
                // If the network is still connected, of the same type and the user is logged in,
                // nothing happens; a lost connection (-2), a new type or any other state is passed
                // to the client and to listeners.
                if (networkType != -2 && networkType == previousNet
                        && state == State.LOGINED) {
                    return;
                }

                cancelRelogin();
                MtcCli.Mtc_CliNetworkChanged(networkType);

                notifyNetworkChanged(networkType);
                break;
            }
        }
    }
    private static final int MSG_RELOGIN = 12;
    private static final int MSG_NET_CHANGED = 8;

    // MARK: - Login states

    public static final class State {
        // init errors
        public static final int ERROR_LOAD_LIBRARY = -4;
        public static final int ERROR_APP_DIR = -3;
        public static final int ERROR_CLI_INIT = -2;

        /**
         * init proceeds only from NONE, and the negative init errors above make any later init
         * call return false.
         */
        public static final int NONE = 0;
        public static final int READY = 1;
        /**
         * Each request step has a pending state followed by an OK or ERROR state, set later by a
         * receiver or by a posted failure.
         */
        public static final int QUERY_ACCOUNT = 2;
        public static final int QUERY_ACCOUNT_OK = 3;
        public static final int ERROR_QUERY_ACCOUNT = 4;
        public static final int AUTH_CODE = 5;
        public static final int AUTH_CODE_OK = 6;
        public static final int ERROR_AUTH_CODE = 7;
        public static final int FETCH_PASSWORD = 8;
        public static final int FETCH_PASSWORD_OK = 9;
        public static final int ERROR_FETCH_PASSWORD = 10;
        public static final int CREATE = 11;
        public static final int CREATE_OK = 12;
        public static final int ERROR_CREATE = 13;
        /**
         * login sets LOGIN, and the login receivers then set LOGINED, LOGIN_FAILED or
         * LOGIN_REFRESH.
         */
        public static final int LOGIN = 14;
        public static final int LOGIN_FAILED = 15;
        public static final int LOGINED = 16;
        public static final int LOGOUT = 17;
        public static final int LOGOUTED_PASSIVE = 18;
        // login failed or logged out with status code 57612 or 57603
        public static final int LOGIN_REFRESH = 19;
    }

    /**
     * Only init and setState write this, and listeners hear only about real changes.
     */
    private static int state = State.NONE;
    /**
     * Set through setLoginedUser, which also mirrors it in the auto_login preference; init may
     * load it directly from that preference.
     */
    private static String loginedUser = null;

    /**
     * Holds the code from the last client auth-code response; an ordinary auth-code success clears
     * it.
     */
    static String authCode = null;

    // set once the first connectivity broadcast has been received
    private static boolean initialized = false;

    /**
     * Each receiver is created and registered by init, guarded by a null check so that no receiver
     * is registered twice.
     */
    private static BroadcastReceiver loginOkReceiver;
    private static BroadcastReceiver loginFailReceiver;
    private static BroadcastReceiver logoutReceiver;
    private static BroadcastReceiver loggedOutReceiver;
    private static BroadcastReceiver authCodeOkReceiver;
    private static BroadcastReceiver authCodeFailReceiver;
    private static BroadcastReceiver queryAccountOkReceiver;
    private static BroadcastReceiver queryAccountFailReceiver;
    private static BroadcastReceiver createOkReceiver;
    private static BroadcastReceiver createFailReceiver;
    private static BroadcastReceiver fetchPasswordOkReceiver;
    private static BroadcastReceiver fetchPasswordFailReceiver;
    private static BroadcastReceiver clientAuthCodeOkReceiver;
    private static BroadcastReceiver clientAuthCodeFailReceiver;

    private static String logDir;
    private static String appLabel;

    public static String appId;

    // -1: unknown, -2: no connection, otherwise the active network type shifted left by 8
    private static int networkType = -1;
    /**
     * Current relogin backoff delay; 0 means the first scheduleRelogin waits 2000 ms.
     */
    private static long reloginTimeoutMillis = 0;

    /**
     * Called synchronously from setState and the network handlers, on the thread that runs them.
     */
    public interface StateListener {
        /**
         * @param state Login state, one of {@link State}.
         * @param stat Status code.
         */
        void onStateChanged(int state, int stat);
        void onNetworkChanged(int networkType);
    }
    /**
     * Changed only inside runnables posted to handler, while the notify methods iterate it in
     * place on the calling thread.
     */
    private static ArrayList<StateListener> listeners = new ArrayList<StateListener>();
    /**
     * Because the add is posted, a listener added now misses state changes notified before the
     * post runs; adding the same listener twice has no effect.
     */
    public static void addListener(final StateListener listener) {
        handler.post(new Runnable() {
            @Override public void run() {
                if (!listeners.contains(listener)) {
                    listeners.add(listener);
                }
            }
        });
    }
    public static void removeListener(final StateListener listener) {
        handler.post(new Runnable() {
            @Override public void run() {
                if (listeners.contains(listener)) {
                    listeners.remove(listener);
                }
            }
        });
    }
    private static void notifyStateChanged(int state, int stat) {
        for (StateListener listener : listeners) {
            listener.onStateChanged(state, stat);
        }
    }
    public static int getState() {
        return state;
    }
    /**
     * Repeating the current state is dropped, so a new status code with the same state, such as a
     * second ERROR_AUTH_CODE, reaches no listener.
     */
    public static void setState(int state, int stat) {
        DebugLog.info(TAG, "setState:" + state + " statCode:" + stat +
                " sState:" + LoginManager.state);

        if (LoginManager.state == state) {
            return;
        }

        LoginManager.state = state;
        notifyStateChanged(state, stat);
    }
    public static boolean isLoggedIn() {
        return state == State.LOGINED;
    }
    public static String getLoginedUser() {
        return loginedUser;
    }
    /**
     * Passing null forgets the user and removes the auto_login preference, so init restores no one
     * on the next start.
     */
    public static void setLoginedUser(String user) {
        DebugLog.info(TAG, "setLoginedUser:" + user + " sLoginedUser:" + loginedUser);

        loginedUser = user;

        final String AUTO_LOGIN = "auto_login";
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        if (user == null) {
            sp.edit().remove(AUTO_LOGIN).apply();
        } else {
            sp.edit().putString(AUTO_LOGIN, user).apply();
        }
    }

    /**
     * True only when the user database holds a positive id type and a non-empty password.
     */
    public static boolean hasSavedCredentials() {
        if (MtcUeDb.Mtc_UeDbGetIdType() <= 0) {
            return false;
        }

        if (TextUtils.isEmpty(MtcUeDb.Mtc_UeDbGetPassword())) {
            return false;
        }

        return true;
    }

    /**
     * Saves the current profile user under anonymous_user, or removes that entry.
     */
    public static void saveAnonymousUser(boolean save) {
        final String ANONYMOUS_USER = "anonymous_user";
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        if (save) {
            String user = MtcProf.Mtc_ProfGetCurUser();
            sp.edit().putString(ANONYMOUS_USER, user).apply();
        } else {
            sp.edit().remove(ANONYMOUS_USER).apply();
        }
    }

    public static boolean isGuestAllowed() {
        // Always returns false, so guest access is off.
        return false;
    }

    /**
     * True for "Anonymous" in any letter case, or when the id starts with an underscore; for id
     * type 3 the id is first taken out of the user string. For example, "_guest" gives true and
     * "alice" gives false.
     */
    public static boolean isAnonymousUser(String user) {
        if ("Anonymous".equalsIgnoreCase(user)) {
            return true;
        }
        if (MtcUser.Mtc_UserGetIdType(user) == 3) {
            user = MtcUser.Mtc_UserGetId(user);
        }
        return user != null && user.startsWith("_");
    }

    public static String getErrorMessage(int err) {
        String msg = "";
        // Only codes from -1000 to -1 use the client's last error text; -1001 and below, zero and
        // positive codes come back as the number, so 57612 gives "57612". An empty last error also
        // falls back to the number.
        if (err < 0 && err > -1001) {
            msg = MtcUtil.Mtc_GetLastError();
        }
        if (TextUtils.isEmpty(msg)) {
            msg = String.valueOf(err);
        }
        return msg;
    }

    /**
     * Must run before anything else here. It sets the context, app id and label even when it then
     * returns false because the state is not NONE. On success it ends in READY with every receiver
     * registered, the connectivity receiver registered through a post, and loginedUser restored
     * from auto_login if that profile exists.
     */
    public static boolean init(Context ctx, String appId) {
        context = ctx;
        LoginManager.appId = appId;
        appLabel = ctx.getString(R.string.app_label);

        // Any state other than NONE, including a negative init error, stops a second
        // initialization.
        if (state > State.NONE || state < State.NONE) {
            return false;
        }

        try {
            System.loadLibrary("zmf");
            System.loadLibrary("mtc");
        } catch (java.lang.UnsatisfiedLinkError e) {
            state = State.ERROR_LOAD_LIBRARY;
            return false;
        }

        String appDir = getAppDir();
        if (appDir == null) {
            state = State.ERROR_APP_DIR;
            return false;
        }

        File appDirFile = new File(appDir);
        try {
            appDirFile.mkdirs();
            new File(appDir, ".nomedia").createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String prof = appDir + "/profiles";
        String log = getLogDir();
        new File(getCrashDir()).mkdirs();
        new File(ActionBarUtils.prepareCacheDir(ctx)).mkdirs();
        MtcCliCfg.Mtc_CliCfgSetLogDir(log);
        MtcCliCfg.Mtc_CliCfgSetContext(ctx);

        ZmfAudio.initialize(ctx);
        // A video setup failure is logged and tolerated; audio setup is not wrapped like this.
        try {
            ZmfVideo.initialize(ctx);
        } catch (Throwable throwable) {
            DebugLog.info(TAG, "ZmfVideo.initialize failed, e: " + throwable);
        }
        ZpandTimer.init(ctx, appId);
        ZpandTimer.setWakeup(false);

        // A failed client init leaves ERROR_CLI_INIT and, when debug logging is off, reports a
        // caught exception to the crash reporter.
        if (MtcCli.Mtc_CliInit(prof, null) != MtcConstants.ZOK) {
            state = State.ERROR_CLI_INIT;
            if (!DebugLog.enabled) {
                CrashReport.postCatchedException(new Exception("Mtc_CliInit failed, the \"Version expired\" problem"));
            }
            return false;
        }
        state = State.READY;

        // The native side is given MtcNotify's class name in slash-separated form, with notified
        // as the callback method name.
        MtcCli.Mtc_CliSetJavaNotify(MtcNotify.class.getName().replace('.', '/'), "notified");

        // Each client notification name maps to one receiver through the local broadcast manager,
        // and these receivers are what set the outcome states.
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(ctx);
        if (loginOkReceiver == null) {
            loginOkReceiver = new LoginOkReceiver();
            lbm.registerReceiver(loginOkReceiver,
                    new IntentFilter("MtcCliServerLoginOkNotification"));
        }
        if (loginFailReceiver == null) {
            loginFailReceiver = new LoginFailReceiver();
            lbm.registerReceiver(loginFailReceiver,
                    new IntentFilter("MtcCliServerLoginDidFailNotification"));
        }
        if (logoutReceiver == null) {
            logoutReceiver = new LogoutReceiver();
            lbm.registerReceiver(logoutReceiver,
                    new IntentFilter("MtcCliServerDidLogoutNotification"));
        }
        if (loggedOutReceiver == null) {
            loggedOutReceiver = new LoggedOutReceiver();
            lbm.registerReceiver(loggedOutReceiver,
                    new IntentFilter("MtcCliServerLogoutedNotification"));
        }
        if (authCodeOkReceiver == null) {
            authCodeOkReceiver = new AuthCodeOkReceiver();
            lbm.registerReceiver(authCodeOkReceiver,
                    new IntentFilter("MtcUeRequestAuthCodeOkNotification"));
        }
        if (authCodeFailReceiver == null) {
            authCodeFailReceiver = new AuthCodeFailReceiver();
            lbm.registerReceiver(authCodeFailReceiver,
                    new IntentFilter("MtcUeRequestAuthCodeDidFailNotification"));
        }
        if (queryAccountOkReceiver == null) {
            queryAccountOkReceiver = new QueryAccountOkReceiver();
            lbm.registerReceiver(queryAccountOkReceiver,
                    new IntentFilter("MtcUeQueryAccountOkNotification"));
        }
        if (queryAccountFailReceiver == null) {
            queryAccountFailReceiver = new QueryAccountFailReceiver();
            lbm.registerReceiver(queryAccountFailReceiver,
                    new IntentFilter("MtcUeQueryAccountDidFailNotification"));
        }
        if (createOkReceiver == null) {
            createOkReceiver = new CreateOkReceiver();
            lbm.registerReceiver(createOkReceiver,
                    new IntentFilter("MtcUeCreateOkNotification"));
        }
        if (createFailReceiver == null) {
            createFailReceiver = new CreateFailReceiver();
            lbm.registerReceiver(createFailReceiver,
                    new IntentFilter("MtcUeCreateDidFailNotification"));
        }
        if (fetchPasswordOkReceiver == null) {
            fetchPasswordOkReceiver = new FetchPasswordOkReceiver();
            lbm.registerReceiver(fetchPasswordOkReceiver,
                    new IntentFilter("MtcUeFetchPasswordOkNotification"));
        }
        if (fetchPasswordFailReceiver == null) {
            fetchPasswordFailReceiver = new FetchPasswordFailReceiver();
            lbm.registerReceiver(fetchPasswordFailReceiver,
                    new IntentFilter("MtcUeFetchPasswordDidFailNotification"));
        }
        if (clientAuthCodeOkReceiver == null) {
            clientAuthCodeOkReceiver = new ClientAuthCodeOkReceiver();
            lbm.registerReceiver(clientAuthCodeOkReceiver,
                    new IntentFilter("MtcUeRequestClientAuthCodeOkNotification"));
        }
        if (clientAuthCodeFailReceiver == null) {
            clientAuthCodeFailReceiver = new ClientAuthCodeFailReceiver();
            lbm.registerReceiver(clientAuthCodeFailReceiver,
                    new IntentFilter("MtcUeRequestClientAuthCodeDidFailNotification"));
        }

        // The connectivity receiver is registered inside a post, so its setup runs on the
        // handler's thread.
        handler.post(new Runnable() {
            @Override public void run() {
                if (netChangeReceiver == null) {
                    netChangeReceiver = new BroadcastReceiver() {
                        @Override public void onReceive(Context context, Intent intent) {
                            // The first broadcast after registration is skipped, and networkType
                            // stays as it is until a later broadcast or a checkNetwork call.
                            if (!initialized) {
                                initialized = true;
                            } else {
                                // A newer broadcast replaces any debounced change still pending.
                                if (handler.hasMessages(MSG_NET_CHANGED)) {
                                    handler.removeMessages(MSG_NET_CHANGED);
                                }

                                ConnectivityManager cm = (ConnectivityManager)
                                        LoginManager.context.getSystemService(Context.CONNECTIVITY_SERVICE);
                                NetworkInfo ni = cm.getActiveNetworkInfo();
                                if (ni != null && ni.isConnected()) {
                                    // The type is shifted left by 8, so mobile type 0 gives 0 and
                                    // Wi-Fi type 1 gives 256.
                                    int net = ni.getType() << 8;
                                    // A connection of a new type is applied at once: the data link
                                    // flag, traffic mode, relogin cancel, and notices to the
                                    // client and to listeners.
                                    if (networkType != net) {
                                        int previousNet = networkType;
                                        networkType = net;

                                        MtcSts.Mtc_StsSetDataLink(isMobileNetwork());

                                        TrafficModeActivity.applyTrafficMode(context);

                                        cancelRelogin();

                                        DebugLog.info(TAG, "netChange onReceive previousNet:" + previousNet
                                                + " sNet:" + networkType + " state:" + LoginManager.getState());

                                        MtcCli.Mtc_CliNetworkChanged(networkType);
                                        notifyNetworkChanged(getNetworkType());
                                        return;
                                    }
                                }
                                // Disconnections and same-type broadcasts are debounced:
                                // MSG_NET_CHANGED runs after 3 seconds unless another broadcast
                                // replaces it.
                                handler.sendEmptyMessageDelayed(MSG_NET_CHANGED, 3000);
                            }
                        }
                    };
                    LoginManager.context.registerReceiver(netChangeReceiver,
                            new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                }
            }
        });

        MtcProvDb.Mtc_ProvDbSetTempDir(ActionBarUtils.getTempDir(context));

        final String AUTO_LOGIN = "auto_login";
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String autoLogin = sp.getString(AUTO_LOGIN, null);
        // The remembered user comes from the auto_login preference, but only if that profile still
        // exists.
        if (autoLogin != null && MtcProf.Mtc_ProfExistUser(autoLogin)) {
            loginedUser = autoLogin;
        }
        // Otherwise an auto_login value in the provisioning extension params is moved into the
        // preference through setLoginedUser, and the param is removed whether or not its profile
        // exists.
        if (loginedUser == null) {
            MtcString auth = new MtcString();
            if (MtcProvDb.Mtc_ProvDbGetExtnParm(AUTO_LOGIN, auth) == MtcConstants.ZOK) {
                String sAuth = auth.getValue();
                if (MtcProf.Mtc_ProfExistUser(sAuth)) {
                    setLoginedUser(sAuth);
                }
                MtcProvDb.Mtc_ProvDbRmvExtnParm(AUTO_LOGIN);
            }
        }
        DebugLog.info(TAG, "init:" + loginedUser);
        return true;
    }

    /**
     * Opens the remembered user's profile and returns that user only if the stored account is
     * usable. Id types 1 and 3 need a user name, type 5 needs a non-empty Mtc_UeDbGetFacebook
     * value, and any other type fails. A missing password also fails, except for type 5, which
     * gets the device id as its password. On success it also sets the IM auto-receive and
     * conference use-uid flags.
     */
    public static String getActiveUser() {
        final String INVALID_USER = null;

        if (loginedUser == null) {
            return INVALID_USER;
        }

        if (MtcCli.Mtc_CliOpen(loginedUser) != Mtc.ZOK) {
            return INVALID_USER;
        }

        int idType = MtcUeDb.Mtc_UeDbGetIdType();
        if (idType == 1) {
            if (TextUtils.isEmpty(MtcUeDb.Mtc_UeDbGetUserName())) {
                return INVALID_USER;
            }
        } else if (idType == 5) {
            if (TextUtils.isEmpty(MtcUeDb.Mtc_UeDbGetFacebook())) {
                return INVALID_USER;
            }
        } else if (idType == 3) {
            if (TextUtils.isEmpty(MtcUeDb.Mtc_UeDbGetUserName())) {
                return INVALID_USER;
            }
        } else {
            return INVALID_USER;
        }

        if (TextUtils.isEmpty(MtcUeDb.Mtc_UeDbGetPassword())) {
            if (idType == 5) {
                MtcUeDb.Mtc_UeDbSetPassword(getDeviceId());
            } else {
                return INVALID_USER;
            }
        }

        MtcImDb.Mtc_ImDbSetAutoRecv(true);

        MtcConfDb.Mtc_ConfDbSetUseUid(true);

        final String ACTIVE_USER = loginedUser;
        return ACTIVE_USER;
    }

    /**
     * Opens a profile named after the phone, or with an empty name when the phone is empty, and
     * resets its provisioning. It stores the phone as a type 3 user name and phone number along
     * with the current app version, and returns the profile name, or null if opening fails.
     */
    public static String createAccount(String phone) {
        final String INVALID_USER = null;

        String user = TextUtils.isEmpty(phone) ? "" : phone;
        if (MtcCli.Mtc_CliOpen(user) != Mtc.ZOK) {
            return INVALID_USER;
        }

        MtcProf.Mtc_ProfResetProvision();

        MtcUeDb.Mtc_UeDbSetIdType(3);
        MtcUeDb.Mtc_UeDbSetUserName(phone);
        MtcUeDb.Mtc_UeDbSetPhone(phone);
        MtcProfDb.Mtc_ProfDbSetAppVer(ActionBarUtils.getAppVersion(context));

        MtcImDb.Mtc_ImDbSetAutoRecv(true);

        MtcConfDb.Mtc_ConfDbSetUseUid(true);

        final String ACTIVE_USER = user;
        return ACTIVE_USER;
    }

    /**
     * Passes the environment's app key, router and access entry (empty values become null), the
     * device id and the device info fields to the client, then starts it. Any start failure is
     * reported as -8 instead of the client's own code.
     */
    public static int startClient() {
        MtcUeDb.Mtc_UeDbSetAppKey(EnvironmentActivity.EnvironmentFragment.getAppKey());
        String router = EnvironmentActivity.EnvironmentFragment.getRouter();
        MtcUeDb.Mtc_UeDbSetNetwork(TextUtils.isEmpty(router) ? null : router);
        String accessEntry = EnvironmentActivity.EnvironmentFragment.getAccessEntry();
        MtcUeDb.Mtc_UeDbSetEntry(TextUtils.isEmpty(accessEntry) ? null : accessEntry);

        MtcCli.Mtc_CliApplyDevId(getDeviceId());

        MtcCli.Mtc_CliSetDevInfo("DeviceInfo.lang", Locale.getDefault().toString());
        MtcCli.Mtc_CliSetDevInfo("DeviceInfo.terminal_sw_version", Build.VERSION.RELEASE);
        MtcCli.Mtc_CliSetDevInfo("DeviceInfo.terminal_model", Build.MODEL);
        MtcCli.Mtc_CliSetDevInfo("DeviceInfo.terminal_vendor", Build.MANUFACTURER);
        String version = MtcProfDb.Mtc_ProfDbGetAppVer();
        MtcCli.Mtc_CliSetDevInfo("DeviceInfo.client_version", version);
        MtcCliCfg.Mtc_CliCfgSetAppVer(version);
        MtcCli.Mtc_CliSetDevInfo("DeviceInfo.client_vendor", ActionBarUtils.getMetaData(JApplication.instance, "UMENG_CHANNEL"));
        MtcCli.Mtc_CliSetDevInfo("DeviceInfo.cc", MtcProfDb.Mtc_ProfDbGetCountryCode());

        int ret = MtcCli.Mtc_CliStart();
        return ret == Mtc.ZOK ? ret : -8;
    }

    /**
     * Records user properties for analytics, starts the client and asks it to log in; a start
     * failure gives -8 and a failed login call gives -1. Successful calls get their result later
     * through the login receivers.
     */
    public static void login(final int mtcCliLgiType) {
        DebugLog.info(TAG, "login:" + mtcCliLgiType);
        com.zenrimex.cyvabex.analytics.Analytics2.setUserProperties(
                context, new String[]{
                "idType", MtcUeDb.Mtc_UeDbGetIdTypeX(),
                "hasPhone", String.valueOf(!TextUtils.isEmpty(
                        MtcUeDb.Mtc_UeDbGetPhone())),
                "hasCyvaBexId", String.valueOf(!TextUtils.isEmpty(
                        MtcUeDb.Mtc_UeDbGetUserName())),
                "hasFacebook", String.valueOf(!TextUtils.isEmpty(
                        MtcUeDb.Mtc_UeDbGetFacebook()))});
        int errorCode = startClient();
        if (errorCode == MtcConstants.ZOK) {
            errorCode = MtcCli.Mtc_CliLogin(mtcCliLgiType, "0.0.0.0") != Mtc.ZOK ? -1 : errorCode;
        }

        // The failure is posted instead of set directly, so when login runs on the handler thread,
        // listeners see LOGIN first and then the failure.
        if (errorCode != MtcConstants.ZOK) {
            final int error = errorCode;
            handler.post(new Runnable() {
                @Override public void run() {
                    DebugLog.info(TAG, "loginFailed:" + error);
                    setState(error == 57612
                            || error == 57603
                            ? State.LOGIN_REFRESH
                            : State.LOGIN_FAILED, error);
                }
            });
        }
        setState(State.LOGIN, 0);
    }

    /**
     * Asks the client to refresh only when checkNetwork finds a connection.
     */
    public static void refresh() {
        if (checkNetwork()) {
            MtcCli.Mtc_CliRefresh();
        }
    }

    /**
     * Refreshes the call screen, asks the client to log out and sets LOGOUT. If the request cannot
     * be sent, the posted runnable does what LogoutReceiver does: it returns to READY and clears
     * the remembered user.
     */
    public static void logout() {
        DebugLog.info(TAG, "logout");

        CallDelegate.refreshCallScreen();

        if (MtcCli.Mtc_CliLogout() != MtcConstants.ZOK) {
            handler.post(new Runnable() {
                @Override public void run() {
                    DebugLog.info(TAG, "logouted active");
                    setState(State.READY, 0);
                    setLoginedUser((String) null);
                }
            });
        }
        setState(State.LOGOUT, 0);
    }

    /**
     * Requests an auth code for the stored user name, by SMS when pcBy is empty or "sms" and by
     * the named channel otherwise. The request time is recorded only when the send succeeds, so
     * failed sends do not count against canRequestAuthCode.
     */
    public static void requestAuthCode(String pcBy) {
        String phone = MtcUeDb.Mtc_UeDbGetUserName();
        DebugLog.info(TAG, "requestAuthCode:pcBy:" + pcBy + " phone:" + phone);
        com.zenrimex.cyvabex.call2.UmengAnalytics.onEvent(context, "login_request", pcBy + " " + MtcProfDb.Mtc_ProfDbGetCountryCode());

        int purpose = 0;
        int ret;
        String authCodeHint;
        if (TextUtils.isEmpty(pcBy) || TextUtils.equals(pcBy, "sms")) {
            // purpose is the counter's value before the increment, so the first SMS request sends
            // 0 and the next sends 1, until a successful create or fetch, or resetAuthCodeCounts,
            // sets it back to zero.
            purpose = smsAuthCodeCount++;
            // Passing "%s" as the format argument keeps a literal %s placeholder in the hint text.
            authCodeHint = context.getString(R.string.Verification_code_received_description_format, "%s", appLabel);
        } else {
            purpose = callAuthCodeCount++;
            authCodeHint = "Your code is %s. Back to " + appLabel + " and enter it to login.";
        }

        ret = MtcUe.Mtc_UeRequestAuthCode(0, 0, 1, phone, 2000, purpose, pcBy, authCodeHint);
        // A failed send is posted as ERROR_AUTH_CODE -5, and the counter above has already been
        // advanced.
        if (ret != MtcConstants.ZOK) {
            final int error = -5;
            handler.post(new Runnable() {
                @Override public void run() {
                    DebugLog.info(TAG, "mtcUeCbRequestAuthCodeFailed:" + error);
                    setState(State.ERROR_AUTH_CODE, error);
                }
            });
        } else {
            recordAuthCodeRequest();
        }
        setState(State.AUTH_CODE, 0);
    }
    /**
     * Resets the retry counter, starts the client and posts the actual query to the handler. A
     * start failure (-8) or a failed query call (-2) is posted as ERROR_QUERY_ACCOUNT, while
     * QUERY_ACCOUNT is set at the end, so on the handler thread the posted work runs after it.
     */
    public static void queryAccount(final int type, final String ids) {
        DebugLog.info(TAG, "queryAccount:type:" + type + " accountId:" + ids);
        retryCount = 0;

        final int error = startClient();
        if (error == MtcConstants.ZOK) {
            handler.post(new Runnable() {
                @Override public void run() {
                    if (MtcConstants.ZOK != MtcUe.Mtc_UeQueryAccount(0, type, ids)) {
                        int errorCode = -2;
                        DebugLog.info(TAG, "mtcUeCbQueryAccountFailed:" + errorCode);
                        setState(State.ERROR_QUERY_ACCOUNT, errorCode);
                    }
                }
            });
        }
        if (error != MtcConstants.ZOK) {
            handler.post(new Runnable() {
                @Override public void run() {
                    DebugLog.info(TAG, "mtcUeCbQueryAccountFailed:" + error);
                    setState(State.ERROR_QUERY_ACCOUNT, error);
                }
            });
        }
        setState(State.QUERY_ACCOUNT, 0);
    }
    /**
     * Creates a type 3 account from an auth code; a failed call is posted as ERROR_CREATE -3, with
     * the same analytics event that CreateFailReceiver sends.
     */
    public static void createAccountWithAuthCode(final String code,
            String accountId, String password) {
        DebugLog.info(TAG, "createWithAuthCode:authCode:" + code
                + " type:3"
                + " accountId:" + accountId);
        com.zenrimex.cyvabex.call2.UmengAnalytics.onEvent(context, "ue_create", "3");

        if (MtcUe.Mtc_UeCreateWithAuthCode(0, code, 3,
                accountId, password) != MtcConstants.ZOK) {
            handler.post(new Runnable() {
                @Override public void run() {
                    int error = -3;
                    com.zenrimex.cyvabex.call2.UmengAnalytics.onEvent(context, "ue_create_failed", MtcUeDb.Mtc_UeDbGetIdTypeX() + error);
                    setState(State.ERROR_CREATE, error);
                }
            });
        }
        setState(State.CREATE, 0);
    }
    /**
     * Creates an account from an id and password; a failed call is posted as ERROR_CREATE -4.
     */
    public static void createAccount(String accountId, String password) {
        if (MtcUe.Mtc_UeCreate(0, accountId, password) != MtcConstants.ZOK) {
            handler.post(new Runnable() {
                @Override public void run() {
                    int error = -4;
                    com.zenrimex.cyvabex.call2.UmengAnalytics.onEvent(context, "ue_create_failed", MtcUeDb.Mtc_UeDbGetIdTypeX() + error);
                    setState(State.ERROR_CREATE, error);
                }
            });
        }
        setState(State.CREATE, 0);
    }
    /**
     * Fetches the password of a type 3 account using an auth code; a failed call is posted as
     * ERROR_FETCH_PASSWORD -6.
     */
    public static void fetchPassword(final String authCode,
            final String accountId) {
        DebugLog.info(TAG, "fetchPassword:authCode:" + authCode
                + " type:3"
                + " accountId:" + accountId);
        if (MtcUe.Mtc_UeFetchPassword(0, authCode,
                3, accountId) != MtcConstants.ZOK) {
            handler.post(new Runnable() {
                @Override public void run() {
                    int error = -6;
                    DebugLog.info(TAG, "mtcUeCbFetchFailed:" + error);
                    setState(State.ERROR_FETCH_PASSWORD, error);
                }
            });
        }
        setState(State.FETCH_PASSWORD, 0);
    }
    /**
     * Requests a client auth code for a type 3 account. The returned code reaches getAuthCode
     * through ClientAuthCodeOkReceiver, and a failed call is posted as ERROR_AUTH_CODE -5.
     */
    public static void requestClientAuthCode(int type, String accountId) {
        DebugLog.info(TAG, "requestClientAuthCode:type:3"
                + " accountId:" + accountId);

        int ret = MtcUe.Mtc_UeRequestClientAuthCode(type, 0, 3,
                accountId, 1800);
        if (ret != MtcConstants.ZOK) {
            final int error = -5;
            handler.post(new Runnable() {
                @Override public void run() {
                    DebugLog.info(TAG, "mtcUeCbRequestAuthCodeFailed:" + error);
                    setState(State.ERROR_AUTH_CODE, error);
                }
            });
        }
        setState(State.AUTH_CODE, 0);
    }

    public static String getAuthCode() {
        return authCode;
    }

    /**
     * Stores the phone in the profile's phone_not_verified parameter and pushes it at once if
     * logged in; otherwise LoginOkReceiver pushes it after the next login.
     */
    public static void savePhoneNotVerified(String phone) {
        final String PHONE_NOT_VERIFIED = "phone_not_verified";
        MtcProfDb.Mtc_ProfDbSetExtParm(PHONE_NOT_VERIFIED, phone);
        if (isLoggedIn()) {
            syncPhoneVerification();
        }
    }
    /**
     * Sends the stored phone as a user property and clears it only on a success notification. The
     * one-shot callback removes itself on any notification, so after a failure the phone stays
     * stored for the next login.
     */
    static void syncPhoneVerification() {
        if (!isLoggedIn()) {
            return;
        }
        final String PHONE_NOT_VERIFIED = "phone_not_verified";
        String phone = MtcProfDb.Mtc_ProfDbGetExtParm(PHONE_NOT_VERIFIED);
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        MtcUe.Mtc_UeSetProperty(MtcNotify.addCallback(new MtcNotify.NotifyCallback() {
            @Override public void onNotify(String key, int object, String info) {
                if ("MtcUeSetPropertyOkNotification".equals(key)) {
                    MtcProfDb.Mtc_ProfDbSetExtParm(PHONE_NOT_VERIFIED, null);
                }
                MtcNotify.removeCallback(object, this);
            }
        }), "phone_not_verified", phone);
    }

    /**
     * Schedules a relogin with a doubling delay of 2000, 4000 and so on up to 128000 ms, then
     * 256000 ms, after which the delay stops growing because it is no longer below 160000.
     */
    public static void scheduleRelogin() {
        if (reloginTimeoutMillis == 0) {
            reloginTimeoutMillis = 2000;
        } else if (reloginTimeoutMillis < 160000) {
            reloginTimeoutMillis *= 2;
        }

        DebugLog.info(TAG, "sReloginTimeoutMilliseconds:" + reloginTimeoutMillis);
        handler.sendEmptyMessageDelayed(MSG_RELOGIN, reloginTimeoutMillis);
    }
    /**
     * Removes a pending relogin but keeps the current backoff delay.
     */
    static void cancelRelogin() {
        DebugLog.info(TAG, "cancelRelogin:" + reloginTimeoutMillis);
        if (handler.hasMessages(MSG_RELOGIN)) {
            handler.removeMessages(MSG_RELOGIN);
        }
    }

    public static int getNetworkType() {
        return networkType;
    }

    /**
     * Reads the active network and stores its shifted type, or -2 when disconnected; when it
     * changes to a connected type, it updates the data link flag and traffic mode. Returns whether
     * a connection exists, and does not notify listeners.
     */
    public static boolean checkNetwork() {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        int net = -2;
        if (ni != null && ni.isConnected()) {
            net = ni.getType() << 8;
        }
        if (networkType != net) {
            networkType = net;
            if (net != -2) {
                MtcSts.Mtc_StsSetDataLink(isMobileNetwork());

                TrafficModeActivity.applyTrafficMode(context);
            }
        }
        DebugLog.info(TAG, "checkNet:" + net);
        return net != -2;
    }

    public static boolean isMobileNetwork() {
        // True only for values 0 to 255, which with the shift by 8 means type 0; -1 (unknown) and
        // -2 (disconnected) are excluded.
        return networkType >= 0 && networkType < 256;
    }

    public static boolean isWifi() {
        // The network is refreshed first, and 256 is type 1 shifted by 8.
        checkNetwork();
        return networkType == 256;
    }

    private static void notifyNetworkChanged(int network) {
        for (StateListener listener : listeners) {
            listener.onNetworkChanged(network);
        }
    }

    // MARK: - Directory

    public static String getAppDir() {
        // The storage root plus the app id, or null when there is no storage root, which makes
        // init fail with ERROR_APP_DIR.
        String dir = ActionBarUtils.getStorageRoot(context);
        return dir == null ? null : (dir + File.separatorChar + appId);
    }

    public static String getLogDir() {
        // Built once under internal files storage and created with a .nomedia marker; creation
        // errors are only printed.
        if (logDir == null) {
            logDir = context.getFilesDir().getAbsolutePath()
                    + File.separatorChar + appId + "/log";

            try {
                File logDirFile = new File(logDir);
                logDirFile.mkdirs();
                new File(logDirFile, ".nomedia").createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return logDir;
    }

    public static String getCrashDir() {
        return getLogDir().concat("/crash");
    }

    public static String getScreenshotDir() {
        return getLogDir().concat("/screenshot");
    }

    public static String getAppLabel() {
        return appLabel;
    }

    // MARK: - Auth code

    public static boolean canRequestAuthCode() {
        // True while fewer than 5 requests were recorded in the last 65 minutes.
        List<Long> times = getRecentRequestTimes();
        return times.size() < 5;
    }
    /**
     * Minutes until the oldest recent request leaves the 65 minute window, rounded down and at
     * least 1. If the oldest request was 20.5 minutes ago, 44.5 minutes remain, so it returns 44;
     * with no recent requests it returns 1.
     */
    public static int getRetryAfterMinutes() {
        List<Long> times = getRecentRequestTimes();
        if (times.size() <= 0) {
            return 1;
        }
        Long t = times.get(0);
        Long s = Long.valueOf(System.currentTimeMillis());
        long ms = 1000 * 60 * 65 - (s - t);
        return Math.max((int) (ms / 1000 / 60), 1);  // 最少一分钟
    }
    /**
     * Per-channel counters used as the purpose of requestAuthCode; they are not persisted, so they
     * start at 0 in each process.
     */
    public static int smsAuthCodeCount = 0;
    public static int callAuthCodeCount = 0;
    public static void resetAuthCodeCounts() {
        smsAuthCodeCount = 0;
        callAuthCodeCount = 0;
    }
    /**
     * Appends the current time to the pruned recent list and saves it back as semicolon-terminated
     * millisecond values, such as "1000;2000;", so expired entries are dropped on every write.
     */
    public static void recordAuthCodeRequest() {
        List<Long> times = getRecentRequestTimes();
        times.add(System.currentTimeMillis());
        StringBuilder sb = new StringBuilder();
        for (Long l : times) {
            sb.append(l).append(";");
        }
        final String KEY_REQUEST = "key_request";
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(JApplication.instance);
        sp.edit().putString(KEY_REQUEST, sb.toString()).apply();
    }
    /**
     * Parses the saved list, skips empty pieces, future times and times older than 65 minutes, and
     * returns the rest oldest first.
     */
    private static List<Long> getRecentRequestTimes() {
        final String KEY_REQUEST = "key_request";
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(JApplication.instance);
        String timeStr = sp.getString(KEY_REQUEST, "");
        String[] arr = timeStr.split(";");
        List<Long> list = new ArrayList<Long>();
        Long now = Long.valueOf(System.currentTimeMillis());
        for (String s : arr) {
            if (TextUtils.isEmpty(s)) {
                continue;
            }
            Long time = Long.valueOf(s);
            // 只保留65分钟之内的时间
            if (time > now || now - time > 1000 * 60 * 65) {
                continue;
            }
            list.add(time);
        }
        Collections.sort(list);
        return list;
    }

    // MARK: - Device ID

    public static String getDeviceId() {
        // Returns a per-install id kept in preferences, made on first use from the client's device
        // id, an underscore and a random UUID. It also serves as the password for type 5 accounts
        // and is matched against logout reasons.
        final String DEVICE_ID = "device_id";
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String deviceId = sp.getString(DEVICE_ID, null);
        if (TextUtils.isEmpty(deviceId)) {
            String uuid = UUID.randomUUID().toString();
            deviceId = MtcCli.Mtc_CliGetDevId() + '_' + uuid;
            sp.edit().putString(DEVICE_ID, deviceId).apply();
        }
        return deviceId;
    }

    // MARK: - Retry

    private static int retryCount = 0;
    /**
     * Re-runs queryAccount for the stored id up to five times in a row: calls made with retryCount
     * 0 to 4 query and return ZOK, and the sixth resets the count and returns ZFAILED without
     * querying.
     */
    public static int retryLogin() {
        com.zenrimex.cyvabex.call2.UmengAnalytics.onEvent(context, "retry_for_1002_or_6",
                String.valueOf(retryCount));
        int ret;
        if (retryCount < 5) {
            // queryAccount resets the counter, so the new value is stored afterwards
            int nextCount = retryCount + 1;
            queryAccount(MtcUeDb.Mtc_UeDbGetIdType(), MtcUeDb.Mtc_UeDbGetId());
            retryCount = nextCount;
            ret = MtcConstants.ZOK;
        } else {
            retryCount = 0;
            ret = MtcConstants.ZFAILED;
        }
        return ret;
    }
}
