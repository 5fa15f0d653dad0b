/*
 * Turns system broadcasts about Bluetooth headset connections and SCO audio into four abstract
 * callbacks for a subclass. The constructor registers a single receiver at once, so listening
 * starts as soon as the object exists. It runs until release() unregisters it. isHeadsetPlugged is
 * a separate on-demand query: it reads the current audio and Bluetooth state and does not depend
 * on any event received so far.
 */
package com.cyvabex.ui;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

/**
 * Listens for Bluetooth headsets connecting and disconnecting and for SCO audio starting and
 * stopping, and passes each change to the subclass.
 */
public abstract class HeadsetEventBase {

    /**
     * The application context is kept so the registration holds no activity alive; release() must
     * unregister against this same context.
     */
    private final Context context;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // A connection change without a device carries no address to report, so it is
                // dropped.
                if (device == null) {
                    return;
                }
                // A missing state extra reads as disconnected and so reports a disconnect;
                // connecting and disconnecting states match neither branch and are ignored.
                int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
                if (state == BluetoothProfile.STATE_CONNECTED) {
                    String name = null;
                    // If this throws, the name stays null and onHeadsetConnected receives null.
                    try {
                        name = device.getName();
                    } catch (SecurityException e) {
                        // Without the Bluetooth permission the device stays unnamed.
                    }
                    onHeadsetConnected(device.getAddress(), name);
                } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
                    onHeadsetDisconnected(device.getAddress());
                }
            } else if (AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED.equals(action)) {
                // A missing extra defaults to the error state, which matches neither branch; the
                // connecting state is ignored the same way.
                int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_ERROR);
                if (state == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
                    onScoAudioConnected();
                } else if (state == AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {
                    onScoAudioDisconnected();
                }
            }
        }
    };

    public HeadsetEventBase(Context context) {
        this.context = context.getApplicationContext();
        IntentFilter filter = new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
        this.context.registerReceiver(receiver, filter);
    }

    /**
     * Stops listening; call it when the listener is discarded, since the receiver is registered on
     * the application context.
     */
    public void release() {
        context.unregisterReceiver(receiver);
    }

    /**
     * True when a wired headset is plugged in or a Bluetooth headset is connected.
     */
    public boolean isHeadsetPlugged() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null && audioManager.isWiredHeadsetOn()) {
            return true;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        try {
            // Only the HEADSET profile is checked, so a device connected through other profiles
            // alone does not count.
            return adapter != null && adapter.getProfileConnectionState(BluetoothProfile.HEADSET)
                    == BluetoothProfile.STATE_CONNECTED;
        } catch (SecurityException e) {
            // Without the Bluetooth permission, no connected headset is reported.
            return false;
        }
    }

    public abstract void onHeadsetConnected(String deviceAddress, String name);

    public abstract void onHeadsetDisconnected(String deviceAddress);

    public abstract void onScoAudioConnected();

    public abstract void onScoAudioDisconnected();
}
