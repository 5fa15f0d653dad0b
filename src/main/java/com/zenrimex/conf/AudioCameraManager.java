/*
 * Singleton that holds the app's AudioManager and a wired-headset flag, plus static helpers that
 * pick camera names from the ZMF video layer. init() must run first, because it fetches the
 * AudioManager, reads the current headset state and registers the receiver. Until then, the
 * receiver, setup() and setSpeakerOn() would hit a null audioManager. The camera helpers return
 * null, not an empty name, when nothing usable is found.
 */
package com.zenrimex.conf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.zenrimex.conf.util.StringUtils;
import com.cyvabex.cloud.lemon.MtcConstants;
import com.cyvabex.cloud.zmf.ZmfVideo;

/**
 * Provides access to hardware interface managers.
 */
class AudioCameraManager implements MtcConstants {

    static AudioCameraManager getInstance() {
        return InstanceHolder.instance;
    }

    AudioManager audioManager;
    /**
     * Set from the AudioManager in init() and then updated by the receiver; an unplug outside
     * output mode 2 leaves it unchanged.
     */
    boolean wiredHeadsetOn;

    /**
     * The "state" extra is 1 on plug. Unplugging changes the speaker and clears wiredHeadsetOn
     * only while the default audio output mode is 2.
     */
    private BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // A missing extra reads as 0, so it is handled like an unplug.
            int state = intent.getIntExtra("state", 0);
            if (state == 1) {
                wiredHeadsetOn = true;
                audioManager.setSpeakerphoneOn(false);
            }
            else if (ConferenceConfigManager.InstanceHolder.instance.getConfig().defaultAudioOutputMode == 2) {
                wiredHeadsetOn = false;
                // open speaker
                audioManager.setSpeakerphoneOn(true);
            }
        }
    };

    final void init(Context context) {
        audioManager = (AudioManager)
                context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        wiredHeadsetOn = audioManager.isWiredHeadsetOn();
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        context.registerReceiver(headsetReceiver, intentFilter);
    }

    static String getFrontCameraName() {
        return ZmfVideo.CaptureFront();
    }

    static String getDefaultCameraName() {
        // use front camera by default
        String name = ZmfVideo.CaptureFront();
        // The fallback order is front, then back, then the first enumerated camera with a
        // non-empty name; e.g. with front and back empty and names "" and "A" at indices 0 and 1,
        // "A" is returned.
        if (StringUtils.isEmpty(name)) {
            name = ZmfVideo.CaptureBack();
            if (StringUtils.isEmpty(name)) {
                int count = ZmfVideo.cameraGetCount();
                if (count > 0) {
                    for (int i = 0; i < count; i++) {
                        String[] cameraInfo = new String[2];
                        ZmfVideo.cameraGetName(i, cameraInfo);
                        name = cameraInfo[0];
                        if (!StringUtils.isEmpty(name)) return name;
                    }
                }
                // Reached only when no camera reports a name, so an empty result is turned into
                // null.
                name = null;
            }
        }
        return name;
    }

    static String getNextCameraName(String cameraName) {
        int idx = ZmfVideo.captureGetIndex(cameraName);
        if (idx < 0) {
            return null;
        }

        int count = ZmfVideo.cameraGetCount();
        // Moves to the next index and wraps: with 3 cameras, index 2 becomes 3, which exceeds the
        // last index 2 and resets to 0. An unknown camera or a count of 0 gives null.
        idx++;
        String name = null;
        if (count > 0) { //存在摄像头准备切换
            int tmp = count - 1; //最后一个拍摄设备的索引
            if (idx > tmp) idx = 0;
            String[] cameraInfo = new String[2];
            ZmfVideo.cameraGetName(idx, cameraInfo);
            name = cameraInfo[0];
            if (StringUtils.isEmpty(name)) name = null;
        }
        return name;
    }

    /** Once a room is joined: call audio mode and audio focus for the voice stream. */
    final void setup() {
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.requestAudioFocus(null, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN);
    }

    final void setSpeakerOn(boolean on) {
        audioManager.setSpeakerphoneOn(on);
    }

    private AudioCameraManager() {}

    /**
     * The holder defers construction until the first getInstance() call, and JVM class
     * initialization makes that creation happen once.
     */
    private static final class InstanceHolder {
        private static final AudioCameraManager instance = new AudioCameraManager();
    }
}
