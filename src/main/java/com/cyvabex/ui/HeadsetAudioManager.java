/*
 * Keeps parallel lists of connected headset addresses and names, updated from HeadsetEventBase
 * callbacks, and notifies a weakly held listener after each change. It also remembers the last
 * speakerphone value set through it. It clears that value when SCO audio connects and writes it
 * back to AudioManager when SCO audio disconnects.
 */
package com.cyvabex.ui;

import android.content.Context;
import android.media.AudioManager;

import com.zenrimex.cyvabex.JApplication;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Tracks connected headsets and keeps the speakerphone state across SCO audio connections.
 */
public class HeadsetAudioManager extends HeadsetEventBase {
    private static final String TAG = HeadsetAudioManager.class.getName();

    /**
     * deviceNames and deviceAddresses are parallel: entry i of each belongs to the same headset,
     * so they must be changed together.
     */
    public ArrayList<String> deviceNames = new ArrayList<>();
    public ArrayList<String> deviceAddresses = new ArrayList<>();

    public interface HeadsetListener {
        void onRouteChanged();
    }

    /**
     * Held weakly so this manager does not keep the listener alive; once collected, route changes
     * simply go unreported.
     */
    private WeakReference<HeadsetListener> listener;

    private boolean speakerphoneOn = false;

    public HeadsetAudioManager(Context context) {
        super(context);
    }

    public final void setListener(HeadsetListener listener) {
        this.listener = listener == null ? null : new WeakReference<>(listener);
    }

    private HeadsetListener getListener() {
        return listener == null ? null : listener.get();
    }

    public final boolean setSpeakerphone(boolean on) {
        // The return value says whether a headset is plugged, not whether the speakerphone change
        // took effect.
        boolean headsetPlugged = super.isHeadsetPlugged();
        AudioManager audioManager = (AudioManager) JApplication.instance.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setSpeakerphoneOn(on);
        // Remembered so onScoAudioDisconnected can restore it.
        speakerphoneOn = on;
        return headsetPlugged;
    }

    @Override
    public final void onScoAudioDisconnected() {
        if (DebugLog.enabled) {
            DebugLog.info(TAG, "onScoAudioDisconnected");
        }
        AudioManager audioManager = (AudioManager) JApplication.instance.getSystemService(Context.AUDIO_SERVICE);
        // Writes back the value last stored by setSpeakerphone, or false if it was not called
        // since SCO connected.
        audioManager.setSpeakerphoneOn(speakerphoneOn);
    }

    @Override
    public final void onScoAudioConnected() {
        if (DebugLog.enabled) {
            DebugLog.info(TAG, "onScoAudioConnected");
        }
        // Forgets any earlier choice: setSpeakerphone(true), then SCO connect, then disconnect
        // leaves the speaker off.
        speakerphoneOn = false;
    }

    @Override
    public final void onHeadsetDisconnected(String deviceAddress) {
        if (DebugLog.enabled) {
            DebugLog.info(TAG, "onHeadsetDisconnected:" + deviceAddress);
        }
        // Looks up by address; with duplicate addresses the first entry is removed, along with the
        // name at the same index.
        int index = deviceAddresses.indexOf(deviceAddress);
        deviceAddresses.remove(index);
        deviceNames.remove(index);
        HeadsetListener listener = getListener();
        if (listener != null) {
            listener.onRouteChanged();
        }
    }

    @Override
    public final void onHeadsetConnected(String deviceAddress, String name) {
        // Appended without a duplicate check, keeping both lists the same length.
        deviceAddresses.add(deviceAddress);
        deviceNames.add(name);
        if (DebugLog.enabled) {
            DebugLog.info(TAG, "onHeadsetConnected:" + name);
        }
        HeadsetListener listener = getListener();
        if (listener != null) {
            listener.onRouteChanged();
        }
    }
}
