/*
 * Queries presence for a list of user URIs through MtcBuddy and reports either a map of URI to
 * StatusInfo or a failure through StatusQueryCallback. Each request registers a MtcNotify callback
 * and passes its cookie to the native call. The callback is removed once a notification arrives or
 * the call fails to start. A batch query that fails, or that meets an entry with status 2 and a
 * last-online time of at most 1000, falls back to queryLoginProperties for a single URI. Message
 * 1000 on the handler, once posted, repeats queryStatus with the stored userUris and listener
 * every timeoutMillis.
 */
package com.zenrimex.cyvabex.userstatus;

import android.os.Message;

import com.zenrimex.cyvabex.common.WeakHandler;
import com.cyvabex.cloud.lemon.MtcBuddy;
import com.cyvabex.cloud.lemon.MtcConstants;
import com.cyvabex.cloud.lemon.MtcUe;
import com.cyvabex.ui.DebugLog;
import com.cyvabex.ui.LoginManager;
import com.cyvabex.ui.MtcNotify;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UserStatusManager {
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static UserStatusManager instance;
    /**
     * Poll period: 30 * 1000 = 30000 ms between repeated queries.
     */
    long timeoutMillis = 30 * 1000;
    StatusQueryCallback listener;
    List<String> userUris;

    private static final class UserStatusHandler extends WeakHandler<UserStatusManager> {
        public UserStatusHandler(UserStatusManager obj) {
            super(obj);
        }

        @Override
        public final void handleMessage(Message msg, UserStatusManager manager) {
            switch (msg.what) {
                case 1000:
                    // Pending copies are removed first, so exactly one poll stays queued however
                    // often 1000 was posted.
                    manager.handler.removeMessages(1000);
                    manager.handler.sendEmptyMessageDelayed(1000, manager.timeoutMillis);
                    // Runs with whatever userUris and listener hold at that moment; null or empty
                    // userUris makes it report failure to listener.
                    manager.queryStatus(manager.userUris, manager.listener);
                    break;
            }
        }
    }

    UserStatusHandler handler = new UserStatusHandler(this);

    public interface StatusQueryCallback {
        void onLoaded(HashMap<String, StatusInfo> info);

        void onFailed();
    }

    public static UserStatusManager getInstance() {
        if (instance == null) {
            instance = new UserStatusManager();
        }
        return instance;
    }

    public final void queryStatus(List<String> userUris, final StatusQueryCallback callback) {
        // A logged-out state fails at once, without touching MtcBuddy.
        if (!LoginManager.isLoggedIn()) {
            notifyFailed(callback);
        } else {
            if (userUris != null && !userUris.isEmpty()) {
                // The first URI is the only fallback target when the batch request fails.
                final String firstUri = userUris.get(0);
                DebugLog.info("UserStatusManager", "queryStatus:" + userUris.toString());
                JSONArray array = new JSONArray();
                for (String uri : userUris) {
                    array.put(uri);
                }
                final MtcNotify.NotifyCallback notifyCallback = new MtcNotify.NotifyCallback() {
                    @Override
                    public void onNotify(String name, int cookie, String param) {
                        // Entries are keyed by their UserUri; missing numbers read as 0 through
                        // optInt and optLong.
                        if ("MtcBuddyQueryUsersStatusOkNotification".equals(name)) {
                            DebugLog.info("UserStatusManager", "queryStatusOk:" + param);
                            if (callback != null) {
                                try {
                                    HashMap<String, StatusInfo> info = new HashMap<>();
                                    JSONArray array = new JSONArray(param);
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject object = array.optJSONObject(i);
                                        String uri = object.optString("UserUri");
                                        StatusInfo si = new StatusInfo();
                                        si.driveStatus = object.optInt("DriveStatus");
                                        si.rcsStatus = object.optInt("Status");
                                        long onlineTimestamp = object.optLong("T/LastOnline");
                                        /*
                                         * 最后在线时间不超过1000时单独查询该用户的登录属性，不再回调列表结果
                                         */
                                        if (si.rcsStatus == 2 &&
                                                onlineTimestamp <= 1000) {
                                            // The early return skips the removal at the end, so
                                            // the callback is removed here, and entries already
                                            // parsed are discarded. Example: A with status 3 and
                                            // T/LastOnline 5000 is stored, then B with status 2
                                            // and no T/LastOnline reads 0, so only B's login
                                            // properties are reported.
                                            queryLoginProperties(uri, callback);
                                            MtcNotify.removeCallback(cookie, this);
                                            return;
                                        } else {
                                            si.lastOnlineTimestamp = onlineTimestamp;
                                            info.put(uri, si);
                                        }
                                    }
                                    callback.onLoaded(info);
                                } catch (JSONException ex) {
                                    // On a parse error the stack trace is printed, and the
                                    // callback receives neither onLoaded nor onFailed.
                                    ex.printStackTrace();
                                }
                            }
                        } else if ("MtcBuddyQueryUsersStatusDidFailNotification".equals(name)) {
                            DebugLog.info("UserStatusManager", "queryStatusFailed:" + param);
                            // The failure carries no data, so only the first URI is retried
                            // through login properties.
                            queryLoginProperties(firstUri, callback);
                        }
                        // Reached for any notification name, so the callback is removed after its
                        // first notification.
                        MtcNotify.removeCallback(cookie, this);
                    }
                };
                int cookie = MtcNotify.addCallback(notifyCallback);
                int res = MtcBuddy.Mtc_BuddyQueryUsersStatus(cookie, array.toString(), null);
                // On a start result other than ZOK, the callback is removed and the single-URI
                // fallback runs at once.
                if (MtcConstants.ZOK != res) {
                    MtcNotify.removeCallback(cookie, notifyCallback);
                    queryLoginProperties(firstUri, callback);
                }
            } else {
                notifyFailed(callback);
            }
        }
    }

    /**
     * Asks for one user's login properties and reports a one-entry map; a null URI fails
     * immediately.
     */
    public final void queryLoginProperties(String userUri, final StatusQueryCallback callback) {
        if (userUri == null) {
            notifyFailed(callback);
        } else {
            DebugLog.info("UserStatusManager", "queryLoginProperties:" + userUri);
            final MtcNotify.NotifyCallback notifyCallback =
                    new MtcNotify.NotifyCallback() {
                        @Override
                        public void onNotify(String name, int cookie, String param) {
                            if ("MtcBuddyQueryLoginPropertiesOkNotification".equals(name)) {
                                DebugLog.info("UserStatusManager", "queryLoginProperties:" + param);
                                if (callback != null) {
                                    try {
                                        HashMap<String, StatusInfo> info = new HashMap<>();
                                        JSONObject object = new JSONObject(param);
                                        String uri = object.optString("UserUri");
                                        StatusInfo si = new StatusInfo();
                                        si.rcsStatus = object.optInt("Status");
                                        // Date is multiplied by 1000, so 1234 becomes 1234000;
                                        // driveStatus stays 0, so isOnline is false for every
                                        // result from this path.
                                        si.lastOnlineTimestamp = object.optLong("Date") * 1000;
                                        info.put(uri, si);
                                        callback.onLoaded(info);
                                    } catch (JSONException ex) {
                                        // As in queryStatus, a parse error reaches neither
                                        // callback method.
                                        ex.printStackTrace();
                                    }
                                }
                            } else if ("MtcBuddyQueryLoginPropertiesDidFailNotification".equals(name)) {
                                DebugLog.info("UserStatusManager", "queryLoginProperties:" + param);
                                notifyFailed(callback);
                            }
                            MtcNotify.removeCallback(cookie, this);
                        }
                    };
            int cookie = MtcNotify.addCallback(notifyCallback);
            int res = MtcBuddy.Mtc_BuddyQueryLoginProperties(cookie, userUri);
            // The callback is removed here because the request did not start, and failure is
            // reported instead.
            if (MtcConstants.ZOK != res) {
                MtcNotify.removeCallback(cookie, notifyCallback);
                notifyFailed(callback);
            }
        }
    }

    public static void clearLastOnline() {
        // Writes an empty value under the same T/LastOnline key that queryStatus reads for other
        // users.
        MtcUe.Mtc_UeSetStatus(0L, "T/LastOnline", "");
    }

    /**
     * A null callback is ignored, so every caller may pass null.
     */
    static void notifyFailed(StatusQueryCallback callback) {
        if (callback != null) {
            callback.onFailed();
        }
    }

}
