/*
 * Handles the server reply to ScoreManager.updateScore and then unregisters itself. The success
 * and failure notifications are both accepted, and neither passes a result to the manager's
 * listeners.
 */
package com.zenrimex.cyvabex.game.score;

import android.util.Log;

import com.cyvabex.ui.MtcNotify;

import java.util.Iterator;

public final class UpdateScoreCallback implements MtcNotify.NotifyCallback {
    final ScoreManager manager;

    public UpdateScoreCallback(ScoreManager manager) {
        this.manager = manager;
    }

    @Override
    public void onNotify(String notification, int cookie, String info) {
        Log.d("ScoreManager", "updateScore: mtcNotified: name=" + notification + ", cookie=" + cookie + ", info=" + info);
        if ("MtcGameUpdateScoreOkNotification".equals(notification)) {
            // walks the listeners without notifying them
            synchronized (manager.listeners) {
                Iterator<RecordListener> i = manager.listeners.iterator();
                while (i.hasNext()) {
                    i.next();
                }
            }
        } else if ("MtcGameUpdateScoreDidFailNotification".equals(notification)) {
            // The failure branch does the same as the success branch: it iterates the listeners
            // under the lock without calling them.
            synchronized (manager.listeners) {
                Iterator<RecordListener> i = manager.listeners.iterator();
                while (i.hasNext()) {
                    i.next();
                }
            }
        }
        // The callback is removed after any notification, so it serves one reply.
        MtcNotify.removeCallback(cookie, this);
    }

}
