/*
 * Keeps one manager per game id. It requests game records and score updates from the server and
 * hands the results to registered RecordListeners. Each request registers a one-shot MtcNotify
 * callback and passes that cookie to the MtcGame call. The callback later reads the reply and
 * iterates the listeners while holding the shared list's lock. getRecords handles its batch reply
 * inline; the other requests use separate callback classes that read this manager's gameId and
 * listeners.
 */
package com.zenrimex.cyvabex.game.score;

import android.util.Log;

import com.zenrimex.cyvabex.upload.UploadInfo;
import com.cyvabex.cloud.lemon.MtcGame;
import com.cyvabex.ui.MtcNotify;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScoreManager {
    /**
     * One manager per gameId key, created on the first getInstance call for that id; entries are
     * never removed.
     */
    private static HashMap<String, ScoreManager> instances = new HashMap<>();
    public String gameId;
    /**
     * The callback classes lock and iterate this same list, so any access to it should hold its
     * lock.
     */
    public final ArrayList<RecordListener> listeners = new ArrayList<>();

    private ScoreManager(String gameId) {
        this.gameId = gameId;
    }

    /**
     * The recheck inside the lock keeps two threads that both passed the outer check from each
     * creating a manager. Repeated calls with "g" return the same object.
     */
    public static ScoreManager getInstance(String gameId) {
        if (!instances.containsKey(gameId)) {
            synchronized (ScoreManager.class) {
                if (!instances.containsKey(gameId)) {
                    instances.put(gameId, new ScoreManager(gameId));
                }
            }
        }
        return instances.get(gameId);
    }


    public final void getRecords(List<String> users) {
        // An empty list reports onRecords(true, empty list) at once, without any server call.
        if (users.size() == 0) {
            dispatchRecords(true, new ArrayList<UploadInfo>());
        } else {
            // The callback is registered before the request so that its cookie can go into
            // Mtc_GameGetUserRecord.
            int cookie = MtcNotify.addCallback(new MtcNotify.NotifyCallback() {

                @Override
                public void onNotify(String notification, int cookie, String info) {
                    Log.d(TAG, "getRecords: mtcNotified: name=" + notification + ", cookie=" + cookie + ", info=" + info);
                    if ("MtcGameGetUserRecordOkNotification".equals(notification)) {
                        try {
                            // The reply is a JSON array with one object per user, mapped into the
                            // same UploadInfo fields as the single-record callbacks; records keep
                            // the reply's order.
                            JSONArray users = new JSONArray(info);
                            ArrayList<UploadInfo> content = new ArrayList<>(users.length());
                            for (int i = 0; i < users.length(); i++) {
                                JSONObject user = users.getJSONObject(i);
                                UploadInfo uploadInfo = new UploadInfo();
                                uploadInfo.url = gameId;
                                uploadInfo.timestamp = user.optInt("MtcGameRankKey");
                                uploadInfo.width = user.optInt("MtcGameMaxScoreKey");
                                uploadInfo.type = user.optInt("MtcGamePlayTimesKey");
                                uploadInfo.height = user.optInt("MtcGameSumScoreKey");
                                uploadInfo.path = user.optString("MtcGameUserUriKey");

                                content.add(uploadInfo);
                            }
                            dispatchRecords(true, content);
                        } catch (JSONException e) {
                            Log.d(TAG, "getRecords: JSONException");
                        }
                    } else if ("MtcGameGetUserRecordDidFailNotification".equals(notification)) {
                        // A server failure reports onRecords(false, null).
                        dispatchRecords(false, null);
                    }
                    // The callback unregisters itself after any notification, so it handles one
                    // reply.
                    MtcNotify.removeCallback(cookie, this);
                }
            });
            // Users are sent as a JSON array string; for example, users a and b become ["a","b"].
            JSONArray userArray = new JSONArray();
            for (String user : users) {
                userArray.put(user);
            }
            String userList = userArray.toString();
            Log.d(TAG, "getRecords: cookie=" + cookie);
            int result = MtcGame.Mtc_GameGetUserRecord(cookie, gameId, userList);
            Log.d(TAG, "getRecords: result=" + result);
        }
    }

    /**
     * The listeners are called under the list lock; a listener that changes the list inside
     * onRecords would make the iterator throw ConcurrentModificationException.
     */
    private void dispatchRecords(boolean success, List<UploadInfo> records) {
        synchronized (listeners) {
            Iterator<RecordListener> i = listeners.iterator();
            while (i.hasNext()) {
                i.next().onRecords(success, records);
            }
        }
    }

    public final void addListener(RecordListener listener) {
        synchronized (listeners) {
            // Duplicates are ignored: adding the same listener twice registers it once, so a
            // single removeListener drops it.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public final void removeListener(RecordListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * The user's own record; GameRecordCallback reports it with self=true.
     */
    public final void getRecord() {
        MtcGame.Mtc_GameGetRecord(MtcNotify.addCallback(new GameRecordCallback(this)), gameId);
    }

    /**
     * Another user's record; GameUserRecordCallback reports it with self=false.
     */
    public final void getOtherRecord(String userUri) {
        // The one URI is sent as a one-element array such as ["uri"]; GameUserRecordCallback
        // accepts the reply as either an array or an object.
        MtcGame.Mtc_GameGetUserRecord(MtcNotify.addCallback(new GameUserRecordCallback(this)), gameId,
                new JSONArray().put(userUri).toString());
    }

    public final void updateScore(int score) {
        // The reply is handled by UpdateScoreCallback, which passes nothing on to the listeners.
        MtcGame.Mtc_GameUpdateScore(MtcNotify.addCallback(new UpdateScoreCallback(this)), gameId, score);
    }

    private static final String TAG = "ScoreManager";

}
