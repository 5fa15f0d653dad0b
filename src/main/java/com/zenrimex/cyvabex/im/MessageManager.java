/*
 * Turns incoming IM text, info, delivery and system broadcasts into stored CallLog rows, and
 * offers static entry points that queue sending, resending, marking read, deleting and local-only
 * log creation. Each receiver takes the JSON string extra "info" and hands it to a RealmTask
 * queued on RealmTaskExecutor, so parsing and database work run in execute with the task's realm
 * rather than in onReceive. An incoming message goes through kids-channel and block filters,
 * timestamp clamping, a duplicate lookup on senderUid, uid and messageId, optional local creation
 * of a missing group, then MessageStorage.addMessageIfAbsent, updateMessage and a notification.
 * Sending is split across the task and callback classes of this package: a task stores or looks up
 * a log, registers an MtcNotify callback and calls MtcIm, and the callback queues another task
 * that writes the result back. init must run before IM broadcasts are expected, and the static
 * receiver fields keep repeat calls from registering twice.
 */
package com.zenrimex.cyvabex.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.UserIdHelper;
import com.zenrimex.cyvabex.analytics.Analytics2;
import com.zenrimex.cyvabex.analytics.MessageLogger;
import com.zenrimex.cyvabex.bean.ImDeliveredInfo;
import com.zenrimex.cyvabex.bean.ImInfoReceiveInfo;
import com.zenrimex.cyvabex.bean.ImSystemInfo;
import com.zenrimex.cyvabex.bean.ImTextReceiveInfo;
import com.zenrimex.cyvabex.bean.InfoHelpers;
import com.zenrimex.cyvabex.bean.MeetingInfo;
import com.zenrimex.cyvabex.cache.CacheManager;
import com.zenrimex.cyvabex.call2.Person;
import com.zenrimex.cyvabex.call2.UmengAnalytics;
import com.zenrimex.cyvabex.util.NullChecks;
import com.zenrimex.cyvabex.message.CallLog;
import com.zenrimex.cyvabex.message.ConversationManager3;
import com.zenrimex.cyvabex.notify.NotificationManagerHelper;
import com.zenrimex.cyvabex.notify.UnreadMessageNotifier;
import com.zenrimex.cyvabex.conversation.boot.BootManager;
import com.zenrimex.cyvabex.db.GroupEntity;
import com.zenrimex.cyvabex.db.GroupRepository;
import com.zenrimex.cyvabex.db.ServerMember;
import com.zenrimex.cyvabex.db.WebCallLog;
import com.zenrimex.cyvabex.event.MessageReceivedEvent;
import com.zenrimex.cyvabex.data.ModelHolder;
import com.zenrimex.cyvabex.friend.ServerFriend;
import com.zenrimex.cyvabex.friend.ServerFriendStorage;
import com.zenrimex.cyvabex.group.meeting.MeetingManager;
import com.zenrimex.cyvabex.group.meeting.GroupCallNotifications;
import com.zenrimex.cyvabex.cloud.GroupManager;
import com.zenrimex.cyvabex.cloud.MtcUserManager;
import com.zenrimex.cyvabex.account.ProfileManager;
import com.zenrimex.cyvabex.data2.FriendUtils;
import com.zenrimex.cyvabex.data2.RealmManager;
import com.zenrimex.cyvabex.data2.RealmTask;
import com.zenrimex.cyvabex.utils.RealmTaskExecutor;
import com.zenrimex.cyvabex.data2.SuggestedContactHelper;
import com.cyvabex.cloud.lemon.Mtc;
import com.cyvabex.cloud.lemon.MtcGroup;
import com.cyvabex.cloud.lemon.MtcIm;
import com.cyvabex.cloud.lemon.MtcUser;
import com.cyvabex.ui.DebugLog;
import com.cyvabex.ui.LoginManager;
import com.cyvabex.ui.MtcNotify;

import io.realm.Realm;

import org.greenrobot.eventbus.EventBus;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members; the four receiver fields are the only state kept between calls, and
 * every other method works through its arguments, a realm it opens itself, or a queued RealmTask.
 */
public final class MessageManager {

    public static final String[] messageTypes = {
            "Registered",
            "NameCard",
            "FriendRequest",
            "Photo",
            "Movie",
            "Voice",
            "Meeting",
            "WebCall",
            "Link",
    };

    /**
     * Info types allowed on the kids channel: when JApplication.isKidsChannel() is true, the info
     * receiver drops any type not in this list and also drops every group info. For example a
     * Photo from a one-to-one peer passes, while Voice, Meeting or FriendRequest is ended without
     * storing.
     */
    private static final List<String> attachmentTypes = Arrays.asList(
            "NameCard",
            "Photo",
            "Movie",
            "Link"
    );

    /**
     * System info types the system receiver accepts; any other type is ended with Mtc_ImNotifyEnd
     * and dropped. Each accepted type then has its own required parameters checked: Link needs
     * cover and title, Text needs summary.
     */
    public static final String[] systemTypes = {
            "Text",
            "Link"
    };

    public static final String[] notificationTypes = {
            "DingNotification",
    };

    /**
     * Each receiver field is null until init creates it, and that null check makes init create and
     * register each receiver at most once, so calling init again adds no second delivery of the
     * same broadcast.
     */
    private static BroadcastReceiver textReceiver;
    private static BroadcastReceiver infoReceiver;
    private static BroadcastReceiver deliveredReceiver;
    private static BroadcastReceiver systemReceiver;

    /**
     * Queues MarkFailedOnRestartTask on every call, even when all four receivers already exist,
     * then creates and registers only the receivers still missing. Each receiver passes the "info"
     * extra as the model of a RealmTask; execute gets that string back together with the realm
     * field used for every query and write below.
     */
    public static void init() {
        DebugLog.info("MessageManager", "init");
        RealmTaskExecutor.execute(new MarkFailedOnRestartTask());
        // LocalBroadcastManager delivers only broadcasts sent inside this app process, so the four
        // actions below reach these receivers only when raised through it.
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(JApplication.instance);
        if (textReceiver == null) {
            textReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Counted for every text broadcast before parsing, so blocked, kids-channel
                    // and duplicate texts are counted as well.
                    UmengAnalytics.onEvent(context, "im_receive_text", (String) null);
                    RealmTaskExecutor.execute(new RealmTask<String>(context, intent.getStringExtra("info")) {
                        @Override
                        protected void execute(String json) {
                            DebugLog.info("MessageManager", "receive text message:" + json);
                            final ImTextReceiveInfo info = NullChecks.requireNonNull(InfoHelpers.fromJson(json, ImTextReceiveInfo.class));
                            final String uri = info.getMtcImUserUriKey();
                            final String senderUid = info.getMtcImSenderUidKey();
                            final String senderName = info.getMtcImDisplayNameKey();
                            final String text = info.getMtcImTextKey();
                            final long msgId = info.getMtcImMsgIdKey();
                            // messageId is msgId in decimal, for example 4021 becomes "4021";
                            // together with senderUid and uid it forms the duplicate key queried
                            // below, and it is the id the stored log keeps.
                            final String messageId = String.valueOf(msgId);
                            final String imdnId = info.getMtcImImdnIdKey();
                            // uid, taken from the label key, is the conversation id: it is tested
                            // as a group id below and stored as the log's uid, while senderUid
                            // names who wrote the text.
                            final String uid = info.getMtcImLabelKey();

                            MessageLogger.logTextReceived(uid);

                            // A true result from isFriendAccessible drops the text: the IM
                            // notification is ended and nothing is stored or renamed.
                            if (FriendUtils.isFriendAccessible(realm, senderUid, uri, senderName)) {
                                DebugLog.info("MessageManager", "blocked:" + senderUid);
                                MtcIm.Mtc_ImNotifyEnd();
                                return;
                            }

                            final boolean isGroup = MtcGroup.Mtc_GroupIsValidGroupId(uid);

                            // On the kids channel every group text is dropped, after the block
                            // check has already run.
                            if (isGroup && JApplication.isKidsChannel()) {
                                MtcIm.Mtc_ImNotifyEnd();
                                return;
                            }

                            // groupName starts as the sender's display name, so a one-to-one log
                            // stores the peer's name in its group name field.
                            String groupName = senderName;
                            if (isGroup) {
                                try {
                                    // The group name comes from the GroupName key of the sender's
                                    // user data JSON. optString yields "" when the key is absent,
                                    // so valid JSON without it gives an empty name; only when
                                    // parsing throws does the code fall back to the stored group's
                                    // name, and then keeps senderName if the group is unknown.
                                    JSONObject j = new JSONObject(info.getMtcImUserDataKey());
                                    groupName = j.optString("GroupName");
                                } catch (Exception e) {
                                    GroupEntity group = GroupRepository.findGroup(realm, uid);
                                    if (group != null) {
                                        groupName = group.getName();
                                    }
                                }

                                // Runs for every group text that passed the filters, before the
                                // self and duplicate checks, so the member's stored name follows
                                // the latest display name the sender used.
                                GroupRepository.renameMember(realm, uid, senderUid, senderName);
                            }

                            long timestamp = info.getMtcImTimeKey();
                            long now = System.currentTimeMillis();
                            // Clamps the sender's time to the local clock: with a message time of
                            // 1,000,500 and now of 1,000,000 the stored time is 1,000,000, so a
                            // sender clock running ahead cannot date a log in the future. Earlier
                            // times are kept as sent.
                            timestamp = now < timestamp ? now : timestamp;

                            // Group logs carry no uri; one-to-one logs keep the sender's uri.
                            String uriText = isGroup ? null : uri;
                            // A text whose sender is the current user is never added as a new
                            // incoming log; only an existing log is touched through
                            // MessageStorage.
                            if (TextUtils.equals(senderUid, UserIdHelper.getUid())) {
                                DebugLog.info("MessageManager", "receive text self send ok");
                                MessageStorage.markMessageFailed(realm, messageId, uid);
                            } else {
                                // Duplicate check: a log with the same sender, conversation and
                                // messageId means the text arrived before, so only its time is
                                // updated and no receipt, notification or NotifyEnd is issued on
                                // this path.
                                CallLog dup = realm.where(CallLog.class)
                                        .equalTo("senderUid", senderUid)
                                        .equalTo("uid", uid)
                                        .equalTo("messageId", messageId)
                                        .findFirst();
                                if (dup != null) {
                                    DebugLog.info("MessageManager", "receive text same msgId im " + senderUid);
                                    MessageStorage.setLogTime(realm, dup, timestamp);
                                } else {
                                    if (isGroup) {
                                        // Join group.
                                        GroupEntity group = GroupRepository.findGroup(realm, uid);
                                        // A group text for an unknown group creates the group
                                        // locally with its id, name and a sort key from toSortKey,
                                        // inserts it, then calls GroupManager.refreshRelations
                                        // with the stored sync time.
                                        if (group == null) {
                                            group = new GroupEntity();
                                            group.setId(uid);
                                            group.setName(groupName);
                                            group.setSortKey(ServerFriendStorage.toSortKey(groupName));
                                            GroupRepository.insertGroups(realm, group);
                                            GroupManager.refreshRelations(GroupRepository.getSyncTime(realm), null);
                                        }
                                    }

                                    CallLog callLog = new CallLog();
                                    callLog.setMessageId(messageId);
                                    callLog.setUri(uriText);
                                    callLog.setUid(uid);
                                    callLog.setContent(text);
                                    callLog.setIncoming(true);
                                    callLog.setGroupName(groupName);
                                    // selfConversation is true when uid equals
                                    // NotificationManagerHelper.currentUid; markRead sets the same
                                    // flag on unread logs of a conversation.
                                    callLog.setSelfConversation(TextUtils.equals(NotificationManagerHelper.currentUid, uid));
                                    // Type 2 is the value the system receiver uses for Text and
                                    // the one resendPendingMessages routes to resendTextMessage.
                                    callLog.setType(2);
                                    callLog.setTimestamp(timestamp);
                                    // State 103 is also the state each incoming Photo, Movie,
                                    // Voice, NameCard and Meeting log is built with in the info
                                    // receiver.
                                    callLog.setState(103);
                                    // The sender's imdn id is kept here, whereas the info receiver
                                    // generates a random UUID for each incoming info log.
                                    callLog.setImdnId(imdnId);
                                    callLog.setSenderUid(senderUid);
                                    callLog.setName(senderName);

                                    // NotifyEnd runs before the receipt and the storage call, so
                                    // it has already happened even if storing fails.
                                    MtcIm.Mtc_ImNotifyEnd();

                                    // Mark message as receive.
                                    if (!isGroup) {
                                        // Only one-to-one texts get a received mark, addressed to
                                        // callLog.getRemoteUid(); group texts get none.
                                        MtcIm.Mtc_ImMarkRecv(0L, callLog.getRemoteUid(), msgId);
                                    }

                                    // A null result means the log was not added; the else branch
                                    // then only logs, with no conversation update or notification.
                                    CallLog callLog2 = MessageStorage.addMessageIfAbsent(realm, callLog);

                                    if (callLog2 != null) {
                                        // Update
                                        updateMessage(realm, callLog2.copy());

                                        NotificationManagerHelper.notifyForMessage(callLog);
                                        // Subscribers get a ModelHolder wrapping a Person built
                                        // from uri, senderUid and groupName; for a group groupName
                                        // is the group's name, for a one-to-one the sender's name.
                                        EventBus.getDefault().post(new ModelHolder(Person.create(uri, senderUid, groupName)));
                                    } else {
                                        DebugLog.info("MessageManager", "receive text addMessage failed");
                                    }
                                }
                            }
                        }
                    });
                }
            };
            // The text receiver runs only for MtcImTextDidReceiveNotification broadcasts.
            manager.registerReceiver(textReceiver, new IntentFilter("MtcImTextDidReceiveNotification"));
        }
        if (infoReceiver == null) {
            infoReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    RealmTaskExecutor.execute(new RealmTask<String>(context, intent.getStringExtra("info")) {
                        @Override
                        protected void execute(String json) {
                            DebugLog.info("MessageManager", "receive info message:" + json);
                            final ImInfoReceiveInfo info = NullChecks.requireNonNull(InfoHelpers.fromJson(json, ImInfoReceiveInfo.class));
                            // attachmentKey is the file key of the first attachment, or "" when
                            // the list is null or empty; it feeds the Photo and Movie content
                            // builders and the MessageReceivedEvent.
                            String attachmentKey = info.getMtcImAttachmentKey() != null && info.getMtcImAttachmentKey().size() > 0
                                    ? info.getMtcImAttachmentKey().get(0).getMtcImAttachmentFileKey() : "";
                            final String uri = info.getMtcImUserUriKey();
                            final String senderUid = info.getMtcImSenderUidKey();
                            final String senderName = info.getMtcImDisplayNameKey();
                            final String type = info.getMtcImInfoTypeKey();
                            final String content = info.getMtcImInfoContentKey();
                            final long msgId = info.getMtcImMsgIdKey();
                            final String messageId = String.valueOf(msgId);
                            final String uid = info.getMtcImLabelKey();

                            // Logged before any filtering, so dropped infos are logged too.
                            MessageLogger.logMessageReceived(type, uid);

                            final boolean isGroup = MtcGroup.Mtc_GroupIsValidGroupId(uid);

                            // The kids-channel filter runs before the block check: there, any
                            // group info and any type outside attachmentTypes is ended and
                            // dropped.
                            if (JApplication.isKidsChannel() && (isGroup || !attachmentTypes.contains(type))) {
                                MtcIm.Mtc_ImNotifyEnd();
                                return;
                            }

                            // Block check. WebCall infos skip it. Outside the kids channel a
                            // FriendRequest is tested with checkRelation, every other type with
                            // isFriendAccessible; a true result ends the notification and drops
                            // the info. The ternary binds looser than &&, so its condition is the
                            // whole test of not kids channel and FriendRequest.
                            if (!"WebCall".equals(type)
                                    && (!JApplication.isKidsChannel() && "FriendRequest".equals(type)
                                    ? FriendUtils.checkRelation(realm, senderUid, uri, senderName, null)
                                    : FriendUtils.isFriendAccessible(realm, senderUid, uri, senderName))) {
                                DebugLog.info("MessageManager", "blocked:" + senderUid);
                                MtcIm.Mtc_ImNotifyEnd();
                                return;
                            }

                            long timestamp = info.getMtcImTimeKey();
                            long now = System.currentTimeMillis();
                            DebugLog.info("MessageManager", "receiveInfo timestamp: " + timestamp + " now: " + now);
                            // Same clamp as the text receiver: the stored time is the earlier of
                            // the sender's time and now.
                            timestamp = now < timestamp ? now : timestamp;

                            // uriText stays the sender's uri for one-to-one infos and is set to
                            // null for group infos in the non-self branch below.
                            String uriText = uri;

                            String groupName = senderName;
                            if (isGroup) {
                                try {
                                    JSONObject j = new JSONObject(info.getMtcImUserDataKey());
                                    groupName = j.optString("GroupName");
                                } catch (Exception e) {
                                    GroupEntity group = GroupRepository.findGroup(realm, uid);
                                    if (group != null) {
                                        groupName = group.getName();
                                    }
                                }
                                GroupRepository.renameMember(realm, uid, senderUid, senderName);
                            }

                            // An info whose sender is the current user is only logged: nothing is
                            // stored, no notification is ended, and neither MeetingManager nor
                            // EventBus is called.
                            if (TextUtils.equals(senderUid, UserIdHelper.getUid())) {
                                DebugLog.info("MessageManager", "receive info self send ok");
                            } else {
                                if (isGroup) {
                                    uriText = null;
                                }
                                // Ended before the type branches, so it runs for every non-self
                                // info, including types no branch below handles, such as WebCall.
                                MtcIm.Mtc_ImNotifyEnd();

                                // Mark message as receive.
                                if (!isGroup) {
                                    // Only one-to-one infos get a received mark, addressed to
                                    // senderUid.
                                    MtcIm.Mtc_ImMarkRecv(0L, senderUid, msgId);
                                }

                                // Photo: the stored content is built by withThumbnailPath from the
                                // payload and the attachment key, and the url from
                                // extractOriginalUrl is registered in CacheManager with
                                // MtcUserManager.expiryTimestamp(). The log is stored as type 6.
                                if ("Photo".equals(type)) {
                                    String messageIdUnique = String.valueOf(messageId);
                                    String contentFinal = MtcUserManager.withThumbnailPath(content, attachmentKey);
                                    String cacheContent = MtcUserManager.extractOriginalUrl(content);
                                    // A random UUID becomes the imdn id of the stored log; the
                                    // sender's imdn id is not read for infos.
                                    String imdnId = UUID.randomUUID().toString();
                                    boolean selfConversation = TextUtils.equals(NotificationManagerHelper.currentUid, uid);

                                    CallLog callLog = new CallLog();
                                    callLog.setUri(uriText);
                                    callLog.setUid(uid);
                                    callLog.setSenderUid(senderUid);
                                    callLog.setName(senderName);
                                    callLog.setContent(contentFinal);
                                    callLog.setIncoming(true);
                                    callLog.setSelfConversation(selfConversation);
                                    callLog.setGroupName(groupName);
                                    callLog.setMessageId(messageIdUnique);
                                    callLog.setTimestamp(timestamp);
                                    callLog.setState(103);
                                    callLog.setType(6);
                                    callLog.setImdnId(imdnId);

                                    if (TextUtils.equals(senderUid, UserIdHelper.getUid())) {
                                        DebugLog.info("SuggestedContact", "receive text self send ok");
                                        MessageStorage.markMessageFailed(realm, messageIdUnique, uid);
                                    } else {
                                        // Same duplicate key as the text receiver, senderUid, uid
                                        // and messageId; a match only updates the existing log's
                                        // time.
                                        CallLog dup = realm.where(CallLog.class)
                                                .equalTo("senderUid", senderUid)
                                                .equalTo("uid", uid)
                                                .equalTo("messageId", messageIdUnique)
                                                .findFirst();
                                        if (dup != null) {
                                            DebugLog.info("SuggestedContact", "receive text same msgId im " + senderUid);
                                            MessageStorage.setLogTime(realm, dup, timestamp);
                                        } else {
                                            if (MtcGroup.Mtc_GroupIsValidGroupId(uid)) {
                                                // Join group.
                                                GroupEntity group = GroupRepository.findGroup(realm, uid);
                                                if (group == null) {
                                                    group = new GroupEntity();
                                                    group.setId(uid);
                                                    group.setName(groupName);
                                                    group.setSortKey(ServerFriendStorage.toSortKey(groupName));
                                                    GroupRepository.insertGroups(realm, group);
                                                    GroupManager.refreshRelations(GroupRepository.getSyncTime(realm), null);
                                                }
                                            }
                                            // Add to cache.
                                            CacheManager.register(cacheContent, MtcUserManager.expiryTimestamp());
                                            // The result of addMessageIfAbsent is not checked
                                            // here, so updateMessage and the notification run with
                                            // the built callLog whether or not a row was added,
                                            // and the cache entry registered just above stays
                                            // either way.
                                            MessageStorage.addMessageIfAbsent(realm, callLog);
                                            updateMessage(realm, callLog);

                                            NotificationManagerHelper.notifyForMessage(callLog);
                                        }
                                    }
                                } else if ("Movie".equals(type)) {
                                    String messageIdUnique = String.valueOf(messageId);
                                    // Movie: content is built by buildMovieInfo from the payload
                                    // and attachment key, the cache key comes from
                                    // extractMovieUrl, and the log is stored as type 8; the
                                    // remaining steps match Photo.
                                    String contentFinal = MtcUserManager.buildMovieInfo(content, attachmentKey);
                                    String cacheContent = MtcUserManager.extractMovieUrl(content);
                                    String imdnId = UUID.randomUUID().toString();
                                    boolean selfConversation = TextUtils.equals(NotificationManagerHelper.currentUid, uid);

                                    CallLog callLog = new CallLog();
                                    callLog.setUri(uriText);
                                    callLog.setUid(uid);
                                    callLog.setSenderUid(senderUid);
                                    callLog.setName(senderName);
                                    callLog.setContent(contentFinal);
                                    callLog.setIncoming(true);
                                    callLog.setSelfConversation(selfConversation);
                                    callLog.setGroupName(groupName);
                                    callLog.setMessageId(messageIdUnique);
                                    callLog.setTimestamp(timestamp);
                                    callLog.setState(103);
                                    callLog.setType(8);
                                    callLog.setImdnId(imdnId);

                                    if (TextUtils.equals(senderUid, UserIdHelper.getUid())) {
                                        DebugLog.info("SuggestedContact", "receive text self send ok");
                                        MessageStorage.markMessageFailed(realm, messageIdUnique, uid);
                                    } else {
                                        CallLog dup = realm.where(CallLog.class)
                                                .equalTo("senderUid", senderUid)
                                                .equalTo("uid", uid)
                                                .equalTo("messageId", messageIdUnique)
                                                .findFirst();
                                        if (dup != null) {
                                            DebugLog.info("SuggestedContact", "receive text same msgId im " + senderUid);
                                            MessageStorage.setLogTime(realm, dup, timestamp);
                                        } else {
                                            if (MtcGroup.Mtc_GroupIsValidGroupId(uid)) {
                                                // Join group.
                                                GroupEntity group = GroupRepository.findGroup(realm, uid);
                                                if (group == null) {
                                                    group = new GroupEntity();
                                                    group.setId(uid);
                                                    group.setName(groupName);
                                                    group.setSortKey(ServerFriendStorage.toSortKey(groupName));
                                                    GroupRepository.insertGroups(realm, group);
                                                    GroupManager.refreshRelations(GroupRepository.getSyncTime(realm), null);
                                                }
                                            }
                                            // Add to cache.
                                            CacheManager.register(cacheContent, MtcUserManager.expiryTimestamp());
                                            MessageStorage.addMessageIfAbsent(realm, callLog);
                                            updateMessage(realm, callLog);

                                            NotificationManagerHelper.notifyForMessage(callLog);
                                        }
                                    }
                                } else if ("Voice".equals(type)) {
                                    String messageIdUnique = String.valueOf(messageId);
                                    // Voice: buildVoiceInfo uses only the payload, not the
                                    // attachment key; the cache key also comes from
                                    // extractMovieUrl and the log is stored as type 15.
                                    String contentFinal = MtcUserManager.buildVoiceInfo(content);
                                    String cacheContent = MtcUserManager.extractMovieUrl(content);
                                    String imdnId = UUID.randomUUID().toString();
                                    boolean selfConversation = TextUtils.equals(NotificationManagerHelper.currentUid, uid);

                                    CallLog callLog = new CallLog();
                                    callLog.setUri(uriText);
                                    callLog.setUid(uid);
                                    callLog.setSenderUid(senderUid);
                                    callLog.setName(senderName);
                                    callLog.setContent(contentFinal);
                                    callLog.setIncoming(true);
                                    callLog.setSelfConversation(selfConversation);
                                    callLog.setGroupName(groupName);
                                    callLog.setMessageId(messageIdUnique);
                                    callLog.setTimestamp(timestamp);
                                    callLog.setState(103);
                                    callLog.setType(15);
                                    callLog.setImdnId(imdnId);

                                    if (TextUtils.equals(senderUid, UserIdHelper.getUid())) {
                                        DebugLog.info("SuggestedContact", "receive text self send ok");
                                        MessageStorage.markMessageFailed(realm, messageIdUnique, uid);
                                    } else {
                                        CallLog dup = realm.where(CallLog.class)
                                                .equalTo("senderUid", senderUid)
                                                .equalTo("uid", uid)
                                                .equalTo("messageId", messageIdUnique)
                                                .findFirst();
                                        if (dup != null) {
                                            DebugLog.info("SuggestedContact", "receive text same msgId im " + senderUid);
                                            MessageStorage.setLogTime(realm, dup, timestamp);
                                        } else {
                                            if (MtcGroup.Mtc_GroupIsValidGroupId(uid)) {
                                                // Join group.
                                                GroupEntity group = GroupRepository.findGroup(realm, uid);
                                                if (group == null) {
                                                    group = new GroupEntity();
                                                    group.setId(uid);
                                                    group.setName(groupName);
                                                    group.setSortKey(ServerFriendStorage.toSortKey(groupName));
                                                    GroupRepository.insertGroups(realm, group);
                                                    GroupManager.refreshRelations(GroupRepository.getSyncTime(realm), null);
                                                }
                                            }
                                            // Add to cache.
                                            CacheManager.register(cacheContent, MtcUserManager.expiryTimestamp());
                                            MessageStorage.addMessageIfAbsent(realm, callLog);
                                            updateMessage(realm, callLog);

                                            NotificationManagerHelper.notifyForMessage(callLog);
                                        }
                                    }
                                } else if ("NameCard".equals(type)) {
                                    // NameCard: the payload is stored unchanged as type 5 and
                                    // nothing is registered in CacheManager.
                                    String imdnId = UUID.randomUUID().toString();
                                    boolean selfConversation = TextUtils.equals(NotificationManagerHelper.currentUid, uid);

                                    CallLog callLog = new CallLog();
                                    callLog.setUri(uriText);
                                    callLog.setUid(uid);
                                    callLog.setSenderUid(senderUid);
                                    callLog.setName(senderName);
                                    callLog.setContent(content);
                                    callLog.setIncoming(true);
                                    callLog.setSelfConversation(selfConversation);
                                    callLog.setGroupName(groupName);
                                    callLog.setMessageId(String.valueOf(messageId));
                                    callLog.setTimestamp(timestamp);
                                    callLog.setState(103);
                                    callLog.setType(5);
                                    callLog.setImdnId(imdnId);

                                    if (TextUtils.equals(senderUid, UserIdHelper.getUid())) {
                                        DebugLog.info("SuggestedContact", "receive text self send ok");
                                        MessageStorage.markMessageFailed(realm, String.valueOf(messageId), uid);
                                    } else {
                                        CallLog dup = realm.where(CallLog.class)
                                                .equalTo("senderUid", senderUid)
                                                .equalTo("uid", uid)
                                                .equalTo("messageId", messageId)
                                                .findFirst();
                                        if (dup != null) {
                                            DebugLog.info("SuggestedContact", "receive text same msgId im " + senderUid);
                                            MessageStorage.setLogTime(realm, dup, timestamp);
                                        } else {
                                            if (MtcGroup.Mtc_GroupIsValidGroupId(uid)) {
                                                // Join group.
                                                GroupEntity group = GroupRepository.findGroup(realm, uid);
                                                if (group == null) {
                                                    group = new GroupEntity();
                                                    group.setId(uid);
                                                    group.setName(groupName);
                                                    group.setSortKey(ServerFriendStorage.toSortKey(groupName));
                                                    GroupRepository.insertGroups(realm, group);
                                                    GroupManager.refreshRelations(GroupRepository.getSyncTime(realm), null);
                                                }
                                            }
                                            MessageStorage.addMessageIfAbsent(realm, callLog);
                                            updateMessage(realm, callLog);

                                            NotificationManagerHelper.notifyForMessage(callLog);
                                        }
                                    }
                                } else if ("Meeting".equals(type)) {
                                    // Meeting: the content JSON is parsed as MeetingInfo to decide
                                    // storage and the selfConversation flag, while the stored log
                                    // keeps the raw content.
                                    final MeetingInfo meetingInfo = NullChecks.requireNonNull(InfoHelpers.fromJson(content, MeetingInfo.class));
                                    // Meeting infos rejected by needSaveToDatabase are not stored.
                                    // They still reach handleServerMessage and the event below.
                                    if (meetingInfo.needSaveToDatabase()) {
                                        String imdnId = UUID.randomUUID().toString();
                                        boolean isStartMeeting = meetingInfo != null
                                                && meetingInfo.getGroupUpdateType() == 100;
                                        // selfConversation is true for every update type except
                                        // 100; for type 100 it is true only when uid equals
                                        // currentUid. For example a type 100 update arriving for a
                                        // group other than currentUid is stored with false.
                                        boolean selfConversation = !isStartMeeting || TextUtils.equals(NotificationManagerHelper.currentUid, uid);

                                        CallLog callLog = new CallLog();
                                        callLog.setUri(uriText);
                                        callLog.setUid(uid);
                                        callLog.setSenderUid(senderUid);
                                        callLog.setName(senderName);
                                        callLog.setContent(content);
                                        callLog.setIncoming(true);
                                        callLog.setSelfConversation(selfConversation);
                                        callLog.setGroupName(groupName);
                                        callLog.setMessageId(String.valueOf(messageId));
                                        callLog.setTimestamp(timestamp);
                                        callLog.setState(103);
                                        // Type 4 is also the type SendMeetingInfoTask stores for
                                        // outgoing meeting infos.
                                        callLog.setType(4);
                                        callLog.setImdnId(imdnId);

                                        if (TextUtils.equals(senderUid, UserIdHelper.getUid())) {
                                            DebugLog.info("SuggestedContact", "receive text self send ok");
                                            MessageStorage.markMessageFailed(realm, String.valueOf(messageId), uid);
                                        } else {
                                            CallLog dup = realm.where(CallLog.class)
                                                    .equalTo("senderUid", senderUid)
                                                    .equalTo("uid", uid)
                                                    .equalTo("messageId", messageId)
                                                    .findFirst();
                                            if (dup != null) {
                                                DebugLog.info("SuggestedContact", "receive text same msgId im " + senderUid);
                                                MessageStorage.setLogTime(realm, dup, timestamp);
                                            } else {
                                                if (MtcGroup.Mtc_GroupIsValidGroupId(uid)) {
                                                    // Join group.
                                                    GroupEntity group = GroupRepository.findGroup(realm, uid);
                                                    if (group == null) {
                                                        group = new GroupEntity();
                                                        group.setId(uid);
                                                        group.setName(groupName);
                                                        group.setSortKey(ServerFriendStorage.toSortKey(groupName));
                                                        GroupRepository.insertGroups(realm, group);
                                                        GroupManager.refreshRelations(GroupRepository.getSyncTime(realm), null);
                                                    }
                                                }
                                                MessageStorage.addMessageIfAbsent(realm, callLog);
                                                updateMessage(realm, callLog);

                                                NotificationManagerHelper.notifyForMessage(callLog);
                                            }
                                        }
                                    }
                                } else if ("FriendRequest".equals(type)) {
                                    // FriendRequest: built by createReceivedCall as type 7 with
                                    // null content. There is no duplicate query here; whether a
                                    // log is added is left to addMessageIfAbsent, and only an
                                    // added log is copied, updated and notified.
                                    CallLog callLog = CallLog.createReceivedCall(messageId, uid, uriText, groupName, 7, null, timestamp, senderUid, senderName);
                                    callLog = MessageStorage.addMessageIfAbsent(realm, callLog);
                                    if (callLog != null) {
                                        callLog = callLog.copy();
                                        updateMessage(realm, callLog);
                                        NotificationManagerHelper.notifyForMessage(callLog);
                                    }
                                } else if ("Registered".equals(type)) {
                                    // Registered: no CallLog is built here; the contact is handed
                                    // to SuggestedContactHelper.saveReceivedContact with true as
                                    // its last argument.
                                    SuggestedContactHelper.saveReceivedContact(realm, uid, uriText, groupName, timestamp, true);
                                } else if ("Link".equals(type)) {
                                    // Link: stored through addMessage as type 12 with isUiShow
                                    // false, so the sysmsg analytics event is skipped.
                                    addMessage(realm, 12, uid, uriText, groupName, senderUid, senderName, messageId, content, timestamp, false);
                                }
                                // Runs for every non-self info after the type branch, whatever the
                                // type, including WebCall and types no branch handles.
                                MeetingManager.handleServerMessage(realm, uid, senderUid, senderName, type, content, timestamp, messageId);

                                // IM received.
                                EventBus.getDefault().post(new MessageReceivedEvent(uid, uriText, groupName, senderUid, senderName, type, content, attachmentKey, timestamp, messageId));
                            }
                        }
                    });
                }
            };
            // The info receiver runs only for MtcImInfoDidReceiveNotification broadcasts.
            manager.registerReceiver(infoReceiver, new IntentFilter("MtcImInfoDidReceiveNotification"));
        }
        if (deliveredReceiver == null) {
            deliveredReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    RealmTaskExecutor.execute(new RealmTask<String>(context, intent.getStringExtra("info")) {
                        @Override
                        protected void execute(String json) {
                            DebugLog.info("MessageManager", "receive im delivered message:" + json);
                            final ImDeliveredInfo info = NullChecks.requireNonNull(InfoHelpers.fromJson(json, ImDeliveredInfo.class));
                            // The report's msgId and label are turned into the same forms the
                            // receivers store, messageId as the decimal msgId and uid as the
                            // conversation, and MarkMessageSentTransaction runs with them inside
                            // one realm transaction. This path does not call Mtc_ImNotifyEnd.
                            final String messageId = String.valueOf(info.getMtcImMsgIdKey());
                            final String uid = info.getMtcImLabelKey();
                            realm.executeTransaction(new MarkMessageSentTransaction(messageId, uid));
                        }
                    });
                }
            };
            // The delivery receiver runs only for MtcImMessageMarkReceivedNotification broadcasts.
            manager.registerReceiver(deliveredReceiver, new IntentFilter("MtcImMessageMarkReceivedNotification"));
        }
        if (systemReceiver == null) {
            systemReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    RealmTaskExecutor.execute(new RealmTask<String>(context, intent.getStringExtra("info")) {

                        @Override
                        protected void execute(String json) {
                            DebugLog.info("MessageManager", "receive im system message:" + json);
                            final ImSystemInfo info = NullChecks.requireNonNull(InfoHelpers.fromJson(json, ImSystemInfo.class));
                            final String type = info.getMtcImInfoTypeKey();

                            // this.context is the Context the RealmTask was built with, the one
                            // passed to onReceive.
                            MessageLogger.logSystemReceived(this.context, type);

                            // Linear search of systemTypes; with its two entries this accepts
                            // exactly Text and Link.
                            boolean supported = false;
                            for (String t : systemTypes) {
                                if (t.equals(type)) {
                                    supported = true;
                                    break;
                                }
                            }

                            if (!supported) {
                                DebugLog.info("MessageManager", "Unsupported system type:" + type);
                                MtcIm.Mtc_ImNotifyEnd();
                                return;
                            }

                            // Each accepted type must carry its required fields in the parameters
                            // object; otherwise the notification is ended and nothing is stored.
                            ImSystemInfo.MtcImParametersKeyBean parameters = info.getMtcImParametersKey();
                            if ("Link".equals(type)) {
                                if (TextUtils.isEmpty(parameters.getCover())) {
                                    DebugLog.info("MessageManager", "Link type message must has cover data");
                                    MtcIm.Mtc_ImNotifyEnd();
                                    return;
                                }

                                if (TextUtils.isEmpty(parameters.getTitle())) {
                                    DebugLog.info("MessageManager", "Link type message must has title data");
                                    MtcIm.Mtc_ImNotifyEnd();
                                    return;
                                }
                            } else if ("Text".equals(type)) {
                                if (TextUtils.isEmpty(parameters.getSummary())) {
                                    DebugLog.info("MessageManager", "Text type message must has summary data");
                                    MtcIm.Mtc_ImNotifyEnd();
                                    return;
                                }
                            }

                            // The sender uid serves as both conversation uid and senderUid of the
                            // stored log, so system messages from one sender share one
                            // conversation.
                            final String uid = info.getMtcImSenderUidKey();
                            final String messageId = String.valueOf(info.getMtcImMsgIdKey());
                            // Unlike the text and info receivers, the timestamp is not clamped to
                            // the local clock here.
                            final long timestamp = info.getMtcImTimeKey();
                            final int messageType;
                            final String content;
                            // Text is stored as type 2 with its summary as content; Link as type
                            // 12 with the whole parameters object serialized back to JSON by
                            // InfoHelpers.toJson.
                            if ("Text".equals(type)) {
                                messageType = 2;
                                content = parameters.getSummary();
                            } else {
                                messageType = 12;
                                content = InfoHelpers.toJson(parameters);
                            }

                            // No uri, group name or sender name is given; isUiShow true makes
                            // addMessage log the sysmsg event when the log is added.
                            addMessage(realm, messageType, uid, null, null, uid, null, messageId, content, timestamp, true);

                            // Here NotifyEnd runs after storing, while the text and info receivers
                            // end the notification before storing.
                            MtcIm.Mtc_ImNotifyEnd();
                        }
                    });
                }
            };
            // The system receiver runs only for MtcImSystemDidReceiveNotification broadcasts.
            manager.registerReceiver(systemReceiver, new IntentFilter("MtcImSystemDidReceiveNotification"));
        }
    }

    /**
     * Builds an incoming log with createReceivedCall and stores it only if absent. When it is
     * added, the conversation is updated with the saved log, a notification is raised for the
     * built log using the caller's realm, and the sysmsg analytics event is logged if isUiShow is
     * true; when it is not added nothing further happens. The Link info branch and the system
     * receiver store through here.
     */
    public static void addMessage(Realm realm, int messageType, String uid, String uri, String groupName, String senderUid, String senderName, String messageId, String content, long timestamp, boolean isUiShow) {
        CallLog callLog = CallLog.createReceivedCall(messageId, uid, uri, groupName, messageType, content, timestamp, senderUid, senderName);
        CallLog savedLog = MessageStorage.addMessageIfAbsent(realm, callLog);
        if (savedLog != null) {
            ConversationManager3.onMessageSaved(realm, savedLog);
            NotificationManagerHelper.notifyForMessageWithRealm(realm, callLog);
            if (isUiShow) {
                Analytics2.logEvent(JApplication.instance, "sysmsg", new String[0]);
            }
        }
    }

    /**
     * Queues a SendTextTask and returns at once; the log is created and the text sent later inside
     * the task.
     */
    public static void sendTextMessage(Person person, String text) {
        RealmTaskExecutor.execute(new SendTextTask(person, text));
    }

    /**
     * The copy is taken at call time, while the caller's realm is still open;
     * resendPendingMessages closes that realm after its loop.
     */
    static void resendTextMessage(CallLog callLog) {
        RealmTaskExecutor.execute(new ResendTextTask(callLog.copy()));
    }

    /**
     * Queues SendMeetingInfoTask, which stores a type 4 log for the group before sending the info.
     */
    public static void sendMeetingInfo(String groupId, String content) {
        RealmTaskExecutor.execute(new SendMeetingInfoTask(groupId, content));
    }

    /**
     * Queues SendMeetingInfoNoSaveTask, which sends the same kind of info without storing any log.
     */
    public static void sendMeetingInfoNoSave(String groupId, String content) {
        RealmTaskExecutor.execute(new SendMeetingInfoNoSaveTask(groupId, content));
    }

    /**
     * Sends a FriendRequest info to uid carrying the login name as MtcImDisplayNameKey; no CallLog
     * is stored. Not being logged in or a JSON error ends early with a logged failure. The
     * callback unregisters itself on its first notification and counts only
     * MtcImSendInfoOkNotification as success, and a ZFAILED return from Mtc_ImSendInfo is logged
     * as failMtcImSend.
     */
    public static void sendFriendRequest(final String uid) {
        if (!LoginManager.isLoggedIn()) {
            MessageLogger.logFriendRequestFail("failNotLogined");
            return;
        }
        JSONObject j = new JSONObject();
        try {
            j.put("MtcImDisplayNameKey", UserIdHelper.getLoginName());
        } catch (JSONException e) {
            MessageLogger.logFriendRequestFail("failJsonException");
            return;
        }
        final int callbackId = MtcNotify.addCallback(new MtcNotify.NotifyCallback() {
            @Override
            public void onNotify(String notification, int callbackId, String userInfo) {
                MtcNotify.removeCallback(callbackId, this);
                if ("MtcImSendInfoOkNotification".equals(notification)) {
                    Analytics2.logEvent(JApplication.instance, "imSendResult", new String[]{"type", "info.FriendRequest", "to", "user", "result", "ok"});
                } else {
                    MessageLogger.logFriendRequestResult("failMtcDidFailNotification");
                }
            }
        });
        MessageLogger.logFriendRequestSent();
        if (MtcIm.Mtc_ImSendInfo(callbackId, uid, "FriendRequest", "2", j.toString()) == Mtc.ZFAILED) {
            MessageLogger.logFriendRequestResult("failMtcImSend");
        }
    }

    /**
     * Sets selfConversation on every log of uid whose read field is false, using a realm opened
     * and closed here. It then cancels the meeting invite and unread notifications and clears the
     * conversation unread count.
     */
    public static void markRead(String uid, String groupName) {
        Realm realm = RealmManager.getDefaultRealm();
        realm.executeTransaction(realm1 -> {
            for (CallLog callLog : realm1.where(CallLog.class).equalTo("read", Boolean.FALSE).equalTo("uid", uid).findAll()) {
                callLog.setSelfConversation(true);
            }
        });
        realm.refresh();
        realm.close();

        GroupCallNotifications.cancelNotification(uid);
        UnreadMessageNotifier.cancelUnreadMessage(uid);
        ConversationManager3.clearUnreadCount(uid, groupName);
    }

    /**
     * Builds the extra JSON sent with a text or meeting info. It starts with the profile user name
     * and the imdn id. With a non-empty groupName it adds MtcImUserDataKey holding a JSON string
     * such as {"GroupName":"Team"}, the form the receivers parse with new JSONObject, and replaces
     * the display name with that of the ServerMember found by uid, if any. A JSONException is
     * printed and the fields put so far are returned.
     */
    static String buildSendExtra(Realm realm, String imdnId, String uid, String groupName) {
        JSONObject j = new JSONObject();
        try {
            j.put("MtcImDisplayNameKey", ProfileManager.getInstance().getUserName());
            j.put("MtcImImdnIdKey", imdnId);
            if (!TextUtils.isEmpty(groupName)) {
                JSONObject jUserData = new JSONObject();
                jUserData.put("GroupName", groupName);
                j.put("MtcImUserDataKey", jUserData.toString());

                ServerMember member = ServerMember.findByIdentifier(realm, uid);
                if (member != null) {
                    j.put("MtcImDisplayNameKey", member.getName());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return j.toString();
    }

    /**
     * Asks MtcIm to refresh, then walks every log in state 105 and dispatches it by type: 2 to
     * resendTextMessage, 5 to SuggestedContactHelper.sendMessage, 8 to
     * MtcUserManager.sendVideoMessage and 6 to MessageActivity.openCallRecord, each given a copy.
     * Other types are skipped. The realm opened here is closed in finally, even if a dispatch
     * throws.
     */
    public static void resendPendingMessages() {
        MtcIm.Mtc_ImRefresh(0L, null);
        Realm realm = RealmManager.getDefaultRealm();
        try {
            for (CallLog callLog : realm.where(CallLog.class).equalTo("state", 105).findAll()) {
                switch (callLog.getType()) {
                    case 2:
                        resendTextMessage(callLog);
                        break;
                    case 5:
                        SuggestedContactHelper.sendMessage(callLog.copy());
                        break;
                    case 8:
                        MtcUserManager.sendVideoMessage(callLog.copy());
                        break;
                    case 6:
                        MessageActivity.openCallRecord(realm, callLog.copy());
                        break;
                }
            }
        } finally {
            realm.close();
        }
    }

    /**
     * Deletes every row carrying the log's logId in one transaction; logId is read before the
     * transaction starts. Any Throwable cancels an open transaction and is swallowed, so the
     * caller gets no sign that nothing was deleted.
     */
    static void deleteMessage(Realm realm, CallLog callLog) {
        final int logId = callLog.getLogId();
        realm.beginTransaction();
        try {
            realm.where(CallLog.class)
                    .equalTo("logId", logId)
                    .findAll()
                    .deleteAllFromRealm();
            realm.commitTransaction();
        } catch (Throwable e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        }
    }

    /**
     * Returns the MtcImMsgIdKey value of a notification payload as a string; invalid JSON or a
     * missing key gives "". The send callback tasks pass this value to MessageStorage.markLogSent.
     */
    public static String parseMessageId(String info) {
        try {
            JSONObject json = new JSONObject(info);
            return json.optString("MtcImMsgIdKey");
        } catch (JSONException e) {
        }
        return "";
    }

    /**
     * Passes the log to ConversationManager3.onMessageSaved; the receivers and the send tasks call
     * it after storing a log.
     */
    public static void updateMessage(Realm realm, CallLog callLog) {
        ConversationManager3.onMessageSaved(realm, callLog);
    }

    /**
     * Stores an outgoing type 9 log in state 101 whose content lists the other members' display
     * names, without sending anything over IM. For members self, B and C the content is "B, C"; an
     * empty array, or one holding only self, gives "". The log gets notifyUid as uid and groupId
     * in the third createOutgoingCall argument, the position SendTextTask fills with a display
     * name.
     */
    public static void sendMemberList(final String notifyUid, final String groupId, ServerMember[] members) {
        RealmTaskExecutor.execute(new RealmTask<ServerMember[]>(members) {
            @Override
            protected void execute(ServerMember[] members) {
                StringBuilder nameBuilder = new StringBuilder();
                for (ServerMember member : members) {
                    if (!member.isSelf()) {
                        // The separator goes before every name but the first; the test is on the
                        // text built so far, so an empty first display name means no separator
                        // before the second.
                        if (!TextUtils.isEmpty(nameBuilder.toString())) {
                            nameBuilder.append(", ");
                        }
                        nameBuilder.append(member.getDisplayName());
                    }
                }

                CallLog log = CallLog.createOutgoingCall(notifyUid, null, groupId, 9, nameBuilder.toString());
                log.setState(101);
                log = MessageStorage.addMessageIfAbsent(realm, log);
                if (log != null) {
                    updateMessage(realm, log.copy());
                }
            }
        });
    }

    /**
     * Adds an incoming type 11 log from the friend with message id CallLog.RESERVED_ID_1 and a uri
     * formed from the friend's phone number. Only when the log is added are the conversation
     * updated with a copy, a notification raised and the joinedCyvaBexNotification event logged.
     */
    public static void notifyJoinedFriend(Context context, Realm realm, ServerFriend friend) {
        CallLog log = CallLog.createReceivedCall(CallLog.RESERVED_ID_1, friend.getUid(), MtcUser.Mtc_UserFormUriX("phone", friend.getPhone()), friend.getDisplayName(), 11, null, System.currentTimeMillis(), friend.getUid(), friend.getDisplayName());
        log = MessageStorage.addMessageIfAbsent(realm, log);
        if (log != null) {
            log = log.copy();
            ConversationManager3.onMessageSaved(realm, log);
            NotificationManagerHelper.notifyForMessage(log);
            Analytics2.logEvent(context, "joinedCyvaBexNotification", new String[]{"from", "addedFriends"});
        }
    }

    /**
     * Sends a WebCall info to the call's uid with rid, status and conference number as JSON
     * content and an empty extra; nothing is stored. A JSONException is printed and the fields put
     * so far are sent. The callback only logs the result and unregisters itself, and a ZFAILED
     * return is logged.
     */
    public static void sendWebCallStatus(final WebCallLog webCall) {
        JSONObject j = new JSONObject();
        try {
            j.put("rid", webCall.getRid());
            j.put("status", webCall.getStatus());
            j.put("MtcConfNumberKey", webCall.getCid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final int callbackId = MtcNotify.addCallback(new MtcNotify.NotifyCallback() {
            @Override
            public void onNotify(String notification, int callbackId, String userInfo) {
                DebugLog.info("WebCall", "WebCall send status(" + webCall.toString() + ") info:" + notification + ", " + userInfo);
                MtcNotify.removeCallback(callbackId, this);
            }
        });
        if (MtcIm.Mtc_ImSendInfo(callbackId, webCall.getUid(), "WebCall", j.toString(), "") == Mtc.ZFAILED) {
            DebugLog.info("WebCall", "WebCall send status failed(" + webCall.toString() + "): " + j.toString());
        }
    }

    /**
     * Builds a system log for the boot's uid and name on the caller's thread and stores it in a
     * queued task; if addMessageIfAbsent returns null the failure is logged, otherwise the
     * conversation is updated with the stored log.
     */
    public static void addSystemMessage(BootManager boot) {
        CallLog log = CallLog.createSystemCall(boot.getUid(), "0_1", boot.getName(), System.currentTimeMillis(), "0_1");
        RealmTaskExecutor.execute(new RealmTask<CallLog>(log) {
            @Override
            protected void execute(CallLog log) {
                CallLog last = MessageStorage.addMessageIfAbsent(realm, log);
                if (last == null) {
                    DebugLog.info("MessageManager", "add system message failed, " + log.toString());
                } else {
                    updateMessage(realm, last);
                }
            }
        });
    }
}
