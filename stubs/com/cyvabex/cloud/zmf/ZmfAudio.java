// Stand-in for the cloud and media SDK (not served, native only); see README.
package com.cyvabex.cloud.zmf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;

/** Audio devices: the calls are accepted; no sound is captured or played. */
public final class ZmfAudio {
    static Context context;
    static int inputs;
    static int outputs;

    public static void initialize(Context ctx) {
        context = ctx;
    }

    /** Fails (-1) as the microphone does when the app may not record audio. */
    public static int inputStart(String source, int a, int b, int c, int d) {
        if (context != null && context.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            return -1;
        }
        inputs++;
        return 0;
    }

    public static void inputStopAll() {
        inputs = 0;
    }

    public static int outputStart(String streamType, int a, int b) {
        outputs++;
        return 0;
    }

    public static void outputStopAll() {
        outputs = 0;
    }

    /** The AudioManager stream of a name such as "STREAM_VOICE_CALL". */
    public static int outputGetStreamType(String name) {
        if ("STREAM_RING".equals(name)) {
            return AudioManager.STREAM_RING;
        } else if ("STREAM_MUSIC".equals(name)) {
            return AudioManager.STREAM_MUSIC;
        } else if ("STREAM_ALARM".equals(name)) {
            return AudioManager.STREAM_ALARM;
        } else if ("STREAM_NOTIFICATION".equals(name)) {
            return AudioManager.STREAM_NOTIFICATION;
        } else if ("STREAM_SYSTEM".equals(name)) {
            return AudioManager.STREAM_SYSTEM;
        }
        return AudioManager.STREAM_VOICE_CALL;
    }
}
