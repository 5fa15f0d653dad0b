/*
 * Handles the server reply to ScoreManager.getRecord and reports the current user's game record,
 * with self set to true, to every listener of that manager. The reply's JSON object is copied into
 * an UploadInfo, whose fields are reused to hold the record values.
 */
package com.zenrimex.cyvabex.game.score;

import android.util.Log;

import com.zenrimex.cyvabex.upload.UploadInfo;
import com.cyvabex.ui.MtcNotify;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class GameRecordCallback implements MtcNotify.NotifyCallback {
    final ScoreManager manager;
    public GameRecordCallback(ScoreManager manager) {
        this.manager = manager;
    }

    @Override
    public void onNotify(String notification, int cookie, String info) {
        Log.d("ScoreManager", "getRecord: mtcNotified: name=" + notification + ", cookie=" + cookie + ", info=" + info);
        // The success reply is one JSON object. Rank goes to timestamp, max score to width, play
        // count to type, score sum to height, user URI to path, and the manager's gameId to url.
        if ("MtcGameGetRecordOkNotification".equals(notification)) {
            JSONObject user;
            try {
                user = new JSONObject(info);
                UploadInfo uploadInfo = new UploadInfo();
                uploadInfo.url = manager.gameId;
                uploadInfo.timestamp = user.optInt("MtcGameRankKey");
                uploadInfo.width = user.optInt("MtcGameMaxScoreKey");
                uploadInfo.type = user.optInt("MtcGamePlayTimesKey");
                uploadInfo.height = user.optInt("MtcGameSumScoreKey");
                uploadInfo.path = user.optString("MtcGameUserUriKey");
                // The loop runs under the listener list lock. A listener that adds or removes
                // listeners from inside onRecord would change the list mid-iteration and make the
                // iterator throw ConcurrentModificationException.
                synchronized (manager.listeners) {
                    Iterator<RecordListener> i = manager.listeners.iterator();
                    while (i.hasNext()) {
                        i.next().onRecord(true, true, uploadInfo);
                    }
                }
            } catch (JSONException e) {
                Log.d("ScoreManager", "getRecord: JSONException");
                synchronized (manager.listeners) {
                    Iterator<RecordListener> i = manager.listeners.iterator();
                    while (i.hasNext()) {
                        i.next().onRecord(false, true, null);
                    }
                }
            }
        } else if ("MtcGameGetRecordDidFailNotification".equals(notification)) {
            synchronized (manager.listeners) {
                Iterator<RecordListener> i = manager.listeners.iterator();
                while (i.hasNext()) {
                    i.next().onRecord(false, true, null);
                }
            }
        }
        // The callback is removed after any notification, including names that match neither
        // branch, so it serves one notification only.
        MtcNotify.removeCallback(cookie, this);
    }

}
