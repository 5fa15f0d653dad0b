// Stand-in for Umeng online config (com.umeng.onlineconfig.OnlineConfigAgent), a service that is
// not served here: an update reads the parameters from a plain JSON file, the one that the system
// property "onlineconfig.file" names, else stubs/com/umeng/onlineconfig/online_config.json (out-call prices).
// Every key reads as empty until the first update, as with the real agent.
package com.umeng.onlineconfig;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class OnlineConfigAgent {

    private static final OnlineConfigAgent INSTANCE = new OnlineConfigAgent();

    private UmengOnlineConfigureListener listener;
    private JSONObject params = new JSONObject();

    private OnlineConfigAgent() {
    }

    public static OnlineConfigAgent getInstance() {
        return INSTANCE;
    }

    public void setOnlineConfigListener(UmengOnlineConfigureListener listener) {
        this.listener = listener;
    }

    /** Takes the file's parameters; the listener hears of them later on the main looper. */
    public void updateOnlineConfig(Context context) {
        String file = System.getProperty("onlineconfig.file", "stubs/com/umeng/onlineconfig/online_config.json");
        try {
            params = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            return;
        }
        final UmengOnlineConfigureListener l = listener;
        final JSONObject data = params;
        if (l != null && data.length() > 0) {
            new Handler(Looper.getMainLooper()).post(() -> l.onDataReceived(data));
        }
    }

    public String getConfigParams(Context context, String key) {
        return params.optString(key, "");
    }
}
