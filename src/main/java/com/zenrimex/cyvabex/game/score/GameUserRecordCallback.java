/*
 * Handles the server reply to ScoreManager.getOtherRecord: one user's game record is copied into
 * an UploadInfo and passed to every listener of the owning manager.
 */
package com.zenrimex.cyvabex.game.score;

import android.util.Log;

import com.zenrimex.cyvabex.upload.UploadInfo;
import com.cyvabex.cloud.lemon.MtcUeDb;
import com.cyvabex.ui.MtcNotify;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Same mapping as GameRecordCallback, but reports with self=false. It listens for the same
 * notification names that ScoreManager.getRecords parses as an array. Here info may be an
 * array, whose first object is used, or one object; a parse failure reports failure.
 */
public final class GameUserRecordCallback implements MtcNotify.NotifyCallback {
    final ScoreManager manager;
    public GameUserRecordCallback(ScoreManager manager) {
        this.manager = manager;
    }

    @Override
    public void onNotify(String notification, int cookie, String info) {
        Log.d("ScoreManager", "getOtherRecord: mtcNotified: name=" + notification + ", cookie=" + cookie + ", info=" + info);
        if ("MtcGameGetUserRecordOkNotification".equals(notification)) {
            JSONObject user;
            try {
                // trim is used only to detect a leading bracket. Example: " [{...},{...}]" uses
                // the first object and ignores the rest. "[]" makes getJSONObject(0) throw
                // JSONException, which takes the failure path.
                user = info.trim().startsWith("[") ? new JSONArray(info).getJSONObject(0) : new JSONObject(info);
                UploadInfo uploadInfo = new UploadInfo();
                uploadInfo.url = manager.gameId;
                uploadInfo.timestamp = user.optInt("MtcGameRankKey");
                uploadInfo.width = user.optInt("MtcGameMaxScoreKey");
                uploadInfo.type = user.optInt("MtcGamePlayTimesKey");
                uploadInfo.height = user.optInt("MtcGameSumScoreKey");
                // path carries the user URI from the reply, which is how a listener can tell whose
                // record arrived.
                uploadInfo.path = user.optString("MtcGameUserUriKey");
                String userId = MtcUeDb.Mtc_UeDbGetAccountId();
                // The listeners are iterated under the list lock; changing the list from inside
                // onRecord would throw ConcurrentModificationException.
                synchronized (manager.listeners) {
                    Iterator<RecordListener> i = manager.listeners.iterator();
                    while (i.hasNext()) {
                        i.next().onRecord(true, false, uploadInfo);
                    }
                }
            } catch (JSONException e) {
                Log.d("ScoreManager", "getOtherRecord: JSONException");
                String userId = MtcUeDb.Mtc_UeDbGetAccountId();
                synchronized (manager.listeners) {
                    Iterator<RecordListener> i = manager.listeners.iterator();
                    while (i.hasNext()) {
                        i.next().onRecord(false, false, null);
                    }
                }
            }
        } else if ("MtcGameGetUserRecordDidFailNotification".equals(notification)) {
            String userId = MtcUeDb.Mtc_UeDbGetAccountId();
            // A server failure is reported exactly like a parse failure: success is false and the
            // record is null.
            synchronized (manager.listeners) {
                Iterator<RecordListener> i = manager.listeners.iterator();
                while (i.hasNext()) {
                    i.next().onRecord(false, false, null);
                }
            }
        }
        // The callback is removed after any notification, so it handles one reply.
        MtcNotify.removeCallback(cookie, this);
    }

}
