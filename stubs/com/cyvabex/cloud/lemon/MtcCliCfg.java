// Stand-in for the cloud and media SDK (not served, native only); see README.
package com.cyvabex.cloud.lemon;

import android.content.Context;

/** Client settings; kept for the process. */
public final class MtcCliCfg {
    static String appVer;
    static Context context;
    static String logDir;
    static int logLevel;
    static int waitMsBeforeSuspend;

    public static void Mtc_CliCfgSetAppVer(String ver) {
        appVer = ver;
    }

    public static void Mtc_CliCfgSetContext(Context ctx) {
        context = ctx;
    }

    public static void Mtc_CliCfgSetLogDir(String dir) {
        logDir = dir;
    }

    public static void Mtc_CliCfgSetLogLevel(int level) {
        logLevel = level;
    }

    public static void Mtc_CliCfgSetWaitMsBeforeSuspend(int ms) {
        waitMsBeforeSuspend = ms;
    }
}
