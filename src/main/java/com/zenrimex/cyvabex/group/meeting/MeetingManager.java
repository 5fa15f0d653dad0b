/*
 * Drives group meetings and web calls from static state shared by every call. handleServerMessage
 * takes Meeting and WebCall server messages and, depending on their type or status, opens invite
 * or calling screens, writes WebCallLog rows to Realm, or re-queries a room's members.
 * startGroupCall stores the group id, camera flag, group mode and pending invitees, then hands a
 * CallInfo to the multi-call manager. callListener, registered by init, turns conference join,
 * leave and candidate events into ServerMember lists that updateMembers passes to every
 * GroupListener. A new call overwrites the previous call's fields.
 */
package com.zenrimex.cyvabex.group.meeting;

import android.os.SystemClock;
import android.text.TextUtils;

import com.zenrimex.conf.jccomponent.ComponentHub;
import com.zenrimex.conf.jccomponent.ListenerDispatcher;
import com.zenrimex.conf.jccomponent.multicall.MultiCallManager;
import com.zenrimex.conf.jccomponent.multicall.model.CallInfo;
import com.zenrimex.conf.model.Participant;
import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.MinCallActivity;
import com.zenrimex.cyvabex.UserIdHelper;
import com.zenrimex.cyvabex.account.ProfileManager;
import com.zenrimex.cyvabex.analytics.Analytics2;
import com.zenrimex.cyvabex.analytics.WebCallEvents;
import com.zenrimex.cyvabex.bean.InfoHelpers;
import com.zenrimex.cyvabex.bean.MeetingInfo;
import com.zenrimex.cyvabex.bean.WebCallContentInfo;
import com.zenrimex.cyvabex.data.TextHolder;
import com.zenrimex.cyvabex.data2.RealmManager;
import com.zenrimex.cyvabex.db.ServerMember;
import com.zenrimex.cyvabex.db.WebCall;
import com.zenrimex.cyvabex.db.WebCallLog;
import com.zenrimex.cyvabex.friend.UidManager;
import com.zenrimex.cyvabex.im.MessageManager;
import com.zenrimex.cyvabex.ui.boomerang.BoomerangCallingActivity;
import com.zenrimex.cyvabex.util.NullChecks;
import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcConf;
import com.cyvabex.cloud.lemon.MtcConstants;
import com.cyvabex.cloud.lemon.MtcGroup;
import com.cyvabex.cloud.lemon.MtcUser;
import com.cyvabex.ui.CallDelegate;
import com.cyvabex.ui.DebugLog;
import com.cyvabex.ui.MtcNotify;
import com.cyvabex.ui.ThemeManager;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MeetingManager {

    /**
     * Id given to the latest startGroupCall; used to build ServerMember ids and to find the
     * WebCallLog by rid.
     */
    private static String groupId;
    private static boolean cameraOn;
    /**
     * elapsedRealtime value taken on join in group mode; onWebCallLeft subtracts it from a later
     * elapsedRealtime to get the call duration, which wall-clock changes cannot skew.
     */
    private static long callStartTime;
    /**
     * Copied into callInfo.webCall; when true, joins and leaves update the WebCallLog in Realm,
     * and when false they send group update messages.
     */
    private static boolean isGroup;

    /**
     * Messages of any type other than Meeting or WebCall are ignored. The realm argument is used
     * directly for queries and transactions in the WebCall branch, so it must be open on the
     * calling thread.
     */
    public static void handleServerMessage(Realm realm, String rid, String uid, String name, String type, String content, long timestamp, String msgId) {
        if ("Meeting".equals(type)) {
            MeetingInfo info = NullChecks.requireNonNull(InfoHelpers.fromJson(content, MeetingInfo.class));
            DebugLog.info(TAG, "meeting info timestamp: " + timestamp + " now: " + System.currentTimeMillis());
            // Type 100 may open the invite screen, 101 posts MeetingEndedEvent and then runs the
            // 102 branch, and 102 re-queries the room; any other value does nothing.
            switch (info.getGroupUpdateType()) {
                case 100:
                    long now = System.currentTimeMillis();
                    // A pending multi-call, an active call activity or a minimized call each count
                    // as a call in progress, and any of them blocks the invite.
                    boolean isMultiCallOngoing = MultiCallManager.getInstance().hasPendingCall()
                            || CallDelegate.isCallActivityActive()
                            || MinCallActivity.isCallActive();

                    // Example: a message stamped 1,000,000 ms checked at 1,100,000 gives 1,120,000
                    // >= 1,100,000 and may invite; checked at 1,130,000 it is too old. The current
                    // user must also be among the meeting's members.
                    if (!isMultiCallOngoing
                            && timestamp + 120000L >= now
                            && info.isMemberParticipated(UserIdHelper.getUid())) {
                        // 增加服务器消息时间判断, 超时的信息不进行邀请
                        String senderName = info.getSenderName();
                        MeetingInviteService.launch(JApplication.instance, rid, info.isCameraOn(), senderName, msgId);
                    }
                    // Listeners hear about the change even when the invite was skipped.
                    notifyListeners();
                    break;
                case 101:
                    EventBus.getDefault().post(new MeetingEvents.MeetingEndedEvent(rid));
                    // fall through to refresh the members
                case 102:
                    // Asynchronous; the refreshed lists reach listeners through updateMembers.
                    queryMeeting(rid);
                    break;
            }
        } else if ("WebCall".equals(type)) {
            WebCallContentInfo webCallContentInfo = NullChecks.requireNonNull(InfoHelpers.fromJson(content, WebCallContentInfo.class));
            // The log is built before the WebCall lookup, and its status may be overwritten below.
            // Its timestamp is the local time of receipt, not the message timestamp.
            WebCallLog webCallLog = new WebCallLog();
            webCallLog.setRid(webCallContentInfo.getRoomId());
            webCallLog.setName(name);
            webCallLog.setUid(uid);
            webCallLog.setStatus(webCallContentInfo.getStatus());
            webCallLog.setRead(false);
            webCallLog.setTimestamp(System.currentTimeMillis());
            webCallLog.setCid(webCallContentInfo.getMtcConfNumberKey());

            // Only a WebCall with this wid that is not marked removed is handled as the current
            // user's.
            WebCall webCall = realm.where(WebCall.class).equalTo("wid", webCallContentInfo.getWid())
                    .equalTo("removed", false)
                    .findFirst();
            if (webCall == null) {
                // the webcall is already removed.
                // or the webcall is not belong to me. do nothing.
                DebugLog.info("WebCall", "WebCall ignored, already removed or others.");
                // Only status 1 is recorded for an unknown or removed WebCall, as status 6, and
                // reported back; every other status is dropped.
                if (webCallContentInfo.getStatus() == 1) {
                    webCallLog.setStatus(6);
                    realm.executeTransaction(transactionRealm -> {
                        WebCallLog copyWebCallLog = transactionRealm.copyToRealmOrUpdate(webCallLog);
                        // This lookup does not filter on removed, so a removed WebCall still gets
                        // the log appended and its timestamp updated; with no WebCall at all, the
                        // log is stored on its own.
                        WebCall webCallForLog = transactionRealm.where(WebCall.class)
                                .equalTo("wid", webCallContentInfo.getWid())
                                .findFirst();
                        if (webCallForLog != null) {
                            webCallForLog.setTimestamp(System.currentTimeMillis());
                            webCallForLog.getLogs().add(copyWebCallLog);
                        }
                    });
                    WebCallEvents.logLogCount(JApplication.instance, realm);
                    MessageManager.sendWebCallStatus(webCallLog);
                }
                return;
            }
            switch (webCallContentInfo.getStatus()) {
                case 1:
                    // Same busy check as for invites: busy gives log status 2, which is reported
                    // back and counted as missed; otherwise the log gets status 1 and the calling
                    // screen opens.
                    boolean isPending = MultiCallManager.getInstance().hasPendingCall()
                        || CallDelegate.isCallActivityActive()
                        || MinCallActivity.isCallActive();
                    webCallLog.setStatus(isPending ? 2 : 1);
                    realm.executeTransaction(transactionRealm -> {
                        WebCallLog copyWebCallLog = transactionRealm.copyToRealmOrUpdate(webCallLog);
                        // The earlier lookup on the same realm found a non-removed row with this
                        // wid, and this query drops the removed filter, so a row is expected here.
                        WebCall webCallForLog = NullChecks.requireNonNull(transactionRealm.where(WebCall.class).equalTo("wid", webCallContentInfo.getWid()).findFirst());
                        webCallForLog.setTimestamp(System.currentTimeMillis());
                        webCallForLog.getLogs().add(copyWebCallLog);
                    });
                    WebCallEvents.logLogCount(JApplication.instance, realm);
                    if (isPending) {
                        DebugLog.info("WebCall", "WebCall ignored, other call is doing.");
                        MessageManager.sendWebCallStatus(webCallLog);
                        Analytics2.logEvent(JApplication.instance, "webCallLogMissed");
                    } else {
                        BoomerangCallingActivity.launch(JApplication.instance, webCallLog.getRid());
                    }
                    break;
                default:
                    // Any status other than 1: finds a log for this room whose status is not in
                    // WebCallLog.getValidStatuses(); when there is none, nothing happens.
                    final WebCallLog log = realm.where(WebCallLog.class)
                            .equalTo("rid", webCallLog.getRid())
                            .beginGroup().not()
                            .in("status", WebCallLog.getValidStatuses()).endGroup()
                            .findFirst();
                    if (log != null) {
                        // Status 4 is written when the call was joined (onJoined), so a
                        // joined call is closed with its duration. Any other log is marked 5 and
                        // unread as missed.
                        if (log.getStatus() == 4) {
                            onWebCallLeft();
                        } else {
                            realm.executeTransaction(new WebCallEndTransaction(log));
                            Analytics2.logEvent(JApplication.instance, "webCallLogMissed");
                            // Posted sticky, so a subscriber that registers later still receives
                            // the room id.
                            EventBus.getDefault().postSticky(new TextHolder(webCallLog.getRid()));
                        }
                    }
                    break;
            }
        }
    }

    static final String TAG = "MeetingManager";

    /**
     * onMembersUpdated fires on every updateMembers call; onMeetingChanged fires only from a
     * Meeting message of type 100.
     */
    public interface GroupListener {
        void onMembersUpdated(String groupId, List<ServerMember> connectedMembers, List<ServerMember> pendingMembers);

        void onMeetingChanged();
    }

    /**
     * Listens to conference events and keeps connectedMembers and invitedMembers in step with
     * them; in group mode, join and leave events also update the WebCallLog.
     */
    private static ListenerDispatcher.NoOpListener callListener = new ListenerDispatcher.NoOpListener() {
        @Override
        public void onUserJoined(String member) {
            // Another user's join rebuilds the connected list from the conference's current users.
            notifyMemberChanged();
        }

        @Override
        public void onJoined() {
            notifyMemberChanged();
            // When this device is alone and invitees remain, the join sends the
            // invitations instead. invitePendingMembers does nothing in group mode, so in that
            // case nothing happens here.
            if (ComponentHub.SingletonHolder.getInstance().confManager.getUsers().size() <= 1 && !pendingMembers.isEmpty()) {
                invitePendingMembers();
            } else {
                // Reached when other users are present or no invitees remain: group mode marks the
                // start time and sets the log to status 4 and read, while non-group mode sends
                // update 102 when a group id is set.
                if (isGroup) {
                    callStartTime = SystemClock.elapsedRealtime();
                    Realm defaultRealm = RealmManager.getDefaultRealm();
                    try {
                        String webCallGroupId = groupId;
                        // Expects a WebCallLog whose rid equals the current groupId to exist
                        // already.
                        WebCallLog callLog = NullChecks.requireNonNull(defaultRealm.where(WebCallLog.class).equalTo("rid", webCallGroupId).findFirst());
                        defaultRealm.beginTransaction();
                        try {
                            callLog.setStatus(4);
                            callLog.setRead(true);
                            defaultRealm.commitTransaction();
                        } catch (Throwable e) {
                            if (defaultRealm.isInTransaction()) {
                                defaultRealm.cancelTransaction();
                            }
                        }
                        // Sent before the finally block closes the realm.
                        MessageManager.sendWebCallStatus(callLog.copy());
                        Analytics2.logEvent(JApplication.instance, "webCallLogJoined");
                    } finally {
                        defaultRealm.close();
                    }
                } else if (!TextUtils.isEmpty(groupId)) {
                    notifyGroupUpdate(groupId, 102, null);
                }
            }
        }

        @Override
        public void onLeft(int reason) {
            notifyMemberChanged();
            // A leave in non-group mode with a group id set tells the group through update 102.
            if (!isGroup && !TextUtils.isEmpty(groupId)) {
                notifyGroupUpdate(groupId, 102, null);
            }
            // After leaving, both local lists and the conference's invited uids are
            // emptied. The cleared lists are the same objects last handed to listeners.
            invitedMembers.clear();
            connectedMembers.clear();
            setCandidateMembers(Collections.<ServerMember>emptyList());
        }

        @Override
        public void onLeftAlone() {
            notifyMemberChanged();
            onWebCallLeft();
            invitedMembers.clear();
            connectedMembers.clear();
            setCandidateMembers(Collections.<ServerMember>emptyList());
        }

        @Override
        public void onUserLeft(String uid, int reason) {
            notifyMemberChanged();
        }

        @Override
        public void onCandidatesChanged(List<String> uids) {
            // Rebuilds invitedMembers from the conference's candidate uids. Uids without a
            // ServerMember row for this group are dropped and, through setCandidateMembers,
            // removed from the conference candidates too.
            invitedMembers.clear();
            Realm defaultRealm = RealmManager.getDefaultRealm();
            for (int i = 0; i < uids.size(); i++) {
                String uid = uids.get(i);
                ServerMember serverMember = defaultRealm.where(ServerMember.class).equalTo("id", ServerMember.joinId(groupId, uid)).findFirst();
                if (serverMember != null) {
                    invitedMembers.add(serverMember);
                }
            }
            defaultRealm.close();
            setCandidateMembers(invitedMembers);
            updateMembers(groupId, connectedMembers, invitedMembers);
            // Example: with one user in the conference and candidates ["a"] where "a" has no row,
            // invitedMembers ends up empty and the call is left.
            if (ComponentHub.SingletonHolder.getInstance().confManager.getUsers().size() <= 1 && invitedMembers.isEmpty()) {
                endCall();
            }
        }

        // Maps every current conference user to this group's ServerMember row, skipping users
        // without one, and publishes them as connected while keeping invitedMembers unchanged.
        private void notifyMemberChanged() {
            DebugLog.info(TAG, "onMeetingMemberChanged " + ComponentHub.SingletonHolder.getInstance().confManager.getUsers().size());
            List<String> memberUids = new ArrayList<>();
            for (Participant participant : ComponentHub.SingletonHolder.getInstance().confManager.getUsers()) {
                memberUids.add(participant.userId);
            }
            List<ServerMember> memberList = new ArrayList<>();
            Realm defaultRealm = RealmManager.getDefaultRealm();
            for (int i = 0; i < memberUids.size(); i++) {
                String uid = memberUids.get(i);
                ServerMember serverMember = defaultRealm.where(ServerMember.class).equalTo("id", ServerMember.joinId(groupId, uid)).findFirst();
                if (serverMember != null) {
                    memberList.add(serverMember);
                }
            }
            defaultRealm.close();
            updateMembers(groupId, memberList, invitedMembers);
        }
    };

    /**
     * Plain list: addListener ignores a listener already present by equals, and notification
     * follows registration order.
     */
    private static List<GroupListener> listeners = new ArrayList<>();

    public static void addListener(GroupListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(GroupListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * Last connected list given to updateMembers; listeners hold the same object.
     */
    private static List<ServerMember> connectedMembers = new ArrayList<>();
    /**
     * Invitees passed to startGroupCall, waiting for invitePendingMembers to send them an
     * invitation on join.
     */
    private static List<ServerMember> pendingMembers = new ArrayList<>();
    /**
     * Invited members not yet connected; updateMembers replaces this list and notifyGroupUpdate
     * appends to it.
     */
    private static List<ServerMember> invitedMembers = new ArrayList<>();

    /**
     * Registers callListener with the component hub; without it, conference events never reach
     * this class.
     */
    public static void init() {
        DebugLog.info(TAG, "ServerGroupManager.init");
        ComponentHub.SingletonHolder.getInstance().listeners.addListener(callListener);
    }

    /**
     * State fields and conference candidates are set before startCall, so callbacks raised by the
     * new call see this call's values. The serverMembers list is kept as given, not copied, and
     * invitePendingMembers later clears it.
     */
    public static void startGroupCall(String groupId, String title, boolean isGroup, boolean cameraOn, boolean autoJoin, String image, List<ServerMember> serverMembers) {
        MeetingManager.groupId = groupId;
        MeetingManager.pendingMembers = serverMembers == null ? new ArrayList<ServerMember>() : serverMembers;
        MeetingManager.cameraOn = cameraOn;

        List<String> uids = new ArrayList<>();
        for (ServerMember serverMember : MeetingManager.pendingMembers) {
            uids.add(serverMember.getUid());
        }
        ComponentHub.SingletonHolder.getInstance().confManager.setCandidates(uids);
        MeetingManager.isGroup = isGroup;

        CallInfo callInfo = new CallInfo(groupId);

        callInfo.title = title;
        callInfo.webCall = isGroup;
        callInfo.avatarUrl = image;
        callInfo.enabled = false;
        callInfo.audioOnly = true;
        callInfo.cameraOn = cameraOn;
        // Uses the user's display name in this group, falling back to the profile name.
        callInfo.displayName = findDisplayName(groupId);
        callInfo.theme = ThemeManager.currentTheme().appTheme;
        callInfo.themeDrawable = R.drawable.bg_group_call;
        callInfo.autoJoin = autoJoin;

        ComponentHub.SingletonHolder.getInstance().confManager.reset();
        ComponentHub.SingletonHolder.getInstance().confManager.setDefaultAudioOutputMode(isGroup ? 1 : 2);

        MultiCallManager.getInstance().startCall(callInfo, new GroupCallParticipants(groupId));
    }

    /**
     * Reads the user's ServerMember row for this group; the realm is closed in finally before the
     * profile-name fallback is returned.
     */
    private static String findDisplayName(String groupId) {
        Realm defaultRealm = RealmManager.getDefaultRealm();
        try {
            String id = ServerMember.joinId(groupId, UserIdHelper.getUid());
            ServerMember serverMember = defaultRealm.where(ServerMember.class).equalTo("id", id).findFirst();
            if (serverMember != null) {
                return serverMember.getDisplayName();
            }
        } finally {
            defaultRealm.close();
        }
        return ProfileManager.getInstance().getUserName();
    }

    private static void endCall() {
        ComponentHub.SingletonHolder.getInstance().confManager.leave();
    }

    // Invites the members chosen when the call was started
    private static void invitePendingMembers() {
        // Acts only in non-group mode: sends one update 100 listing every pending member, which
        // also adds them to invitedMembers and imports their uids as candidates. Clearing the list
        // afterwards means a later join sends no second invitation.
        if (!isGroup && !pendingMembers.isEmpty()) {
            notifyGroupUpdate(groupId, 100, pendingMembers);
            pendingMembers.clear();
        }
    }

    /**
     * Group ids that MtcGroup rejects are ignored and no listener is called. A success
     * notification is parsed into member lists; a JSON error, a failure notification or a non-ZOK
     * return each publish two empty lists.
     */
    public static void queryMeeting(final String groupId) {
        if (MtcGroup.Mtc_GroupIsValidGroupId(groupId)) {
            int ret = MtcConf.Mtc_ConfQueryRoom(0, groupId, MtcNotify.addCallback(new MtcNotify.NotifyCallback() {
                @Override
                public void onNotify(String name, int cookie, String info) {
                    if ("MtcConfQueryOkNotification".equals(name)) {
                        try {
                            JSONObject jsonObject = new JSONObject(info);
                            JSONArray members = jsonObject.optJSONArray("MtcConfMemberListKey");
                            JSONArray candidates = jsonObject.optJSONArray("MtcConfCandLstKey");
                            parseMembers(groupId, members, candidates);
                        } catch (JSONException e) {
                            updateMembers(groupId, new ArrayList<ServerMember>(), new ArrayList<ServerMember>());
                        }
                    } else if ("MtcConfQueryDidFailNotification".equals(name)) {
                        updateMembers(groupId, new ArrayList<ServerMember>(), new ArrayList<ServerMember>());
                    }
                    // Removes itself after the first notification it receives, whatever its name.
                    MtcNotify.removeCallback(cookie, this);
                }
            }));
            if (ret != MtcConstants.ZOK) {
                updateMembers(groupId, new ArrayList<ServerMember>(), new ArrayList<ServerMember>());
            }
        }
    }

    /**
     * Checks only for a pending multi-call, unlike the three-part busy check in
     * handleServerMessage.
     */
    public static boolean isInCall() {
        return MultiCallManager.getInstance().hasPendingCall();
    }

    public static String getGroupId() {
        return groupId;
    }

    /**
     * Returns a new list with connected members first, then invited ones; duplicates are not
     * removed.
     */
    public static List<ServerMember> getAllMembers() {
        List<ServerMember> list = new ArrayList<>();
        list.addAll(connectedMembers);
        list.addAll(invitedMembers);
        return list;
    }

    /**
     * Returns the live list, which onLeft and onLeftAlone clear in place.
     */
    public static List<ServerMember> getConnectedMembers() {
        return connectedMembers;
    }

    /**
     * Splits member ids into those MtcUser accepts as uids and other ids, which are resolved to
     * uids through UidManager.findUids before lookup. Candidate ids come from each entry's
     * MtcConfUserUriKey, and a candidate already connected is not listed as pending. Example:
     * members ["u1","x"] and candidates ["u1","u2"] resolve "x" first, then list u2 only as
     * pending.
     */
    private static void parseMembers(final String groupId, JSONArray members, JSONArray candidates) {
        List<String> memberIds = new ArrayList<>();
        if (members != null) {
            for (int i = 0; i < members.length(); i++) {
                memberIds.add(members.optString(i));
            }
        }
        List<String> candidateIds = new ArrayList<>();
        if (candidates != null) {
            for (int i = 0; i < candidates.length(); i++) {
                candidateIds.add(candidates.optJSONObject(i).optString("MtcConfUserUriKey"));
            }
        }
        final List<String> normalIds = new ArrayList<>();
        final List<String> uidIds = new ArrayList<>();
        for (String memberId : memberIds) {
            if (MtcUser.Mtc_UserIsValidUid(memberId)) {
                uidIds.add(memberId);
            } else {
                normalIds.add(memberId);
            }
        }
        // When every id is already a uid, the lists are built and published at once; otherwise
        // they are published from the asynchronous findUids callback.
        if (normalIds.isEmpty()) {
            final List<ServerMember> connectedMembers = new ArrayList<>();
            List<ServerMember> pendingMembers = new ArrayList<>();
            Realm defaultRealm = RealmManager.getDefaultRealm();
            for (int i = 0; i < uidIds.size(); i++) {
                String uid = uidIds.get(i);
                ServerMember serverMember = defaultRealm.where(ServerMember.class).equalTo("id", ServerMember.joinId(groupId, uid)).findFirst();
                if (serverMember != null) {
                    connectedMembers.add(serverMember);
                }
            }
            for (int i = 0; i < candidateIds.size(); i++) {
                String uid = candidateIds.get(i);
                ServerMember serverMember = defaultRealm.where(ServerMember.class).equalTo("id", ServerMember.joinId(groupId, uid)).findFirst();
                if (serverMember != null && !connectedMembers.contains(serverMember)) {
                    pendingMembers.add(serverMember);
                }
            }
            defaultRealm.close();
            setCandidateMembers(pendingMembers);
            updateMembers(groupId, connectedMembers, pendingMembers);
        } else {
            UidManager.findUids(normalIds, IdentityConverter.getInstance(), new UidManager.FindUidListener() {
                @Override
                public void onSuccess(Map<String, String> map) {
                    final List<ServerMember> connectedMembers = new ArrayList<>();
                    List<ServerMember> pendingMembers = new ArrayList<>();
                    Realm defaultRealm = RealmManager.getDefaultRealm();
                    for (int i = 0; i < normalIds.size(); i++) {
                        String uid = normalIds.get(i);
                        ServerMember serverMember = defaultRealm.where(ServerMember.class).equalTo("id", ServerMember.joinId(groupId, map.get(uid))).findFirst();
                        if (serverMember != null) {
                            connectedMembers.add(serverMember);
                        }
                    }
                    for (int i = 0; i < uidIds.size(); i++) {
                        String uid = uidIds.get(i);
                        ServerMember serverMember = defaultRealm.where(ServerMember.class).equalTo("id", ServerMember.joinId(groupId, uid)).findFirst();
                        if (serverMember != null) {
                            connectedMembers.add(serverMember);
                        }
                    }
                    for (int i = 0; i < candidateIds.size(); i++) {
                        String id = candidateIds.get(i);
                        // A candidate id the map cannot resolve is used as a uid as it stands.
                        String candidateUid = map.containsKey(id) ? map.get(id) : id;
                        ServerMember serverMember = defaultRealm.where(ServerMember.class).equalTo("id", ServerMember.joinId(groupId, candidateUid)).findFirst();
                        if (serverMember != null && !connectedMembers.contains(serverMember)) {
                            pendingMembers.add(serverMember);
                        }
                    }
                    defaultRealm.close();
                    setCandidateMembers(pendingMembers);
                    updateMembers(groupId, connectedMembers, pendingMembers);
                }

                @Override
                public void onFailure(int i, Map<String, String> map) {
                    // Any resolution failure publishes two empty lists.
                    updateMembers(groupId, new ArrayList<ServerMember>(), new ArrayList<ServerMember>());
                }
            });
        }
    }

    /**
     * Stores the given lists themselves, not copies, so later clear or add calls on the static
     * fields change the lists that listeners received.
     */
    static void updateMembers(String groupId, List<ServerMember> connectedMembers, List<ServerMember> pendingMembers) {
        MeetingManager.connectedMembers = connectedMembers;
        MeetingManager.invitedMembers = pendingMembers;
        for (GroupListener listener : listeners) {
            listener.onMembersUpdated(groupId, connectedMembers, pendingMembers);
        }
    }

    /**
     * Replaces the conference's candidate uids with those of the given members; an empty list
     * clears them.
     */
    private static void setCandidateMembers(List<ServerMember> pendingMembers) {
        List<String> mUids = new ArrayList<>();
        for (ServerMember serverMember : pendingMembers) {
            mUids.add(serverMember.getUid());
        }
        ComponentHub.SingletonHolder.getInstance().confManager.setCandidates(mUids);
    }

    private static void notifyListeners() {
        for (GroupListener listener : listeners) {
            listener.onMeetingChanged();
        }
    }

    /**
     * In group mode the duration is elapsed time since join: joined at 10,000 ms and left at
     * 70,000 ms gives 60,000 ms. The log is found by the static groupId, not by any room id from a
     * message. A log already at status 0 is left untouched, so it is not closed twice. In
     * non-group mode update 101 is sent instead.
     */
    private static void onWebCallLeft() {
        if (isGroup) {
            final long webCallStartTime = callStartTime;
            final long now = SystemClock.elapsedRealtime();
            Realm defaultRealm = RealmManager.getDefaultRealm();
            try {
                String webCallGroupId = groupId;
                final WebCallLog callLog = NullChecks.requireNonNull(defaultRealm.where(WebCallLog.class).equalTo("rid", webCallGroupId).findFirst());
                if (callLog.getStatus() != 0) {
                    defaultRealm.beginTransaction();
                    try {
                        callLog.setDuration(now - webCallStartTime);
                        callLog.setRead(true);
                        callLog.setStatus(0);
                        defaultRealm.commitTransaction();
                    } catch (Throwable e) {
                        if (defaultRealm.isInTransaction()) {
                            defaultRealm.cancelTransaction();
                        }
                    } finally {
                        // The status is sent and the conference left even when the commit throws.
                        MessageManager.sendWebCallStatus(callLog.copy());
                        endCall();
                    }
                }
            } finally {
                defaultRealm.close();
            }
        } else {
            if (!TextUtils.isEmpty(groupId)) {
                notifyGroupUpdate(groupId, 101, null);
            }
        }
    }

    /**
     * Every call sends a MeetingInfo carrying the type, the member list (empty when null) and the
     * camera flag; needSaveToDatabase decides whether the message is stored.
     */
    public static void notifyGroupUpdate(String gid, int type, Collection<ServerMember> membersChanged) {
        // For invitations, the user's own entry is skipped. Members not yet connected or invited
        // join invitedMembers, and every other uid goes to importCandidates.
        if (type == 100 && membersChanged != null) {
            List<String> mUids = new ArrayList<>();
            for (ServerMember serverMember : membersChanged) {
                if (!serverMember.isSelf()) {
                    mUids.add(serverMember.getUid());
                    if (!connectedMembers.contains(serverMember) && !invitedMembers.contains(serverMember)) {
                        invitedMembers.add(serverMember);
                    }
                }
            }
            ComponentHub.SingletonHolder.getInstance().confManager.importCandidates(mUids);
        }
        MeetingInfo meetingInfo = new MeetingInfo();
        meetingInfo.setGroupUpdateType(type);
        meetingInfo.setMembers(buildMeetingMembers(membersChanged));
        meetingInfo.setCameraOn(cameraOn);
        if (meetingInfo.needSaveToDatabase()) {
            MessageManager.sendMeetingInfo(gid, InfoHelpers.toJson(meetingInfo));
        } else {
            MessageManager.sendMeetingInfoNoSave(gid, InfoHelpers.toJson(meetingInfo));
        }
    }

    /**
     * Unlike the uid list in notifyGroupUpdate, this includes the user's own entry, flagged as
     * sender by matching the current uid; a null collection gives an empty list.
     */
    private static List<MeetingInfo.MeetingMember> buildMeetingMembers(Collection<ServerMember> membersChanged) {
        List<MeetingInfo.MeetingMember> result = new ArrayList<>();
        if (membersChanged != null) {
            for (ServerMember serverMember : membersChanged) {
                MeetingInfo.MeetingMember meetingMember = new MeetingInfo.MeetingMember();
                meetingMember.setDisplayName(serverMember.getDisplayName());
                meetingMember.setUid(serverMember.getUid());
                meetingMember.setSender(TextUtils.equals(UserIdHelper.getUid(), serverMember.getUid()));
                result.add(meetingMember);
            }
        }
        return result;
    }
}
