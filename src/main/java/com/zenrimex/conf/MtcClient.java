/*
 * Starts the native client library and passes its notifications to one NotifyListener. initialize
 * checks the CPU ABI, loads the mtc library, creates the log and profile folders, calls the native
 * init and registers notified as the native callback; each step that fails returns its own
 * negative code. Notifications reach the listener in two ways: broadcasts caught by
 * notifyReceiver, and messages the static handler turns into login-failure or logout events. The
 * static helpers are thin wrappers over native state, stop and logging calls. They need initialize
 * to have returned 1 first.
 */
package com.zenrimex.conf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.zenrimex.conf.util.StringUtils;
import com.zenrimex.cyvabex.UserIdHelper;
import com.cyvabex.cloud.avatar.ZpandTimer;
import com.cyvabex.cloud.lemon.MtcCli;
import com.cyvabex.cloud.lemon.MtcCliCfg;
import com.cyvabex.cloud.lemon.MtcCliCfgConstants;
import com.cyvabex.cloud.lemon.MtcCliConstants;
import com.cyvabex.cloud.lemon.MtcConstants;
import com.cyvabex.cloud.lemon.MtcUeConstants;
import com.cyvabex.cloud.lemon.MtcUserConstants;
import com.cyvabex.cloud.lemon.MtcUtil;
import com.cyvabex.cloud.zmf.ZmfAudio;
import com.cyvabex.cloud.zmf.ZmfVideo;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

class MtcClient implements MtcCliCfgConstants, MtcCliConstants, MtcConstants, MtcUeConstants, MtcUserConstants {
    static MtcClient getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Returns 1 on success. Otherwise it returns -1 without an armeabi-v7a ABI, -5 when the
     * library file is missing or unreadable, -4 when loading fails, -3 when no log folder can be
     * made, and -2 when native init fails. The listener is stored only on success.
     */
    final int initialize(Context context, NotifyListener listener) {
        boolean supported = false;
        lastStatus = null;
        // From API 21 every supported ABI is checked; older devices offer only the primary and
        // secondary ABI.
        if (Build.VERSION.SDK_INT >= 21) {
            for (String str : Build.SUPPORTED_ABIS) {
                if (str.equals("armeabi-v7a")) {
                    supported = true;
                    break;
                }
            }
        } else {
            supported = Build.CPU_ABI.equals("armeabi-v7a") || Build.CPU_ABI2.equals("armeabi-v7a");
        }

        if (!supported) {
            return -1;
        }
        try {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            // Checking the file before loadLibrary separates a missing file (-5) from a failed
            // load (-4).
            String libName = System.mapLibraryName("mtc");
            File file = new File(applicationInfo.nativeLibraryDir, libName);
            if (!file.exists() || !file.isFile() || !file.canRead()) {
                return -5;
            }
            System.loadLibrary("mtc");
        } catch (UnsatisfiedLinkError th) {
            return -4;
        }
        ZmfAudio.initialize(context);
        ZmfVideo.initialize(context);
        String packageName = context.getPackageName();
        MtcCliCfg.Mtc_CliCfgSetLogLevel(4);
        MtcCliCfg.Mtc_CliCfgSetAppVer(getAppVersionCode(context));
        File externalCacheDir = context.getExternalCacheDir();
        String path;
        // External cache is preferred; internal cache is used when external storage is
        // unavailable.
        if (externalCacheDir != null) {
            path = externalCacheDir.getAbsolutePath();
        } else {
            path = context.getCacheDir().getAbsolutePath();
        }
        String logDirPath = path + "/mtc/log/";
        File logDir = new File(logDirPath);
        // A folder that neither exists nor can be created turns the path to null, which the next
        // check reports as -3.
        if (!(logDir.exists() || logDir.mkdirs())) {
            logDirPath = null;
        }
        if (StringUtils.isEmpty(logDirPath)) {
            return -3;
        }
        MtcCliCfg.Mtc_CliCfgSetLogDir(logDirPath);
        MtcCliCfg.Mtc_CliCfgSetContext(context);
        ZpandTimer.init(context, packageName);
        File externalFilesDir = context.getExternalFilesDir(null);
        if (externalFilesDir != null) {
            path = externalFilesDir.getAbsolutePath();
        } else {
            path = context.getFilesDir().getAbsolutePath();
        }
        String profilesPath = path + "/mtc/profiles";
        File profilesDir = new File(profilesPath);
        // Unlike the log folder, a profiles folder that cannot be made does not stop init; null is
        // passed to Mtc_CliInit instead.
        if (!(profilesDir.exists() || profilesDir.mkdirs())) {
            profilesPath = null;
        }
        if (MtcCli.Mtc_CliInit(profilesPath, null) != ZOK) {
            return -2;
        }
        // JNI expects the slash-separated class name, e.g. com/zenrimex/conf/MtcClient, and calls
        // its notified method.
        MtcCli.Mtc_CliSetJavaNotify(MtcClient.class.getName().replace('.', '/'), "notified");
        this.listener = listener;
        return 1;
    }

    interface NotifyListener {
        void onNotify(String action, int cookie, String info);
    }

    NotifyListener listener;
    /** The app key written for an anonymous login; null when the app has none. */
    String appKey;
    /**
     * Cleared at the start of every initialize, so no status from an earlier session carries over.
     */
    String lastStatus;

    /**
     * Reads the same info and extra_cookie extras that sendBroadcast writes; a missing cookie
     * becomes 0.
     */
    BroadcastReceiver notifyReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (listener != null) {
                listener.onNotify(intent.getAction(), intent.getIntExtra("extra_cookie", 0), intent.getStringExtra("info"));
            }
        }
    };

    static int getState() {
        return MtcCli.Mtc_CliGetState();
    }

    static void cancelLoginTimeout() {
        handler.removeMessages(MSG_WHAT_TIMEOUT);
    }

    /**
     * Runs stop and close later on the handler's thread and drops any queued logout message first.
     */
    final void stopAsync() {
        handler.removeMessages(MSG_WHAT_STOP);
        handler.post(new Runnable() {
            @Override
            public final void run() {
                MtcCli.Mtc_CliStop();
                MtcCli.Mtc_CliClose();
            }
        });
    }

    /**
     * Cancels the login timeout before stopping, so a login failure is not reported after the stop
     * has begun.
     */
    static void stop() {
        handler.removeMessages(MSG_WHAT_TIMEOUT);
        MtcCli.Mtc_CliStop();
        MtcCli.Mtc_CliClose();
    }

    static String getUid() {
        return UserIdHelper.getUid();
    }

    static String getDeviceId() {
        return MtcCli.Mtc_CliGetDevId();
    }

    static void notifyNetworkChanged(int state) {
        MtcCli.Mtc_CliNetworkChanged(state);
    }

    private static final int MSG_WHAT_TIMEOUT = 100;
    private static final int MSG_WHAT_STOP = 101;

    /**
     * Turns queued messages into listener events: a timeout becomes a login failure with a fixed
     * status code, and a stop becomes a logout with empty info. obj must be an MtcClient whose
     * listener is already set.
     */
    static Handler handler = new Handler(new Handler.Callback() {
        @Override
        public final boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WHAT_TIMEOUT:
                    MtcClient client = (MtcClient) msg.obj;
                    JSONObject data = new JSONObject();
                    try {
                        data.put("MtcCliStatusCodeKey", 57605);
                        client.listener.onNotify("MtcCliServerLoginDidFailNotification", 0, data.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case MSG_WHAT_STOP:
                    MtcClient client2 = (MtcClient) msg.obj;
                    client2.listener.onNotify("MtcCliServerDidLogoutNotification", 0, "");
                    break;
            }
            return false;
        }
    });

    static void logInfo(String tag, String message) {
        MtcUtil.Mtc_AnyLogInfoStr(tag, message);
    }

    static void logDebug(String tag, String message) {
        MtcUtil.Mtc_AnyLogDbgStr(tag, message);
    }

    static void logError(String tag, String message) {
        MtcUtil.Mtc_AnyLogErrStr(tag, message);
    }

    final static String EXTRA_INFO = "info";
    final static String EXTRA_COOKIE = "extra_cookie";

    static void sendBroadcast(Context context, String action, int cookie, String info) {
        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_INFO, info);
        intent.putExtra(EXTRA_COOKIE, cookie);
        // sendBroadcastSync delivers to the registered receivers on the calling thread before it
        // returns.
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(intent);
    }

    /**
     * Returns the version code as text, for example 42 becomes "42", or "" when the package cannot
     * be looked up.
     */
    private static String getAppVersionCode(Context context) {
        String str = null;
        try {
            str = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (str == null) {
            str = "";
        }
        return str;
    }


    private static final class InstanceHolder {
        private static final MtcClient instance = new MtcClient();
    }


}
