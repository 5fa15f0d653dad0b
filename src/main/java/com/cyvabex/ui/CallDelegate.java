/*
 * Routes call-engine events, delivered as JSON strings, to one registered CallListener, and starts
 * outgoing, group and uri-driven calls. Each onXxx handler parses the call id and its other keys,
 * then forwards to getActiveCallListener(), which returns the listener only while it is an
 * Activity that is not finishing; without one the event is dropped, queued or flagged. Incoming
 * calls pass a driving check, a friend-access check and call-log registration before a call screen
 * opens, and are held in pendingCallIds while the listener is finishing, until
 * setCallListener(null) replays them. init and setCallActivityClass must run before the incoming
 * and call-starting paths, which read appContext and callActivityClass. All state is static: the
 * listener reference, pending ids, the carrier call flag and a one-slot bundle store.
 */
package com.cyvabex.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.crossbowffs.remotepreferences.RemotePreferences;
import com.zenrimex.conf.jccomponent.multicall.MultiCallActivity;
import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.MinCallActivity;
import com.zenrimex.cyvabex.PermissionHelper;
import com.zenrimex.cyvabex.accountsync.SyncManager;
import com.zenrimex.cyvabex.analytics.Analytics;
import com.zenrimex.cyvabex.analytics.EventBuilder;
import com.zenrimex.cyvabex.call2.CallInfo;
import com.zenrimex.cyvabex.call2.Person;
import com.zenrimex.cyvabex.call2.UmengAnalytics;
import com.zenrimex.cyvabex.contact.PhoneUtils;
import com.zenrimex.cyvabex.data2.FriendUtils;
import com.zenrimex.cyvabex.data2.RealmManager;
import com.zenrimex.cyvabex.db.ServerMember;
import com.zenrimex.cyvabex.discover.out.CreditManager;
import com.zenrimex.cyvabex.friend.UidManager;
import com.zenrimex.cyvabex.group.meeting.MeetingManager;
import com.zenrimex.cyvabex.message.CallLog;
import com.zenrimex.cyvabex.message.CallLogManager2;
import com.zenrimex.cyvabex.message.CallLogUtils;
import com.zenrimex.cyvabex.util.Toasts;
import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcCall;
import com.cyvabex.cloud.lemon.MtcCallExt;
import com.cyvabex.cloud.lemon.MtcConstants;
import com.cyvabex.cloud.lemon.MtcProf;
import com.cyvabex.cloud.lemon.MtcProfDb;
import com.cyvabex.cloud.lemon.MtcUeDb;
import com.cyvabex.cloud.lemon.MtcUser;

import io.realm.Realm;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class CallDelegate {
    /**
     * Context passed to init. Every activity started through it carries FLAG_ACTIVITY_NEW_TASK.
     */
    private static Context appContext;
    /**
     * Screen opened for incoming calls and for new outgoing calls; set through
     * setCallActivityClass.
     */
    private static Class<?> callActivityClass;
    /**
     * Held weakly so that registering a listener does not keep it alive. Readers treat a cleared
     * reference the same as no listener.
     */
    private static WeakReference<CallListener> callListenerRef;
    /**
     * Incoming call ids that arrived while a listener was registered but finishing. The list is
     * created lazily, replayed and reset to null by setCallListener(null), and an id is removed by
     * onCallTerminated if its call ends first.
     */
    private static ArrayList<Integer> pendingCallIds;
    /**
     * Kept from init together with the listener that updates inCall.
     */
    private static TelephonyManager telephonyManager;
    private static CallStateListener phoneStateListener;
    /**
     * True from a carrier RINGING or OFFHOOK state until the next IDLE. It follows system
     * telephony, not engine calls.
     */
    private static boolean inCall = false;
    /**
     * storeBundle issues ids from here, starting at 1; only the newest id and bundle are
     * remembered.
     */
    private static int nextBundleId = 1;
    private static int lastBundleId;
    private static Bundle lastBundle;

    /**
     * Stores the context and starts listening for carrier call-state changes.
     */
    public static void init(Context context) {
        appContext = context;
        phoneStateListener = new CallStateListener();
        telephonyManager = (TelephonyManager) context.getSystemService(android.content.Context.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Shows the network-unavailable toast and returns false when LoginManager reports no network.
     */
    public static boolean checkNetworkAvailable(Context context) {
        if (!LoginManager.checkNetwork()) {
            Toasts.showToast2(context, R.string.Network_unavailable_description);
            return false;
        }
        return true;
    }

    /**
     * Handles a new engine call. It alerts without answering when the driving app says the user is
     * driving. It alerts and terminates when FriendUtils.isFriendAccessible is true. Otherwise it
     * registers the call type and a call-log entry, then shows the call screen or queues the call.
     */
    public static void onIncomingCall(String jsonStr) {
        // Stays INVALIDID when the payload cannot be parsed.
        int callId = MtcConstants.INVALIDID;
        try {
            JSONObject jsonObj = (JSONObject) new JSONTokener(jsonStr).nextValue();
            callId = jsonObj.getInt("MtcCallIdKey");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        boolean drivingRejection = false;
        Context context = appContext;
        String uid = LoginManager.getLoginedUser();
        // Reads the "status" preferences of the companion package through RemotePreferences. They
        // count only when their login_user equals the current login.
        SharedPreferences sp = new RemotePreferences(context, "com.cyvabex.jusauto.android", "status");
        if (TextUtils.equals(uid, sp.getString("login_user", null))) {
            if (sp.contains("last_driving_time")) {
                long lastDrivingTime = sp.getLong("last_driving_time", 0);
                long currentTime = System.currentTimeMillis();
                // Rejects only within 2000 ms from last_driving_time. Example: with last=10000,
                // now=11500 rejects, now=12000 does not because the upper bound is exclusive, and
                // a now earlier than last does not either.
                drivingRejection = currentTime >= lastDrivingTime && currentTime < lastDrivingTime + 2000;
            } else {
                // Without a timestamp, the stored driving flag counts only if the companion
                // package is installed.
                boolean hasJusAuto = ActionBarUtils.isPackageInstalled(context, "com.cyvabex.jusauto.android");
                boolean driving = sp.getBoolean("driving", false);
                drivingRejection = hasJusAuto && driving;
            }
        }
        if (drivingRejection) {
            // The call is alerted with fixed codes but not logged, not shown and not terminated
            // here.
            MtcCall.Mtc_CallAlert(callId, 0, 2003, false);
        } else {
            // The finally below closes this Realm on every path, including the early returns
            // inside the try.
            Realm realm = RealmManager.getDefaultRealm();
            try {
                String peerUserId = MtcCallExt.Mtc_CallGetPeerUid(callId);
                String peerUri = MtcCall.Mtc_CallGetPeerUri(callId);
                String peerDisplayName = MtcCall.Mtc_CallGetPeerDisplayName(callId);
                // A true result alerts and then terminates the call, before any call-log entry
                // exists.
                if (FriendUtils.isFriendAccessible(realm, peerUserId, peerUri, peerDisplayName)) {
                    MtcCall.Mtc_CallAlert(callId, 0, 2003, false);
                    MtcCall.Mtc_CallTerm(callId, 1001, "");
                    return;
                }
                long callTime = 0;
                int callId2;
                boolean noLog;
                try {
                    // Parses the payload a second time. Any failure in this block, including the
                    // call-log insert, returns without showing a screen.
                    JSONObject jsonObj2 = (JSONObject) new JSONTokener(jsonStr).nextValue();
                    callId2 = jsonObj2.getInt("MtcCallIdKey");
                    String userData = jsonObj2.optString("MtcUserDataKey");
                    // Call type: call_type_key from the user data when that key is present,
                    // otherwise 3 if the peer offers video and 1 if not. Example: no
                    // MtcUserDataKey and a video offer registers type 3.
                    if (!TextUtils.isEmpty(userData)) {
                        JSONObject jsonObj3 = new JSONObject(userData);
                        callTime = jsonObj3.optLong("call_time_key");
                        if (!jsonObj3.has("call_type_key")) {
                            CallInfo.register(callId2, MtcCall.Mtc_CallPeerOfferVideo(callId2) ? 3 : 1);
                        } else {
                            CallInfo.register(callId2, jsonObj3.optInt("call_type_key"));
                        }
                        // optBoolean yields false when the key is missing, so only an explicit
                        // true suppresses the call.
                        noLog = jsonObj3.optBoolean("MtcCallNoLogKey");
                    } else {
                        CallInfo.register(callId2, MtcCall.Mtc_CallPeerOfferVideo(callId2) ? 3 : 1);
                        noLog = false;
                    }
                    Person person = Person.create(MtcCall.Mtc_CallGetPeerUri(callId2), MtcCallExt.Mtc_CallGetPeerUid(callId2), MtcCall.Mtc_CallGetPeerDisplayName(callId2));
                    // The call is logged as incoming before the noLog check, so a noLog call is
                    // still logged and then terminated.
                    CallLogManager2.getInstance().addNewCall(callId2, person, true);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                if (noLog) {
                    MtcCall.Mtc_CallTerm(callId2, 1002, "");
                    return;
                }
                // Stays 0 unless auto time is enabled and the caller sent call_time_key. A 0 here
                // suppresses the delay metric below.
                long currentTimeMillis = 0;
                if (JApplication.hasAutoTime()) {
                    if (callTime > 0) {
                        currentTimeMillis = System.currentTimeMillis();
                    }
                }

                // Three cases. An active listener shows the call now. A registered but finishing
                // listener queues it for setCallListener(null). No listener shows it now and
                // records the delay.
                if (getActiveCallListener() != null) {
                    showIncomingCall(callId2);
                } else if (getCallListener() != null) {
                    // show call screen delayed
                    if (pendingCallIds == null) {
                        pendingCallIds = new ArrayList<>();
                    }
                    pendingCallIds.add(callId2);
                } else {
                    showIncomingCall(callId2);
                    if (callTime > 0 && currentTimeMillis > 0) {
                        // Whole seconds from the caller's time to now. Example: callTime=1000000
                        // and now=1004500 gives 4500/1000 = 4.
                        long duration = (currentTimeMillis - callTime) / 1000;
                        new EventBuilder().put("duration", String.valueOf(duration));
                        Analytics.refresh();
                        UmengAnalytics.onEvent(appContext, "call_to_incoming", String.valueOf(duration));
                    }
                }
            } finally {
                realm.close();
            }
        }
    }

    /**
     * Terminates the new call with code 1002 if a MinCallActivity call or a meeting is already in
     * progress. Otherwise it opens callActivityClass with call_id and a "video" extra read from
     * CallInfo.isDialing(). CLEAR_TOP with SINGLE_TOP makes an existing instance at the top
     * receive the intent instead of a new screen stacking up.
     */
    private static void showIncomingCall(int callId) {
        if (MinCallActivity.isCallActive() || MeetingManager.isInCall()) {
            MtcCall.Mtc_CallTerm(callId, 1002, null);
        } else {
            DebugLog.info("MtcCallDelegate", "callIncoming: " + callId);

            Intent intent = new Intent(appContext, callActivityClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("video", CallInfo.getOrCreate(callId).isDialing());
            intent.putExtra("call_id", callId);

            appContext.startActivity(intent);
        }
    }

    /**
     * Same pattern as the forwarders below: parse, return on any exception, and notify only an
     * active listener. With no active listener the event is dropped, not queued.
     */
    public static void onCallOutgoing(final String jsonStr) {
        int callId;
        try {
            JSONObject jsonObj = (JSONObject) new JSONTokener(jsonStr).nextValue();
            callId = jsonObj.getInt("MtcCallIdKey");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        CallListener callListener = getActiveCallListener();
        if (callListener != null) {
            callListener.onCallOutgoing(callId);
        }
    }

    /**
     * Both keys are required; the alert type is passed through unchanged.
     */
    public static void onCallAlert(String jsonStr) {
        int callId;
        int alertType;
        try {
            JSONObject jsonObj = (JSONObject) new JSONTokener(jsonStr).nextValue();
            callId = jsonObj.getInt("MtcCallIdKey");
            alertType = jsonObj.getInt("MtcCallAlertTypeKey");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        CallListener callListener = getActiveCallListener();
        if (callListener != null) {
            callListener.onCallAlert(callId, alertType);
        }
    }

    /**
     * Forwards only the call id, after the same parse-and-check steps.
     */
    public static void onCallConnecting(String jsonStr) {
        int callId;
        try {
            JSONObject jsonObj = (JSONObject) new JSONTokener(jsonStr).nextValue();
            callId = jsonObj.getInt("MtcCallIdKey");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        CallListener callListener = getActiveCallListener();
        if (callListener != null) {
            callListener.onCallConnecting(callId);
        }
    }

    /**
     * Before notifying the listener, posts message 1001 with the engine id and the server call id
     * to the call-log handler, which runs it later on that handler's thread. A parse failure skips
     * both steps.
     */
    public static void onCallTalking(String jsonStr) {
        int callId;
        try {
            JSONObject jsonObj = (JSONObject) new JSONTokener(jsonStr).nextValue();
            callId = jsonObj.getInt("MtcCallIdKey");

            CallLogManager2 logManager = CallLogManager2.getInstance();
            String serverCallId = MtcCallExt.Mtc_CallGetServerCallId(callId);
            Message message = Message.obtain(logManager.handler);
            message.what = 1001;
            message.arg1 = callId;
            message.obj = serverCallId;
            logManager.handler.sendMessage(message);

        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        CallListener callListener = getActiveCallListener();
        if (callListener != null) {
            callListener.onCallTalking(callId);
        }
    }

    /**
     * Updates only the call-log state; no listener is notified.
     */
    public static void onCallStatus(String jsonStr) {
        int callId;
        int statusCode;
        try {
            JSONObject jsonObj = (JSONObject) new JSONTokener(jsonStr).nextValue();
            callId = jsonObj.getInt("MtcCallIdKey");
            statusCode = jsonObj.getInt("MtcCallStatusCodeKey");
            CallLogManager2.getInstance().updateCallState(callId, statusCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the final state in the call log, then hands the end to the listener, or drops or
     * flags it.
     */
    public static void onCallTerminated(String jsonStr) {
        int callId;
        int statusCode;
        String description;
        try {
            JSONObject jsonObj = (JSONObject) new JSONTokener(jsonStr).nextValue();
            callId = jsonObj.getInt("MtcCallIdKey");
            statusCode = jsonObj.getInt("MtcCallStatusCodeKey");
            description = jsonObj.optString("MtcCallDescriptionKey", null);
            // Status 1400 is remapped by its description: "Inactive Call Clean" becomes 1100 and
            // "User Terminate" becomes 1000; any other description keeps 1400. The remapped code
            // reaches both the call log and the listener.
            if (statusCode == 1400) {
                if ("Inactive Call Clean".equals(description)) {
                    statusCode = 1100;
                } else if ("User Terminate".equals(description)) {
                    statusCode = 1000;
                }
            }
            CallLogManager2.getInstance().updateCallState(callId, statusCode);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // Integer.valueOf selects remove(Object). A plain int would call remove(int) and remove by
        // index. A queued call that ends here is removed and never gets a screen.
        if (pendingCallIds != null && pendingCallIds.remove(Integer.valueOf(callId))) {
            // don't process
        } else {
            CallListener callListener = getActiveCallListener();
            if (callListener != null) {
                callListener.onCallTerminatedWithReason(callId, statusCode, description);
                // The CallInfo entry is dropped only after the listener handles the end. Without
                // an active listener it is kept with flagged set.
                CallInfo.unregister(callId);
            } else {
                CallInfo.getOrCreate(callId).flagged = true;
            }
        }

    }

    /**
     * All four keys are required; any missing key drops the event.
     */
    public static void onCallNetworkStatusChanged(String jsonStr) {
        int callId;
        boolean isVideo;
        boolean isSend;
        int networkStatus;
        try {
            JSONObject jsonObj = (JSONObject) new JSONTokener(jsonStr).nextValue();
            callId = jsonObj.getInt("MtcCallIdKey");
            isVideo = jsonObj.getBoolean("MtcCallIsVideoKey");
            isSend = jsonObj.getBoolean("MtcCallIsSendKey");
            networkStatus = jsonObj.getInt("MtcCallNetworkStatusKey");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        CallListener callListener = getActiveCallListener();
        if (callListener != null) {
            callListener.onCallNetworkChanged(callId, isVideo, isSend, networkStatus);
        }
    }

    /**
     * getString makes the body required; a missing body drops the event.
     */
    public static void onCallMessageReceived(String jsonStr) {
        int callId;
        String body;
        try {
            JSONObject jsonObj = (JSONObject) new JSONTokener(jsonStr).nextValue();
            callId = jsonObj.getInt("MtcCallIdKey");
            body = jsonObj.getString("MtcCallBodyKey");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        CallListener callListener = getActiveCallListener();
        if (callListener != null) {
            callListener.onCallMessage(callId, body);
        }
    }

    /**
     * Forwards the raw video status code.
     */
    public static void onCallVideoStatusReceived(String jsonStr) {
        int callId;
        int status;
        try {
            JSONObject jsonObj = (JSONObject) new JSONTokener(jsonStr).nextValue();
            callId = jsonObj.getInt("MtcCallIdKey");
            status = jsonObj.getInt("MtcCallVideoStatusKey");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        CallListener callListener = getActiveCallListener();
        if (callListener != null) {
            callListener.onCallVideoStatusChanged(callId, status);
        }
    }

    public static void onCallSendAdviceReceived(String jsonStr) {
        int callId;
        boolean isVideo;
        try {
            JSONObject jsonObj = (JSONObject) new JSONTokener(jsonStr).nextValue();
            callId = jsonObj.getInt("MtcCallIdKey");
            isVideo = jsonObj.getBoolean("MtcCallSendAdviceKey");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        CallListener callListener = getActiveCallListener();
        if (callListener != null) {
            // Do Nothing
        }
    }

    /**
     * Both name and value are required strings.
     */
    public static void onCallDataReceived(String jsonStr) {
        int callId;
        String name;
        String value;
        try {
            JSONObject jsonObj = (JSONObject) new JSONTokener(jsonStr).nextValue();
            callId = jsonObj.getInt("MtcCallIdKey");
            name = jsonObj.getString("MtcCallDataNameKey");
            value = jsonObj.getString("MtcCallDataValueKey");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        CallListener callListener = getActiveCallListener();
        if (callListener != null) {
            callListener.onCallDataChanged(callId, name, value);
        }
    }

    /**
     * The file name and path are forwarded exactly as received.
     */
    public static void onCallFileReceived(String jsonStr) {
        int callId;
        String name;
        String path;
        try {
            JSONObject jsonObj = (JSONObject) new JSONTokener(jsonStr).nextValue();
            callId = jsonObj.getInt("MtcCallIdKey");
            name = jsonObj.getString("MtcCallFileNameKey");
            path = jsonObj.getString("MtcCallFilePathKey");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        CallListener callListener = getActiveCallListener();
        if (callListener != null) {
            callListener.onCallFileAvailable(callId, name, path);
        }
    }

    /**
     * Forwards a request from the peer to add video.
     */
    public static void onAddVideoRequest(String jsonStr) {
        int callId;
        try {
            JSONObject jsonObj = (JSONObject) new JSONTokener(jsonStr).nextValue();
            callId = jsonObj.getInt("MtcCallIdKey");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        CallListener callListener = getActiveCallListener();
        if (callListener != null) {
            callListener.onAddVideoRequest(callId);
        }
    }

    /**
     * Forwards the peer's acceptance of added video.
     */
    public static void onAddVideoOk(String jsonStr) {
        int callId;
        try {
            JSONObject jsonObj = (JSONObject) new JSONTokener(jsonStr).nextValue();
            callId = jsonObj.getInt("MtcCallIdKey");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        CallListener callListener = getActiveCallListener();
        if (callListener != null) {
            callListener.onAddVideoOk(callId);
        }
    }

    /**
     * Forwards removal of video from the call.
     */
    public static void onVideoRemoved(String jsonStr) {
        int callId;
        try {
            JSONObject jsonObj = (JSONObject) new JSONTokener(jsonStr).nextValue();
            callId = jsonObj.getInt("MtcCallIdKey");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        CallListener callListener = getActiveCallListener();
        if (callListener != null) {
            callListener.onVideoRemoved(callId);
        }
    }

    /**
     * An engine user uri with a recognized id type is reduced to its bare id before the tel: uri
     * is built. ACTION_CALL places a carrier call. Any failure, such as a SecurityException
     * without CALL_PHONE permission or no handling activity, shows a toast instead.
     */
    public static void dialPhoneNumber(String phone) {
        UmengAnalytics.onEvent(appContext, "regular", null);
        if (MtcUser.Mtc_UserGetIdType(phone) > 0) {
            phone = MtcUser.Mtc_UserGetId(phone);
        }
        try {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toasts.showToast2(appContext, "Call Not Supported");
        }
    }

    /**
     * Turns a missed-call record into a CallLog and posts it as message 1000 with INVALIDID, since
     * no live engine call exists. It skips the record when the friend check is true, when the
     * reason is "User Terminate:1109", or when the server id is already logged. The outer catch
     * covers the first parse, the inner one the rest, and the Realm is closed in finally.
     */
    public static void fetchMissedCall(String json) {
        String peerUserId;
        Realm realm = RealmManager.getDefaultRealm();
        try {
            JSONObject jsonObject = new JSONObject(json);
            String peerDisplayName = jsonObject.optString("MtcCallPeerNameKey");
            String peerUri = jsonObject.optString("MtcCallPeerUriKey");
            peerUserId = jsonObject.optString("MtcCallPeerUidKey");
            if (FriendUtils.isFriendAccessible(realm, peerUserId, peerUri, peerDisplayName)) {
                return;
            }

            CallLogManager2 callLogManager2 = CallLogManager2.getInstance();
            try {
                JSONObject missedCall = new JSONObject(json);
                String reason = missedCall.optString("MtcCallTermReasonKey");
                if ("User Terminate:1109".equals(reason)) {
                    return;
                }
                String callId = missedCall.optString("MtcCallServerIdKey");
                if (CallLogUtils.hasCallId(callId)) {
                    return;
                }

                // Uses call_type_key when it is nonzero, otherwise 2, or 3 if MtcCallIsVideoKey is
                // true. Example: no user data and the video key true give 3, so setVideoCall(1). A
                // user type of 1 stays 1 and gives setVideoCall(0).
                int type = 0;
                String userData = missedCall.optString("MtcUserDataKey");
                if (!TextUtils.isEmpty(userData)) {
                    JSONObject jsonObj = new JSONObject(userData);
                    type = jsonObj.optInt("call_type_key");
                }
                if (type == 0) {
                    type = 2;
                    if (missedCall.optBoolean("MtcCallIsVideoKey")) {
                        type = 3;
                    }
                }
                // Seconds are scaled to milliseconds, e.g. 1500 becomes 1500000. The same value
                // serves as start time and timestamp.
                long startTime = missedCall.optLong("MtcCallStartTimeKey") * 1000;
                // Re-reads the same fields from the second parse of the same string.
                peerDisplayName = missedCall.optString("MtcCallPeerNameKey");
                peerUri = missedCall.optString("MtcCallPeerUriKey");
                peerUserId = missedCall.optString("MtcCallPeerUidKey");

                CallLog log = new CallLog();
                log.setServerCallId(callId);
                log.setVideoCall(type == 3 ? 1 : 0);
                log.setStartTime(startTime);
                log.setTimestamp(startTime);
                log.setPeerName(peerDisplayName);
                log.setPeerUri(peerUri);
                log.setPeerUid(peerUserId);
                log.setIncoming(true);
                // Every entry built here gets call type 3, is incoming and is unread.
                log.setCallType(3);
                log.setRead(false);

                CallLogManager2.logDebug("onMissedCallFetched: " + log);
                Message message = Message.obtain(callLogManager2.handler);
                message.what = 1000;
                message.arg1 = MtcConstants.INVALIDID;
                message.obj = log;
                callLogManager2.handler.sendMessage(message);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        } finally {
            realm.close();
        }

    }

    /**
     * Replaces the weak reference. Passing null also replays every queued incoming call through
     * showIncomingCall, which terminates any of them if another call is now in progress, and then
     * clears the queue. A non-null listener leaves the queue untouched.
     */
    public static void setCallListener(CallListener listener) {
        callListenerRef = listener == null ? null : new WeakReference<>(listener);
        if (listener == null && pendingCallIds != null) {
            for (Integer id : pendingCallIds) {
                showIncomingCall(id);
            }
            pendingCallIds = null;
        }
    }

    public static CallListener getCallListener() {
        return callListenerRef == null ? null : callListenerRef.get();
    }

    /**
     * The cast requires every registered listener to be an Activity; any other implementation
     * throws ClassCastException here. A finishing Activity counts as no listener.
     */
    public static CallListener getActiveCallListener() {
        CallListener callListener = getCallListener();
        return callListener == null || ((Activity) callListener).isFinishing() ? null : callListener;
    }

    public static void setCallActivityClass(Class<?> viewClass) {
        callActivityClass = viewClass;
    }

    /**
     * A "cyvabex" uri carries the account as its authority. A content uri is accepted only for the
     * sync authority and read from its first row. Anything else leaves account empty and returns.
     */
    public static void handleCallUri(Uri data, String scenario) {
        boolean isVideo = true;
        String account = "";
        int contactDataId = MtcConstants.INVALIDID;
        // Only a query of exactly "type=voice" selects voice. Any other query, such as
        // "type=voice&x=1", or no query keeps video.
        if (TextUtils.equals(data.getScheme(), "cyvabex")) {
            String query = data.getQuery();
            if (!TextUtils.isEmpty(query)) {
                isVideo = !TextUtils.equals(query, "type=voice");
            }
            account = data.getAuthority();
        } else if (TextUtils.equals(data.getScheme(), "content") && SyncManager.getInstance(appContext).contentAuthority.equals(data.getAuthority())) {
            // Reads only the first row. Only the video-call profile mime type gives video, and
            // DATA4 supplies the contact data id.
            Cursor cursor = appContext.getContentResolver().query(data, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    account = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    isVideo = TextUtils.equals(cursor.getString(cursor.getColumnIndex(ContactsContract.Data.MIMETYPE)), "vnd.android.cursor.item/vnd.com.zenrimex.cyvabex.profile.videocall");
                    contactDataId = cursor.getInt(cursor.getColumnIndex(ContactsContract.Data.DATA4));
                }
                cursor.close();
            }
        }
        // Nothing happens when neither an account nor a data id was found.
        if (contactDataId == MtcConstants.INVALIDID && TextUtils.isEmpty(account)) {
            return;
        }
        new EventBuilder().put("call_video_type", isVideo ? "video" : "voice");
        Analytics.refresh();
        UmengAnalytics.onEvent(appContext, "call_uri", isVideo ? "video" : "voice");

        // The account is formatted with the app's country code into a phone user uri. Its uid is
        // then looked up asynchronously, and the call starts only on success, with an empty
        // display name. The uid is null if the map lacks the uri. A failure starts nothing.
        final String userUri = MtcUser.Mtc_UserFormUriX("phone", PhoneUtils.formatNumber(JApplication.getCountryCode(), account));
        final boolean isVideo2 = isVideo;
        final int contactDataId2 = contactDataId;
        UidManager.findUid(userUri, new UidManager.FindUidListener() {
            @Override
            public void onSuccess(Map<String, String> uidMap) {
                String uid = uidMap.get(userUri);
                startCallWithData(Person.create(userUri, uid, ""), isVideo2, contactDataId2, scenario);
            }

            @Override
            public void onFailure(int errorCode, Map<String, String> uidMap) {
            }
        });
    }

    /**
     * No permission check here; the contact data id is 0.
     */
    public static void startCall(Person person, boolean video, String scenario) {
        startCallWithData(person, video, 0, scenario);
    }

    /**
     * Starts the call only if PermissionHelper grants camera or microphone access for the
     * activity.
     */
    public static void startCall(Activity activity, Person person, boolean video, String scenario) {
        startCallIfPermitted(activity, person, video, 0, scenario);
    }

    public static void startCall(Fragment fragment, Person person, boolean video, String scenario) {
        startCall(fragment, person, video, scenario, false);
    }

    /**
     * If permissions are missing, requests them with code 1001 for video or 1000 for audio and
     * returns without starting; nothing here resumes the call after a grant. With cont true, the
     * host activity is finished once the call screen is launched.
     */
    public static void startCall(Fragment fragment, Person person, boolean video, String scenario, boolean cont) {
        boolean allowed = true;
        if (video) {
            ArrayList<String> permissions = PermissionHelper.getMissingPermissions(fragment.getContext());
            if (permissions.size() > 0) {
                allowed = false;
                fragment.requestPermissions(permissions.toArray(new String[permissions.size()]), 1001);
            }
            if (allowed) {
                startCallInternal(person, true, 0, scenario, fragment.getActivity(), cont);
            }
        } else {
            if (!PermissionHelper.hasPermission(fragment.getContext(), Manifest.permission.RECORD_AUDIO)) {
                allowed = false;
                fragment.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 1000);
            }
            if (allowed) {
                startCallInternal(person, false, 0, scenario, fragment.getActivity(), cont);
            }
        }
    }

    /**
     * Users of type "2" get a dialog instead of a call. With no call screen showing and no
     * meeting, MinCallActivity starts the call. Otherwise the person goes with call_type 1 to the
     * showing call screen, or to MultiCallActivity during a meeting.
     */
    public static void placeCall(Context context, Person person) {
        if (TextUtils.equals(CreditManager.getUserType(), "2")) {
            CreditManager.showFakeUserDialog(context);
            return;
        }

        if (!isCallActivityActive() && !MeetingManager.isInCall()) {
            MinCallActivity.start(context, person);
        } else {
            Intent intent = new Intent(JApplication.instance, isCallActivityActive() ? callActivityClass : MultiCallActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("call_type", 1);
            intent.putExtra("person", person);
            JApplication.instance.startActivity(intent);
        }
    }

    public static void startGroupCall(Person person, boolean audio, boolean offerVideo, ArrayList<ServerMember> users) {
        startGroupCall(person, null, audio, offerVideo, users, false);
    }

    /**
     * Starts a meeting through MeetingManager when no call screen is showing and no
     * MinCallActivity call is in progress. Otherwise it passes the person and members with
     * call_type 2 to the showing call screen or to MinCallActivity.
     */
    public static void startGroupCall(Person person, String channelId, boolean audio, boolean offerVideo, ArrayList<ServerMember> users, boolean join) {
        if (!isCallActivityActive() && !MinCallActivity.isCallActive()) {
            MeetingManager.startGroupCall(person.uid, channelId, join, audio, offerVideo, person.displayName, users);
        } else {
            Intent intent = new Intent(JApplication.instance, isCallActivityActive() ? callActivityClass : MinCallActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("call_type", 2);
            intent.putExtra("person", person);
            intent.putExtra("members", users);
            JApplication.instance.startActivity(intent);
        }
    }

    /**
     * Returns the helper's result: the call starts only when the helper reports the permissions as
     * already available, and false means no call was started.
     */
    public static boolean startCallIfPermitted(Activity activity, Person person, boolean video, int contactDataId, String scenario) {
        boolean allowed = true;
        if (video) {
            if (PermissionHelper.requestMissingPermissions(activity)) {
                startCallWithData(person, true, contactDataId, scenario);
            } else {
                allowed = false;
            }
        } else {
            if (PermissionHelper.requestMicrophone(activity)) {
                startCallWithData(person, false, contactDataId, scenario);
            } else {
                allowed = false;
            }
        }
        return allowed;
    }

    public static void startCallWithData(Person person, boolean video, int contactDataId, String scenario) {
        startCallInternal(person, video, contactDataId, scenario, null, false);
    }

    /**
     * With no MinCallActivity call and no meeting in progress, asks ActionBarUtils.canCall,
     * records analytics, adjusts the display name, refuses self-calls and opens callActivityClass.
     * Otherwise the request goes with call_type 0 to the running call screen. The person object
     * passed in is modified in place.
     */
    public static void startCallInternal(Person person, boolean video, int contactDataId, String scenario, Activity activity, boolean cont) {
        boolean start = true;
        if (!MinCallActivity.isCallActive() && !MeetingManager.isInCall()) {
            start = ActionBarUtils.canCall(person.uid, "call_scenario: " + scenario);
            if (start) {
                new EventBuilder().put("call_video_type", video ? "video" : "voice")
                        .put("call_self_type", String.valueOf(MtcUeDb.Mtc_UeDbGetIdType()))
                        .put("call_scenario", scenario);
                Analytics.refresh();
                UmengAnalytics.onEvent(appContext, "call", video ? "video" : "voice");
                UmengAnalytics.onEvent(appContext, "call_self", String.valueOf(MtcUeDb.Mtc_UeDbGetIdType()));
                UmengAnalytics.onEvent(appContext, "call_scenario", scenario);

                // Anonymous peers are shown as "?".
                if (LoginManager.isAnonymousUser(person.uri)) {
                    person.displayName = "?";
                } else {
                    String phone = null;
                    int idType = MtcUser.Mtc_UserGetIdType(person.uri);
                    // For id type 3 the bare id is taken as the phone value and fills an empty
                    // display name.
                    if (idType == 3) {
                        phone = MtcUser.Mtc_UserGetId(person.uri);
                        if (TextUtils.isEmpty(person.displayName)) {
                            person.displayName = phone;
                        }
                    }
                    // Calling one's own user name shows a toast and returns before any screen
                    // opens.
                    if (!TextUtils.isEmpty(phone) && TextUtils.equals(phone, MtcUeDb.Mtc_UeDbGetUserName())) {
                        Toasts.showToast2(JApplication.instance, R.string.Cant_call_yourself);
                        return;
                    }
                    if (!TextUtils.isEmpty(phone)) {
                        String countryCode = MtcProfDb.Mtc_ProfDbGetCountryCode();
                        // Textual prefix test. Example with countryCode "86": "+8613..." is local
                        // and "+1555..." is international, so it is logged.
                        boolean international = phone.startsWith("+") && !phone.startsWith("+" + countryCode);
                        if (international) {
                            new EventBuilder().put("info", countryCode + " " + phone);
                            Analytics.refresh();
                        }
                    }
                }

                Intent intent = new Intent(appContext, callActivityClass);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("person", person);
                intent.putExtra("video", video);
                intent.putExtra("data_id", contactDataId);
                intent.putExtra("scenario", scenario);
                appContext.startActivity(intent);
                // activity is null on every path through startCallWithData, so only the Fragment
                // path can finish its host.
                if (cont && activity != null && !activity.isFinishing()) {
                    activity.finish();
                }
            }
        } else {
            // MinCallActivity takes the new request when its call is active; otherwise a meeting
            // is in progress and MultiCallActivity takes it.
            Class clazz = MinCallActivity.isCallActive() ? MinCallActivity.class : MultiCallActivity.class;
            Intent intent = new Intent(appContext, clazz);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("call_type", 0);
            intent.putExtra("person", person);
            intent.putExtra("video", video);
            intent.putExtra("scenario", scenario);
            intent.putExtra("data_id", contactDataId);
            appContext.startActivity(intent);
        }
    }

    /**
     * Unlike the forwarders, this notifies the listener even while it is finishing.
     */
    public static void refreshCallScreen() {
        CallListener callListener = callListenerRef == null ? null : callListenerRef.get();
        if (callListener != null) {
            callListener.refreshCallScreen();
        }
    }

    /**
     * True only for a non-finishing listener that also reports its call screen as showing.
     */
    public static boolean isCallActivityActive() {
        CallListener listener = getActiveCallListener();
        return listener != null && listener.isCallActivityShowing();
    }

    /**
     * Asks the engine for missed calls only when logged in and no call screen is showing.
     */
    public static void checkMissedCalls() {
        LoginManager.isGuestAllowed();
        if (LoginManager.isLoggedIn() && !isCallActivityActive()) {
            MtcCallExt.Mtc_CallQueryMissed();
        }
    }

    /**
     * Reflects carrier telephony state only, as kept by CallStateListener.
     */
    public static boolean isInCall() {
        return inCall;
    }

    /**
     * RINGING and OFFHOOK set inCall and call onInCallStarted on each such change, so ringing
     * followed by offhook notifies twice. IDLE notifies onInCallEnded only after a previous
     * RINGING or OFFHOOK, which suppresses the IDLE reported right after registration. Other
     * states are ignored.
     */
    private static final class CallStateListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String account) {
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    inCall = true;
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    if (!inCall) {
                        return;
                    }
                    inCall = false;
                    break;

                default:
                    return;
            }

            CallListener callListener = getActiveCallListener();
            if (callListener != null) {
                if (inCall) {
                    callListener.onInCallStarted();
                } else {
                    callListener.onInCallEnded();
                }
            }
        }
    }

    public static String getExtParam(String key) {
        return MtcProfDb.Mtc_ProfDbGetExtParm(key);
    }

    /**
     * Stores the parameter and then saves the provisioning data, so the value is written through
     * at once.
     */
    public static void setExtParam(String key, String value) {
        MtcProfDb.Mtc_ProfDbSetExtParm(key, value);
        MtcProf.Mtc_ProfSaveProvision();
    }

    /**
     * Defaults to 1 when the parameter is unset or empty. A non-numeric value throws
     * NumberFormatException.
     */
    public static int getVideoAutoAccept() {
        String value = MtcProfDb.Mtc_ProfDbGetExtParm("VideoAutoAccept");
        return !TextUtils.isEmpty(value) ? Integer.parseInt(value) : 1;
    }

    /**
     * States 0, 11 and 12 map to the ended text and 3 and 4 to calling. State 1 gives the plain
     * incoming text when forReject is set, otherwise the video or voice variant. Unlisted states,
     * such as 8 and 10, give an empty string.
     */
    public static String getCallStateText(Context context, int state, boolean video, boolean forReject) {
        switch (state) {
            case 0:
            case 11:
            case 12:
                return context.getString(R.string.Call_ended);
            case 1:
                if (forReject) {
                    return context.getString(R.string.Incoming);
                } else if (video) {
                    return context.getString(R.string.Video_incoming);
                } else {
                    return context.getString(R.string.Voice_incoming);
                }
            case 2:
                return context.getString(R.string.Answering);
            case 3:
            case 4:
                return context.getString(R.string.Calling);
            case 5:
                return context.getString(R.string.Ringing);
            case 6:
                return context.getString(R.string.Connecting);
            case 7:
                return context.getString(R.string.Talking);
            case 9:
                return context.getString(R.string.Paused);
            default:
                return "";
        }
    }

    // Keeps only the most recently stored bundle; older ids resolve to null.
    public static int storeBundle(Bundle bundle) {
        // Example: the first call returns 1; after a second call returns 2, getBundle(1) yields
        // null.
        lastBundleId = nextBundleId;
        lastBundle = bundle;
        return nextBundleId++;
    }

    /**
     * Before any store, lastBundleId is 0 and lastBundle is null, so every id yields null.
     */
    public static Bundle getBundle(int bundleId) {
        return bundleId == lastBundleId ? lastBundle : null;
    }

    /**
     * Implementations must be Activities, because getActiveCallListener casts the listener to
     * Activity.
     */
    public interface CallListener {

        void onCallOutgoing(int callId);

        void onCallAlert(int callId, int alertType);

        void onCallConnecting(int callId);

        void onCallTalking(int callId);

        void onCallTerminatedWithReason(int callId, int reason, String description);

        void onCallNetworkChanged(int callId, boolean isVideo, boolean isSend, int networkStatus);

        void onCallMessage(int callId, String body);

        void onCallVideoStatusChanged(int callId, int status);

        void onCallDataChanged(int callId, String name, String value);

        void onCallFileAvailable(int callId, String name, String path);

        void onAddVideoRequest(int callId);

        void onAddVideoOk(int callId);

        void onVideoRemoved(int callId);

        void refreshCallScreen();

        void onInCallStarted();

        void onInCallEnded();

        boolean isCallActivityShowing();
    }

    public static final class EmptyHolder {

    }

}
