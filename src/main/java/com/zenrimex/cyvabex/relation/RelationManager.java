/*
 * Asks the cloud client for all ids bound to the account and stores the Facebook id and the user
 * name from the reply. getAllRelations registers a one-shot notify callback and starts the request
 * with that callback's cookie. It reports the outcome to an optional RelationsCallback, either at
 * once when the request is refused or later from the notification. Only a notification named
 * MtcUeGetAllRelationsOkNotifcation whose info parses as a JSON array counts as success; any other
 * name or a parse error reports false.
 */
package com.zenrimex.cyvabex.relation;

import com.cyvabex.cloud.lemon.MtcConstants;
import com.cyvabex.cloud.lemon.MtcProf;
import com.cyvabex.cloud.lemon.MtcUe;
import com.cyvabex.cloud.lemon.MtcUeDb;
import com.cyvabex.ui.MtcNotify;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the ids bound to the account (its relations) from the server into MtcUeDb.
 */
public final class RelationManager {

    private static final RelationManager instance = new RelationManager();

    public interface RelationsCallback {
        void onResult(boolean success);
    }

    public interface UnbindCallback {
        void onResult(boolean success);
    }

    private RelationManager() {
    }

    public static RelationManager getInstance() {
        return instance;
    }

    /**
     * Stores the Facebook id and the user name the server returns; an id type missing from the
     * reply clears the stored value. The callback gets false when the request fails.
     */
    public void getAllRelations(final RelationsCallback callback) {
        MtcNotify.NotifyCallback notifyCallback = new MtcNotify.NotifyCallback() {
            @Override
            public void onNotify(String name, int cookie, String info) {
                // Removed on the first notification for this cookie, whatever its name, so the
                // callback runs only once.
                MtcNotify.removeCallback(cookie, this);
                boolean success = false;
                if ("MtcUeGetAllRelationsOkNotifcation".equals(name)) {
                    try {
                        JSONArray relations = new JSONArray(info);
                        String facebook = null;
                        String username = null;
                        for (int i = 0; i < relations.length(); i++) {
                            JSONObject relation = relations.getJSONObject(i);
                            String type = relation.optString("MtcUeIdTypeKey");
                            if ("facebook".equals(type)) {
                                facebook = relation.optString("MtcUeIdKey");
                            } else if ("username".equals(type)) {
                                username = relation.optString("MtcUeIdKey");
                            }
                        }
                        // Written only after the whole array has parsed, so a JSONException leaves
                        // the stored ids untouched. With two entries of one type, the later one
                        // wins.
                        MtcUeDb.Mtc_UeDbSetFacebook(facebook);
                        MtcUeDb.Mtc_UeDbSetUserName(username);
                        MtcProf.Mtc_ProfSaveProvision();
                        success = true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (callback != null) {
                    callback.onResult(success);
                }
            }
        };
        // The callback is registered before the request so that its cookie exists when the request
        // is sent; when the request is refused, the callback is removed again and false is
        // reported synchronously.
        int cookie = MtcNotify.addCallback(notifyCallback);
        if (MtcUe.Mtc_UeGetAllRelations(cookie) != MtcConstants.ZOK) {
            MtcNotify.removeCallback(cookie, notifyCallback);
            if (callback != null) {
                callback.onResult(false);
            }
        }
    }

    public void getAllRelations2(RelationsCallback callback) {
        getAllRelations(callback);
    }

    /**
     * The cloud client has no request that removes a bound id, so unlinking always fails.
     */
    public void unlinkFacebook(UnbindCallback callback) {
        if (callback != null) {
            callback.onResult(false);
        }
    }
}
