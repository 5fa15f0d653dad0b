// Stand-in for Umeng online config (com.umeng.onlineconfig.OnlineConfigAgent), a service that is
// not served here: no parameters are ever fetched, so every key reads as empty, as the real
// agent reads before its first update.
package com.umeng.onlineconfig;

import android.content.Context;

public final class OnlineConfigAgent {

    private static final OnlineConfigAgent INSTANCE = new OnlineConfigAgent();

    private UmengOnlineConfigureListener listener;

    private OnlineConfigAgent() {
    }

    public static OnlineConfigAgent getInstance() {
        return INSTANCE;
    }

    public void setOnlineConfigListener(UmengOnlineConfigureListener listener) {
        this.listener = listener;
    }

    public void updateOnlineConfig(Context context) {
    }

    public String getConfigParams(Context context, String key) {
        return "";
    }
}
