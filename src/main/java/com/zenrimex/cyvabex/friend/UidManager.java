/*
 * Resolves input strings to user ids through the server's buddy query and reports the outcome to a
 * FindUidListener. findUids maps each input with a UidMapper, validates it, and splits the results
 * into batches of at most 1000. findUidInternal sends one batch. Its QueryCallback merges the
 * returned pairs into a shared map and then sends the next batch. With no batch left, the listener
 * gets onSuccess with the map, or onFailure with code 3 and the partial map if a batch failed.
 * Early failures go through onFindUidFailed, which logs, records an analytics event and calls a
 * non-null listener.
 */
package com.zenrimex.cyvabex.friend;

import android.text.TextUtils;

import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.analytics.Analytics;
import com.zenrimex.cyvabex.analytics.EventBuilder;
import com.zenrimex.cyvabex.call2.UmengAnalytics;
import com.cyvabex.cloud.lemon.Mtc;
import com.cyvabex.cloud.lemon.MtcBuddy;
import com.cyvabex.cloud.lemon.MtcUser;
import com.cyvabex.ui.DebugLog;
import com.cyvabex.ui.LoginManager;
import com.cyvabex.ui.MtcNotify;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public final class UidManager {

    /**
     * Passes each string through unchanged, so findUid can reuse the batch path for a single
     * input.
     */
    private static final UidMapper<String> identityMapper = new UidMapper<String>() {
        @Override public String toUid(String source) {
            return source;
        }
    };

    /**
     * A null or empty uid fails with code 1 before any request. Otherwise the caller's listener is
     * wrapped so that success also requires a result for this input.
     */
    public static void findUid(final String uid, final FindUidListener listener) {
        if (uid == null || uid.length() == 0) {
            onFindUidFailed(listener, 1, null);
            return;
        }

        findUids(Collections.singletonList(uid), identityMapper, new FindUidListener() {
            @Override public void onSuccess(Map<String, String> map) {
                if (listener != null) {
                    // The result map is keyed by the first element of each reply pair. Success
                    // therefore needs a non-empty id stored under the exact input string;
                    // otherwise the failure code is 3.
                    if (TextUtils.isEmpty(map.get(uid))) {
                        onFindUidFailed(listener, 3, null);
                    } else {
                        listener.onSuccess(map);
                    }
                }
            }

            @Override public void onFailure(int code, Map<String, String> map) {
                onFindUidFailed(listener, code, map);
            }
        });
    }

    /**
     * Fails with code 1 for a null or empty list or a null mapper, and with code 5 when the
     * network type is -2. If any mapped value fails the URI check, it fails with code 2 and
     * nothing is sent.
     */
    public static <T> void findUids(Collection<T> list, UidMapper<T> mapper, FindUidListener listener) {
        DebugLog.info("ServerFriend", "UidManager.findUid, list: " + (list == null ? "null" : list.size()));
        if (list == null || list.size() == 0 || mapper == null) {
            onFindUidFailed(listener, 1, null);
            return;
        }
        if (LoginManager.getNetworkType() == -2) {
            onFindUidFailed(listener, 5, null);
            return;
        }

        LinkedList<JSONArray> dataList = new LinkedList<JSONArray>();
        JSONArray jUidList = new JSONArray();
        String uid;
        for (T object : list) {
            uid = mapper.toUid(object);
            if (!MtcUser.Mtc_UserIsValidUri(uid)) {
                onFindUidFailed(listener, 2, null);
                return;
            }
            // The size check runs before each put. Example: 2500 inputs give batches of 1000, 1000
            // and 500; exactly 1000 inputs give one batch and no empty one.
            if (jUidList.length() >= 1000) {
                dataList.add(jUidList);
                jUidList = new JSONArray();
            }
            jUidList.put(uid);
        }
        dataList.add(jUidList);
        // Batches run one at a time: the next one is sent only from the previous batch's callback,
        // and all of them share this result map.
        findUidInternal(dataList.iterator(), listener, new HashMap<String, String>(), false);
    }

    /**
     * tryAgain carries forward whether an earlier batch failed, so the final report can be a
     * failure even when later batches succeed.
     */
    private static void findUidInternal(Iterator<JSONArray> it,  FindUidListener listener,  Map<String, String> resultMap, boolean tryAgain) {
        if (it.hasNext()) {
            JSONArray uidList = it.next();
            DebugLog.info("ServerFriend", "UidManager.findUidInternal, has data, size=" + uidList.length());
            QueryCallback callback = new QueryCallback(listener, resultMap, it, tryAgain);
            // The callback is registered first so that its cookie can be passed with the query and
            // matched when the reply notification arrives.
            int cookie = MtcNotify.addCallback(callback);
            int code = MtcBuddy.Mtc_BuddyQueryUserId(cookie, uidList.toString());
            JApplication app = JApplication.instance;
            Analytics.refresh();
            UmengAnalytics.onEvent(app, "FindUid", (String) null);
            // If the send call does not return ZOK, the callback is removed and the failure code
            // is 4. The remaining batches are not sent, and the partial results are not passed on
            // (the map is null).
            if (code != Mtc.ZOK) {
                MtcNotify.removeCallback(cookie, callback);
                onFindUidFailed(listener, 4, null);
            }
        } else {
            DebugLog.info("ServerFriend", "UidManager.findUidInternal, no data left");
            // The iterator is exhausted: a batch failure seen earlier becomes code 3 with whatever
            // ids were collected, otherwise the full map is reported as success.
            if (tryAgain) {
                onFindUidFailed(listener, 3, resultMap);
            } else {
                JApplication app = JApplication.instance;
                Analytics.refresh();
                UmengAnalytics.onEvent(app, "FindUidOk", (String) null);
                if (listener != null) {
                    listener.onSuccess(resultMap);
                }
            }
        }
    }

    /**
     * The map is passed to onFailure as given. It is null on every path except code 3 from
     * findUidInternal and failures forwarded through findUid's wrapper.
     */
    private static void onFindUidFailed(FindUidListener listener, int code, Map<String, String> realPhone) {
        DebugLog.info("ServerFriend", "UidManager.onFindUidFailed: " + code);
        JApplication app = JApplication.instance;
        new EventBuilder().put("info", code);
        Analytics.refresh();
        UmengAnalytics.onEvent(app, "FindUidFailed", String.valueOf(code));
        if (listener != null) {
            listener.onFailure(code, realPhone);
        }
    }

    /**
     * Map keys are the input strings as the server returns them, and values are the resolved ids.
     */
    public interface FindUidListener {

        void onSuccess(Map<String, String> inputToUidMap);

        void onFailure(int e, Map<String, String> inputToUidMap);
    }

    /**
     * One instance per batch. It holds the shared result map and the iterator over the batches not
     * yet sent.
     */
    private static final class QueryCallback implements MtcNotify.NotifyCallback {

        private FindUidListener listener;
        private Map<String, String> results;
        private Iterator<JSONArray> remaining;
        private boolean finalAttempt;

        QueryCallback(FindUidListener listener, Map<String, String> results, Iterator<JSONArray> remaining, boolean finalAttempt) {
            this.listener = listener;
            this.results = results;
            this.remaining = remaining;
            this.finalAttempt = finalAttempt;
        }

        @Override public void onNotify(String notification, int cookie, String info) {
            try {
                // Each element of info is an array of input and uid. Pairs with an empty uid are
                // skipped. Null or empty info adds nothing, but the batch sequence still
                // continues.
                if (info != null && info.length() > 0) {
                    JSONArray jList = new JSONArray(info);
                    JSONArray jItem;
                    String phone;
                    String uid;
                    for (int i = 0; i < jList.length(); i++) {
                        jItem = jList.getJSONArray(i);
                        phone = jItem.optString(0);
                        uid = jItem.optString(1);
                        if (!TextUtils.isEmpty(uid)) {
                            results.put(phone, uid);
                        }
                    }
                }
                // once a batch has failed, the remaining ones still run but the result is reported as failed
                if (finalAttempt || "MtcBuddyQueryUserIdDidFailNotification".equals(notification)) {
                    findUidInternal(remaining, listener, results, true);
                } else if ("MtcBuddyQueryUserIdOkNotification".equals(notification)) {
                    findUidInternal(remaining, listener, results, false);
                }
            } catch (JSONException e) {
                // A malformed reply fails with code 6, and the remaining batches are not sent.
                onFindUidFailed(listener, 6, null);
            }
            // Removal runs after both the normal and the exception path, so each callback handles
            // a single notification.
            MtcNotify.removeCallback(cookie, this);
        }
    }
}
