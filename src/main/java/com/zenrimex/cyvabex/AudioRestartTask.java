/*
 * Restarts call audio off the main thread, then handles the result on the main thread.
 * doInBackground tries to start audio I/O on the activity's current device and output up to three
 * times. onPostExecute receives the last return code. On failure it resets the audio mode and
 * tries the default device and output 0, then the chosen pair again. Only if both fail does it
 * stop all I/O, show the microphone error and upload diagnostics. On success it notifies the
 * activity with the restart flag.
 */
package com.zenrimex.cyvabex;

import android.media.AudioManager;
import android.os.AsyncTask;

import com.zenrimex.cyvabex.analytics.Analytics2;
import com.cyvabex.cloud.zmf.ZmfAudio;
import com.cyvabex.ui.DiagnosticsUploader;
import com.tencent.bugly.crashreport.CrashReport;

final class AudioRestartTask extends AsyncTask {
    AudioRestartTask(CallActivity callActivity, boolean restart) {
        this.callActivity = callActivity;
        this.restart = restart;
    }

    @Override
    protected Object doInBackground(Object[] data) {
        return retryAudioRestart();
    }

    /**
     * A non-zero code means failure. If the call is not active, retCode keeps its previous value,
     * so on the first pass it stays 0 and the loop ends at once.
     */
    private Integer retryAudioRestart() {
        int retCode = 0;
        // Each failed attempt stops all input and output and sleeps one second, including the
        // third. Three failures with code 5 therefore take about three seconds, log "5" and return
        // 5.
        for (int i = 0; i < 3; ++i) {
            // The lock on the activity keeps the active check and the start call together, so the
            // call cannot end between them.
            synchronized (callActivity) {
                if (callActivity.isCallActive()) {
                    retCode = callActivity.startAudioIo(callActivity.getAudioDevice(),
                            callActivity.getAudioOutput());
                }
            }
            if (retCode == 0) {
                break;
            }
            ZmfAudio.inputStopAll();
            ZmfAudio.outputStopAll();
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (retCode != 0) {
            Analytics2.logCallAudioStartFailed(callActivity, String.valueOf(retCode));
        }
        return retCode;
    }

    @Override
    protected void onPostExecute(Object o) {
        boolean restartSuccess = true;
        int retCode = (Integer) o;
        if (retCode != 0) {
            // If audio was never started there is nothing to recover, and onAudioRestarted is not
            // called.
            if (!callActivity.isAudioStarted()) {
                return;
            }
            if (callActivity.audioManager != null) {
                try {
                    // The mode goes back to normal before retrying. Exceptions from the audio
                    // manager are only reported, so the retries still run.
                    if (callActivity.audioManager.getMode() != AudioManager.MODE_NORMAL) {
                        callActivity.audioManager.setMode(AudioManager.MODE_NORMAL);
                    }
                } catch (Exception e) {
                    CrashReport.postCatchedException(e);
                }
            }
            // The first fallback uses device 0 and output 0; the activity's chosen pair is tried
            // once more only after stopping everything.
            retCode = callActivity.startAudioIo(0, 0);
            if (retCode != 0) {
                ZmfAudio.inputStopAll();
                ZmfAudio.outputStopAll();
                retCode = callActivity.startAudioIo(callActivity.getAudioDevice(), callActivity.getAudioOutput());
            }
            if (retCode != 0) {
                ZmfAudio.inputStopAll();
                ZmfAudio.outputStopAll();
                restartSuccess = false;
                callActivity.showMicrophoneErrorDialog();
                Analytics2.logCallAudioRestartFailed(callActivity, String.valueOf(retCode));
                DiagnosticsUploader.scheduleArchiveCommit(
                        0, false,
                        "call_audio_restart_failed:" + retCode + CallActivity.getCallInfo() + " outputFailed:" + callActivity.mOutputFailCount + " inputFailed:" + callActivity.lastRoute,
                        "call_audio_restart_failed");
            }
        }
        // Stays true when the background attempt succeeded or a fallback succeeded.
        if (restartSuccess) {
            callActivity.onAudioRestarted(restart);
        }
    }

    final CallActivity callActivity;
    final boolean restart;
}
