package com.zenrimex.cyvabex.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyvabex.cloud.lemon.MtcGroup;
import com.cyvabex.ui.LoginManager;
import com.zenrimex.cyvabex.UserIdHelper;
import com.zenrimex.cyvabex.data2.RealmManager;
import com.zenrimex.cyvabex.data2.TaskRunner;
import com.zenrimex.cyvabex.db.ServerMember;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

/**
 * One stored message or call record. The fields are those of the CallLog schema in
 * RealmManager's migration. State values: calls use 0 new, 1 ended after talking, 2 failed with a
 * reason, 3 missed, 4 talking, 200 ended by a crash; messages use 100 sending, 101 sent, 102
 * failed, 103 received, 104 delivered, 105 pending.
 */
public class CallLog extends RealmObject implements Parcelable {

    /**
     * Ids kept for what the app makes itself: the message id of a joined-friend log, and the
     * conversations of the stranger reminder and of the other guides.
     */
    public static final String RESERVED_ID_1 = "0_1";
    public static final String RESERVED_ID_2 = "0_2";
    public static final String RESERVED_ID_3 = "0_3";

    @PrimaryKey
    private int logId;
    private String callId;
    private long timestamp;
    private long startTime;
    private long endTime;
    private boolean incoming;
    private int state;
    private int type;
    private int reason;
    private boolean read;
    private String uri;
    private String uid;
    private String messageId;
    private String content;
    private String senderUid;
    // The conversation's name: the group name for groups, the peer's name otherwise.
    private String name;
    private String imdnId;
    private String senderName;
    private int progress;
    private boolean processing;

    // Not stored: nothing reads them back from the database.
    @Ignore
    private int callSource;
    @Ignore
    private boolean notified;

    public static final Creator<CallLog> CREATOR = new Creator<CallLog>() {
        @Override
        public CallLog createFromParcel(Parcel in) {
            return new CallLog(in);
        }

        @Override
        public CallLog[] newArray(int size) {
            return new CallLog[size];
        }
    };

    public CallLog() {
    }

    /**
     * Reads the stored fields in the order writeToParcel writes them.
     */
    protected CallLog(Parcel in) {
        logId = in.readInt();
        callId = in.readString();
        timestamp = in.readLong();
        startTime = in.readLong();
        endTime = in.readLong();
        incoming = in.readInt() != 0;
        state = in.readInt();
        type = in.readInt();
        reason = in.readInt();
        read = in.readInt() != 0;
        uri = in.readString();
        uid = in.readString();
        messageId = in.readString();
        content = in.readString();
        senderUid = in.readString();
        name = in.readString();
        imdnId = in.readString();
        senderName = in.readString();
        progress = in.readInt();
        processing = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(logId);
        dest.writeString(callId);
        dest.writeLong(timestamp);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeInt(incoming ? 1 : 0);
        dest.writeInt(state);
        dest.writeInt(type);
        dest.writeInt(reason);
        dest.writeInt(read ? 1 : 0);
        dest.writeString(uri);
        dest.writeString(uid);
        dest.writeString(messageId);
        dest.writeString(content);
        dest.writeString(senderUid);
        dest.writeString(name);
        dest.writeString(imdnId);
        dest.writeString(senderName);
        dest.writeInt(progress);
        dest.writeInt(processing ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * An outgoing log from this user in state 100 (105 while the client is not logged in: stored,
     * sent once it is), read, stamped now. The uid is the peer or the group id.
     */
    public static CallLog createOutgoingCall(String uid, String uri, String name, int type, String content) {
        CallLog log = new CallLog();
        log.uid = uid;
        log.uri = uri;
        log.name = name;
        log.type = type;
        log.content = content;
        log.senderUid = UserIdHelper.getUid();
        log.incoming = false;
        log.read = true;
        log.state = LoginManager.isLoggedIn() ? 100 : 105;
        log.timestamp = System.currentTimeMillis();
        log.imdnId = UUID.randomUUID().toString();
        return log;
    }

    /**
     * An incoming unread log in state 103.
     */
    public static CallLog createReceivedCall(String messageId, String uid, String uri, String name, int type,
                                             String content, long timestamp, String senderUid, String senderName) {
        CallLog log = new CallLog();
        log.messageId = messageId;
        log.uid = uid;
        log.uri = uri;
        log.name = name;
        log.type = type;
        log.content = content;
        log.timestamp = timestamp;
        log.senderUid = senderUid;
        log.senderName = senderName;
        log.incoming = true;
        log.read = false;
        log.state = 103;
        return log;
    }

    /**
     * A read incoming guide log (type 13) made by the app itself. Its content is the name of the
     * BootManager that shows it.
     */
    public static CallLog createSystemCall(String uid, String messageId, String content, long timestamp, String senderUid) {
        CallLog log = createReceivedCall(messageId, uid, null, null, 13, content, timestamp, senderUid, null);
        log.read = true;
        return log;
    }

    /**
     * An unmanaged copy of every stored field, safe to hand to another thread.
     */
    public CallLog copy() {
        CallLog log = new CallLog();
        log.logId = logId;
        log.callId = callId;
        log.timestamp = timestamp;
        log.startTime = startTime;
        log.endTime = endTime;
        log.incoming = incoming;
        log.state = state;
        log.type = type;
        log.reason = reason;
        log.read = read;
        log.uri = uri;
        log.uid = uid;
        log.messageId = messageId;
        log.content = content;
        log.senderUid = senderUid;
        log.name = name;
        log.imdnId = imdnId;
        log.senderName = senderName;
        log.progress = progress;
        log.processing = processing;
        log.callSource = callSource;
        log.notified = notified;
        return log;
    }

    // Updates of a stored log by its id. Those given a realm run inside the caller's transaction;
    // the others run their own transaction on TaskRunner's thread.

    private static CallLog find(Realm realm, int logId) {
        return realm.where(CallLog.class).equalTo("logId", logId).findFirst();
    }

    public static CallLog updateState(Realm realm, int logId, int state) {
        CallLog log = find(realm, logId);
        if (log != null) {
            log.setState(state);
        }
        return log;
    }

    public static CallLog updateStateAndContent(Realm realm, int logId, int state, String content) {
        CallLog log = updateState(realm, logId, state);
        if (log != null) {
            log.setContent(content);
        }
        return log;
    }

    /**
     * A null content leaves the stored content as it is.
     */
    public static CallLog updateProgressAndContent(Realm realm, int logId, int state, int progress, String content) {
        CallLog log = updateState(realm, logId, state);
        if (log != null) {
            log.setProgress(progress);
            if (content != null) {
                log.setContent(content);
            }
        }
        return log;
    }

    public static CallLog updateStatus(Realm realm, int logId, int state, int progress, String content) {
        return updateProgressAndContent(realm, logId, state, progress, content);
    }

    private static void update(final int logId, final Realm.Transaction change) {
        TaskRunner.run(() -> RealmManager.executeTransaction(realm -> {
            if (find(realm, logId) != null) {
                change.execute(realm);
            }
        }));
    }

    public static void updateProgress(final int logId, final int progress) {
        update(logId, realm -> find(realm, logId).setProgress(progress));
    }

    public static void updateProgressAndContent(final int logId, final int progress, final String content) {
        update(logId, realm -> {
            CallLog log = find(realm, logId);
            log.setProgress(progress);
            if (content != null) {
                log.setContent(content);
            }
        });
    }

    public static void startProgressThread(int logId, int progress) {
        updateProgress(logId, progress);
    }

    public static void startVideoPathUpdate(int logId, int progress, String content) {
        updateProgressAndContent(logId, progress, content);
    }

    public static void updateMessageId(final int logId, final String messageId) {
        update(logId, realm -> find(realm, logId).setMessageId(messageId));
    }

    public static void updateMsgId(int logId, String messageId) {
        updateMessageId(logId, messageId);
    }

    /**
     * The optional content replaces the stored content.
     */
    public static void updateProgressAndProcessing(final int logId, final int progress, final boolean processing,
                                                   final String... content) {
        update(logId, realm -> {
            CallLog log = find(realm, logId);
            log.setProgress(progress);
            log.setProcessing(processing);
            if (content.length > 0) {
                log.setContent(content[0]);
            }
        });
    }

    /**
     * The optional path is kept as videoCompressedLocalPath in the log's JSON content.
     */
    public static void updateCompressedVideo(final int logId, final int progress, final boolean processing,
                                             final String... path) {
        update(logId, realm -> {
            CallLog log = find(realm, logId);
            log.setProgress(progress);
            log.setProcessing(processing);
            if (path.length > 0) {
                try {
                    JSONObject json = log.getContent() == null ? new JSONObject() : new JSONObject(log.getContent());
                    json.put("videoCompressedLocalPath", path[0]);
                    log.setContent(json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The group member that sent this log, when uid is a group known to the database.
     */
    public ServerMember findGroupRecord() {
        Realm realm = RealmManager.getDefaultRealm();
        try {
            ServerMember member = realm.where(ServerMember.class).equalTo("id", ServerMember.joinId(uid, senderUid)).findFirst();
            return member == null ? null : realm.copyFromRealm(member);
        } finally {
            realm.close();
        }
    }

    public boolean isGroup() {
        return MtcGroup.Mtc_GroupIsValidGroupId(uid);
    }

    public boolean isOutgoing() {
        return !incoming;
    }

    /** A call that ended after talking. */
    public boolean isCompleted() {
        return state == 1;
    }

    /** Sending or loading a file, not yet at 100 percent. */
    public boolean isTransferring() {
        return processing || ((state == 100 || state == 105) && progress < 100);
    }

    public boolean isNotified() {
        return notified;
    }

    public long getTime() {
        return timestamp;
    }

    // Accessors. Several names reach the same field, as the callers name it.

    public int getLogId() {
        return logId;
    }

    public int getId() {
        return logId;
    }

    public void setLogId(int logId) {
        this.logId = logId;
    }

    public String k() {
        return callId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public void setServerCallId(String callId) {
        this.callId = callId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long l() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getStartTime() {
        return startTime;
    }

    public long s() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public long G_() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public boolean isIncoming() {
        return incoming;
    }

    public boolean m() {
        return incoming;
    }

    /** True for a log this user sent. */
    public boolean b() {
        return !incoming;
    }

    public void setIncoming(boolean incoming) {
        this.incoming = incoming;
    }

    public int getState() {
        return state;
    }

    public int getStatus() {
        return state;
    }

    public int getCode() {
        return state;
    }

    public int getResultCode() {
        return state;
    }

    public int n() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setStatus(int state) {
        this.state = state;
    }

    /** Calls fetched from the server come in with their final state, e.g. 3 for missed. */
    public void setCallType(int state) {
        this.state = state;
    }

    public int getType() {
        return type;
    }

    public int getMessageType() {
        return type;
    }

    public int o() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /** 1 for a video call, 0 for a voice call. */
    public void setVideoCall(int video) {
        this.type = video;
    }

    public int getReason() {
        return reason;
    }

    public int u() {
        return reason;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }

    public boolean isRead() {
        return read;
    }

    public boolean p() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    /** A log of the conversation on screen is stored as read. */
    public void setSelfConversation(boolean selfConversation) {
        if (selfConversation) {
            this.read = true;
        }
    }

    public String getUri() {
        return uri;
    }

    public String getLogUri() {
        return uri;
    }

    public String q() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setPeerUri(String uri) {
        this.uri = uri;
    }

    /** The peer's uid, or the group id for a group log. Messages are sent to it. */
    public String getUid() {
        return uid;
    }

    public String getPeerId() {
        return uid;
    }

    public String getPeerUri() {
        return uid;
    }

    public String getTargetId() {
        return uid;
    }

    public String getRemoteUid() {
        return uid;
    }

    public String r() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setPeerUid(String uid) {
        this.uid = uid;
    }

    public void setUserId(String uid) {
        this.uid = uid;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getMsgId() {
        return messageId;
    }

    /** An unmanaged copy that can travel in an Intent. */
    public CallLog getMessageKey() {
        return copy();
    }

    /** "0_1" marks a guide made by the app. */
    public String getExtra() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setMsgId(String messageId) {
        this.messageId = messageId;
    }

    public String getContent() {
        return content;
    }

    public String getMediaPath() {
        return content;
    }

    public String x() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFilePath(String path) {
        this.content = path;
    }

    public void setLocalPath(String path) {
        this.content = path;
    }

    public String getSenderUid() {
        return senderUid;
    }

    public void setSenderUid(String senderUid) {
        this.senderUid = senderUid;
    }

    public String getGroupName() {
        return name;
    }

    public String v() {
        return name;
    }

    public void setGroupName(String name) {
        this.name = name;
    }

    public void setPeerName(String name) {
        this.name = name;
    }

    public String getImdnId() {
        return imdnId;
    }

    public void setImdnId(String imdnId) {
        this.imdnId = imdnId;
    }

    /** The sender's display name. */
    public String getName() {
        return senderName;
    }

    public String z() {
        return senderName;
    }

    public void setName(String senderName) {
        this.senderName = senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setProcessing(boolean processing) {
        this.processing = processing;
    }

    public void setCallSource(int callSource) {
        this.callSource = callSource;
    }

    @Override
    public String toString() {
        return "CallLog{logId=" + logId + ", callId='" + callId + "', uid='" + uid + "', uri='" + uri
                + "', type=" + type + ", state=" + state + ", incoming=" + incoming + ", read=" + read
                + ", timestamp=" + timestamp + ", messageId='" + messageId + "', progress=" + progress + '}';
    }
}
