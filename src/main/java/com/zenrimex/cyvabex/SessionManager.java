/*
 * Holds login-session hooks on a process-wide singleton. onUserInitialized reports the user id and
 * initialises the message, friend, conversation, group and meeting managers. onNeedLoadData runs
 * the post-login data load at most once, until onEveryLogoutOk clears the static dataLoaded flag.
 * When the user is logged in, that load also asks the server for all id relations. A one-shot
 * notify callback then copies changed uid, phone, username, facebook and email values into
 * MtcUeDb, saving provisioning only if something changed.
 */
package com.zenrimex.cyvabex;

import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zenrimex.cyvabex.account.ProfileManager;
import com.zenrimex.cyvabex.contact.ContactManager;
import com.zenrimex.cyvabex.contact.ContactObserverManager;
import com.zenrimex.cyvabex.call2.CountryCodeUtil;
import com.zenrimex.cyvabex.db.GroupRepository;
import com.zenrimex.cyvabex.discover.out.CreditManager;
import com.zenrimex.cyvabex.friend.ServerFriendManager;
import com.zenrimex.cyvabex.group.meeting.MeetingManager;
import com.zenrimex.cyvabex.im.MessageManager;
import com.zenrimex.cyvabex.message.CallLogManager2;
import com.zenrimex.cyvabex.message.ConversationManager2;
import com.zenrimex.cyvabex.message.ConversationManager3;
import com.zenrimex.cyvabex.facebook.FriendRegistry;
import com.cyvabex.cloud.lemon.MtcProf;
import com.cyvabex.cloud.lemon.MtcUe;
import com.cyvabex.cloud.lemon.MtcUeDb;
import com.cyvabex.ui.DebugLog;
import com.cyvabex.ui.LoginManager;
import com.cyvabex.ui.MtcNotify;
import com.tencent.bugly.crashreport.CrashReport;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 适用于初始化所有manager
 */
public final class SessionManager {
    /**
     * Created eagerly when the class loads, and the private constructor keeps it the only
     * instance.
     */
    private static SessionManager INSTANCE = new SessionManager();
    /**
     * Static and shared by all callers. It is set true at the end of onNeedLoadData and false in
     * onEveryLogoutOk.
     */
    private static boolean dataLoaded;

    /**
     * Starts as NONE and changes only through recordManualLogin. In this class it is read only for
     * the log line in onNeedLoadData.
     */
    private int loginType = CMD_LOGIN_TYPE_NONE;
    private static final int CMD_LOGIN_TYPE_NONE = 0;
    private static final int CMD_LOGIN_TYPE_MANUAL = 1;

    private SessionManager() {
    }

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    public final void recordManualLogin() {
        Log.d("MomentCatcher", "recordManualLogin");
        loginType = CMD_LOGIN_TYPE_MANUAL;
    }

    /**
     * Reports the user id as idTypeX:id. For example, the phone id 123 gives "phone:123". The
     * crash reporter gets it only when debug logging is off.
     */
    public static void onUserInitialized() {
        Log.d("MomentCatcher", "onUserInitialized");
        String userId = "" + MtcUeDb.Mtc_UeDbGetIdTypeX() + ":" + MtcUeDb.Mtc_UeDbGetId();
        if (!DebugLog.enabled) {
            CrashReport.setUserId(userId);
        }
        if (JApplication.instance != null) {
            JApplication.instance.onNetworkReady();
        }
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(JApplication.instance);
        firebaseAnalytics.setUserId(userId);

        // Managers start in this fixed order after the id is reported: messages, friends,
        // conversations, a group realm reopen, then meetings.
        MessageManager.init();
        ServerFriendManager.init();
        ConversationManager3.init();
        ConversationManager2.init();
        ConversationManager3.init();
        GroupRepository.reopenRealm();
        MeetingManager.init();
    }

    final void onNeedLoadData() {
        Log.d("MomentCatcher", "onNeedLoadData, type=" + loginType);
        // Later calls return at once until logout resets the flag, so friends, relations, contact
        // sync and credit load once per login.
        if (dataLoaded) {
            return;
        }
        ServerFriendManager.onLoginOk();

        // The relation fetch is asynchronous. The cookie returned by addCallback goes with the
        // request, and the callback later removes itself using that same cookie.
        if (LoginManager.isLoggedIn()) {
            // Sync the locally stored account ids with the server's relations
            MtcUe.Mtc_UeGetAllRelations(MtcNotify.addCallback(setUidAndRelationsIfNeeded));
        }

        DebugLog.info("MomentCatcher", "start sync contacts");
        ContactManager.startSync();
        ContactObserverManager.getInstance().registerObserver();

        CreditManager.fetchCredit();

        // Set only after every step above has been started. If one of them throws, the flag stays
        // false and the next call tries again.
        dataLoaded = true;
    }

    /**
     * A single static callback serves every request. It acts only on the relations-ok
     * notification, but it removes itself for the given cookie on any notification it receives.
     */
    private static MtcNotify.NotifyCallback setUidAndRelationsIfNeeded = new MtcNotify.NotifyCallback() {
        @Override
        public void onNotify(String name, int cookie, String info) {
            Log.d("MomentCatcher", "setUidAndRelationsIfNeeded name: " + name + " cookie: " + cookie + " info: " + info);
            if ("MtcUeGetAllRelationsOkNotifcation".equals(name)) {
                try {
                    JSONArray relations = new JSONArray(info);
                    String phone = null;
                    String email = null;
                    String facebook = null;
                    String username = null;
                    // Each relation's type key chooses which id to keep, and unknown types are
                    // ignored. If a type repeats, the last one wins. For example,
                    // [{"MtcUeIdTypeKey":"phone","MtcUeIdKey":"123"}] leaves phone "123" and the
                    // other ids null. A relation without a type key makes getString throw.
                    for (int i = 0; i < relations.length(); i++) {
                        JSONObject relation = relations.getJSONObject(i);
                        String type = relation.getString("MtcUeIdTypeKey");
                        if ("phone".equals(type)) {
                            phone = relation.optString("MtcUeIdKey");
                        } else if ("username".equals(type)) {
                            username = relation.optString("MtcUeIdKey");
                        } else if ("facebook".equals(type)) {
                            facebook = relation.optString("MtcUeIdKey");
                        } else if ("email".equals(type)) {
                            email = relation.optString("MtcUeIdKey");
                        }
                    }

                    boolean nameUpdated = false;
                    // The local id type decides what the server may overwrite. Type 3 keeps the
                    // stored phone, and type 5 keeps the stored facebook id.
                    int type = MtcUeDb.Mtc_UeDbGetIdType();
                    if (!TextUtils.equals(MtcUeDb.Mtc_UeDbGetUid(), MtcUe.Mtc_UeGetUid())) {
                        MtcUeDb.Mtc_UeDbSetUid(MtcUe.Mtc_UeGetUid());
                        nameUpdated = true;
                    }
                    if (type != 3) {
                        if (!TextUtils.equals(MtcUeDb.Mtc_UeDbGetPhone(), phone)) {
                            MtcUeDb.Mtc_UeDbSetPhone(phone);
                            // A changed phone also resets the app country code derived from that
                            // number.
                            String countryCode = CountryCodeUtil.getDialCodeForNumber(phone);
                            JApplication.setCountryCode(countryCode);
                            nameUpdated = true;
                        }
                    }
                    // Username and email are synced for every id type, so a relation list that
                    // lacks them writes null over the stored values.
                    if (!TextUtils.equals(MtcUeDb.Mtc_UeDbGetUserName(), username)) {
                        MtcUeDb.Mtc_UeDbSetUserName(username);
                        nameUpdated = true;
                    }
                    if (type != 5) {
                        if (!TextUtils.equals(MtcUeDb.Mtc_UeDbGetFacebook(), facebook)) {
                            MtcUeDb.Mtc_UeDbSetFacebook(facebook);
                            nameUpdated = true;
                        }
                    }
                    if (!TextUtils.equals(MtcUeDb.Mtc_UeDbGetEmail(), email)) {
                        MtcUeDb.Mtc_UeDbSetEmail(email);
                        nameUpdated = true;
                    }

                    // Provisioning is saved once, and only when at least one field above changed.
                    if (nameUpdated) {
                        MtcProf.Mtc_ProfSaveProvision();
                    }

                    // For id type 3, Facebook friends are requested after the ids are synced.
                    if (type == 3) {
                        FriendRegistry.getInstance();
                        FriendRegistry.requestFacebookFriends();
                        FriendRegistry.requestFacebookFriends();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // This runs for every notification this callback sees, so each registration handles
            // exactly one reply.
            MtcNotify.removeCallback(cookie, this);
        }
    };


    /**
     * Resets per-login state. It clears the profile, lets the next onNeedLoadData run again,
     * notifies the friend and call-log managers, and unregisters the contact observer if one
     * exists.
     */
    static void onEveryLogoutOk() {
        Log.d("MomentCatcher", "onEveryLogoutOk");
        ProfileManager.reset();
        dataLoaded = false;
        ServerFriendManager.onLogoutOk();
        CallLogManager2.getInstance().handler.sendEmptyMessage(9999);
        CallLogManager2.getInstance().handler.sendEmptyMessage(9999);
        ContactObserverManager observerManager = ContactObserverManager.getInstance();
        // The guard covers the case where no contact observer was ever created.
        if (observerManager.observer != null) {
            JApplication.instance.getContentResolver().unregisterContentObserver(observerManager.observer);
        }
    }
}
