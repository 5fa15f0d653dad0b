/*
 * Runs on its own thread to put the shared AudioManager in communication mode and take voice-call
 * audio focus, then starts ZMF audio output. Audio input starts only if output start returns ZOK;
 * a failed output start is just logged. The manager passed in must already be initialised so that
 * its audioManager is set.
 */
package com.zenrimex.conf;

import android.media.AudioManager;
import android.util.Log;

import com.cyvabex.cloud.lemon.MtcConstants;
import com.cyvabex.cloud.zmf.ZmfAudio;

/**
 * Starts the audio playback and recording in a background thread.
 */
final class AudioStartThread extends Thread {

    final AudioCameraManager manager;

    AudioStartThread(AudioCameraManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        // switch to communication mode and request audio focus
        if (AudioManager.MODE_IN_COMMUNICATION != manager.audioManager.getMode()) {
            manager.audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        }
        manager.audioManager.requestAudioFocus(null, AudioManager.STREAM_VOICE_CALL,
                AudioManager.AUDIOFOCUS_GAIN);
        // start audio
        if (MtcConstants.ZOK == ZmfAudio.outputStart("STREAM_VOICE_CALL", 0, 0)) {
            ZmfAudio.inputStart("VOICE_COMMUNICATION", 0, 0, 1, 0);
        }
        else {
            Log.i(AudioCameraManager.class.getSimpleName(), "syncStartAudio, ZmfAudio.outputStart error");
        }
    }
}
