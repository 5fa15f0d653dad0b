/*
 * Receives the one send-result notification for a movie message, unregisters itself for that
 * client id, and posts a MovieNotifyResultTask with the listener's call log, the name and the
 * payload.
 */
package com.zenrimex.cyvabex.cloud;

import com.zenrimex.cyvabex.data2.TaskRunner;
import com.cyvabex.ui.MtcNotify;

final class MovieNotifyCallback implements MtcNotify.NotifyCallback {
    final MovieSendListener listener;

    MovieNotifyCallback(MovieSendListener listener) {
        this.listener = listener;
    }

    @Override
    public void onNotify(String name, int client, String payload) {
        MtcNotify.removeCallback(client, this);
        TaskRunner.post(new MovieNotifyResultTask(this, listener.task.callLog, name, payload));
    }
}
