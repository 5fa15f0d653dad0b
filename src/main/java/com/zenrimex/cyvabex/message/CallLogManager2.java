/*
 * Keeps the call history in Realm in step with call events and tells UI listeners about changes.
 * Public methods run on the caller's thread: they build a message and send it to CallLogHandler,
 * whose own looper thread applies each change in a Realm transaction. Results reach listeners and
 * notifications through tasks posted to the main thread. The handler's sessionIdToLogId map links
 * a call session to its log row, so a session's new-call message has to be handled before its
 * start or stop message. Crash recovery is the first message queued.
 */
package com.zenrimex.cyvabex.message;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.cyvabex.cloud.lemon.MtcCallExt;
import com.cyvabex.ui.DebugLog;
import com.zenrimex.cyvabex.call2.CallInfo;
import com.zenrimex.cyvabex.call2.Person;
import com.zenrimex.cyvabex.data2.RealmManager;
import com.zenrimex.cyvabex.data2.TaskRunner;
import com.zenrimex.cyvabex.notify.NotificationManagerHelper;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@SuppressWarnings("unused") public class CallLogManager2 {

    public static final int ACTION_NEW_CALL = 1000;
    public static final int ACTION_START_TALK_CALL = 1001;
    public static final int ACTION_STOP_TALK_CALL = 1002;
    public static final int ACTION_MARK_CALL_READ = 1004;
    public static final int ACTION_MARK_ALL_CALLS_READ = 1005;
    public static final int ACTION_CRASH_RECOVERY = 3000;
    public static final int ACTION_CALL_SOURCE = 1010;
    static final int ACTION_QUIT = 9999;
    /**
     * Volatile so that the double-checked lock in getInstance hands other threads a fully built
     * manager.
     */
    private static volatile CallLogManager2 instance;
    /**
     * Iterated by tasks on the main thread. addListener skips a listener that is already present,
     * so each listener receives each event once.
     */
    List<CallLogListener> listeners = new ArrayList<>();
    public final CallLogHandler handler;
    /**
     * Server call ids of incoming calls seen while the process runs. This catches a repeat that
     * arrives before the handler thread has written the first log row.
     */
    private final Set<String> callIdSet = new HashSet<>();

    public static void logDebug(String s) {
        DebugLog.info("CallLogManager", s);
    }

    /**
     * Starts a dedicated looper thread for CallLogHandler and queues crash recovery first, so it
     * is dispatched before any message sent later.
     */
    private CallLogManager2() {
        HandlerThread thread = new HandlerThread("CallLogManager");
        thread.start();
        handler = new CallLogHandler(thread.getLooper());
        handler.sendEmptyMessage(ACTION_CRASH_RECOVERY);
    }

    public final void addListener(CallLogListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static CallLogManager2 getInstance() {
        if (instance == null) {
            synchronized (CallLogManager2.class) {
                if (instance == null) {
                    instance = new CallLogManager2();
                }
            }
        }
        return instance;
    }


    /**
     * @param sessionId The session-id of the call.
     */
    public final void addNewCall(int sessionId, Person person, boolean incoming) {
        String id = MtcCallExt.Mtc_CallGetServerCallId(sessionId);
        // Only incoming calls are deduplicated, by server call id found in Realm or in callIdSet.
        // Each outgoing call always gets a new log.
        if (incoming && (CallLogUtils.hasCallId(id) || callIdSet.contains(id))) {
            return;
        }
        if (incoming) {
            callIdSet.add(id);
        }
        CallLog call = new CallLog();
        call.setCallId(id);
        call.setTimestamp(System.currentTimeMillis());
        call.setUri(person.uri);
        call.setUid(person.uid);
        call.setName(person.displayName);
        call.setIncoming(incoming);
        // State 0 means not yet answered or ended. The log starts as read, and
        // StopTalkingTransaction may mark a missed call unread.
        call.setState(0);
        // The call source is 1 when the session's CallInfo reports dialing, else 0.
        call.setCallSource(CallInfo.getOrCreate(sessionId).isDialing() ? 1 : 0);
        call.setRead(true);
        logDebug("newCall: " + call);

        // The log is built here but stored on the handler thread. arg1 carries the session so that
        // AddCallLogTransaction can map it to the new log id.
        Message msg = Message.obtain(handler);
        msg.what = ACTION_NEW_CALL;
        msg.arg1 = sessionId;
        msg.obj = call;
        handler.sendMessage(msg);
    }

    /**
     * Maps an event code to a reason value, with 0 for unknown events, and always sends a stop
     * message carrying it in arg2. StopTalkingTransaction stores the value as the reason and sets
     * state 2 for 6 even on incoming calls; describeCallStatus turns 1 to 5 into labels.
     */
    public final void updateCallState(int sessionId, int event) {
        String callId = MtcCallExt.Mtc_CallGetServerCallId(sessionId);
        int state;
        switch (event) {
            case 1001:
                state = 1;
                break;
            case 1002:
                state = 2;
                break;
            case 1100:
                state = 3;
                break;
            case 1101:
                state = 5;
                break;
            case 1102:
                state = 4;
                break;
            case 1203:
            case 1406:
                state = 6;
                break;
            default:
                state = 0;
                break;
        }
        Message msg = Message.obtain(handler);
        msg.what = ACTION_STOP_TALK_CALL;
        msg.arg1 = sessionId;
        msg.arg2 = state;
        msg.obj = callId;
        handler.sendMessage(msg);
    }

    public final void markCallsRead(String uri, String uid) {
        // A message holds one object, so uri and uid travel together in a StringPair.
        handler.sendMessage(Message.obtain(handler, ACTION_MARK_CALL_READ, new StringPair(uri, uid)));
    }

    public final void markAllRead() {
        handler.sendMessage(Message.obtain(handler, ACTION_MARK_ALL_CALLS_READ));
    }

    /**
     * Static so that tasks can reach the listeners through getInstance. The callbacks run on the
     * calling thread.
     */
    public static void notifyCallLogAdded(final CallLog call) {
        for (CallLogListener l : getInstance().listeners) {
            l.onCallLogAdded(call);
        }
    }

    public interface CallLogListener {

        void onCallLogAdded(CallLog call);

        /**
         * Called when callLog has started talking.
         *
         * @param call callLog
         */
        void onCallLogStarted(CallLog call);

        /**
         * Called when callLog has stopped talking.
         *
         * @param call callLog
         */
        void onCallLogStopped(CallLog call);

        /**
         * Called when a call log has ended and has not been notified yet.
         *
         * @param call callLog
         */
        void onCallLogEnded(CallLog call);

        /**
         * Called when calls are marked as read.
         *
         * @param uri a uri
         */
        void onCallRead(String uri, String uid);

        void onCallLogCleared();

    }

    /**
     * Handles call action on the background
     */
    public static final class CallLogHandler extends Handler {

        /**
         * Opened lazily by getRealm on this handler's thread and closed by ACTION_QUIT. A Realm
         * instance is confined to the thread that opened it, so only handleMessage uses it.
         */
        private Realm realm;
        /**
         * Maps session ids to log ids for calls in progress. AddCallLogTransaction fills it, the
         * start and stop messages read it, and StopTalkingTransaction removes entries. A missing
         * key reads as 0, which is never a real log id because nextLogId starts at 1.
         */
        final SparseIntArray sessionIdToLogId = new SparseIntArray();
        /**
         * Tasks posted here run on the main looper, in the order they are posted.
         */
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        CallLogHandler(Looper looper) {
            super(looper);
        }

        @Override public final void handleMessage(Message msg) {
            logDebug("handleMessage: what=" + msg.what);
            switch (msg.what) {
                case ACTION_NEW_CALL:
                    if (msg.obj instanceof CallLog) {
                        int sessionId = msg.arg1;
                        CallLog baseLog = (CallLog) msg.obj;
                        logDebug("addCallLog: sessionId=" + sessionId + ", " + baseLog);
                        // The log is added when its uri is empty or no stored row has its log id.
                        // addNewCall sets no log id, so this looks up whatever id the new object
                        // holds.
                        if (TextUtils.isEmpty(baseLog.getUri()) || getRealm().where(CallLog.class).equalTo("logId", baseLog.getLogId()).findFirst() == null) {
                            getRealm().executeTransaction(new AddCallLogTransaction(this, baseLog, sessionId));
                            logDebug("addCallLog: DONE sessionId=" + sessionId + ", " + baseLog);
                            // By this point the transaction has given the log its new id.
                            // Listeners receive a copy on the main thread.
                            postToMain(AddCallLogTask.create(this, baseLog.copy()));
                        } else {
                            logDebug("addCallLog: skipped");
                        }
                    }
                    break;

                case ACTION_CALL_SOURCE:
                    if (msg.obj instanceof String) {
                        String uid = (String) msg.obj;
                        int value = msg.arg1;
                        getRealm().executeTransaction(new SetCallSourceTransaction(this, uid, value));
                    }

                    break;
                case ACTION_START_TALK_CALL:
                    if (msg.obj instanceof String) {
                        int sessionId = msg.arg1;
                        String callId = (String) msg.obj;
                        logDebug("startTalking: sessionId=" + sessionId + ", callId=" + callId);
                        getRealm().executeTransaction(new StartTalkingTransaction(this, sessionId, callId));
                    }

                    break;
                case ACTION_STOP_TALK_CALL:
                    if (msg.obj instanceof String) {
                        int sessionId = msg.arg1;
                        String callId = (String) msg.obj;
                        int reason = msg.arg2;
                        logDebug("stopTalking: sessionId=" + sessionId + ", callId=" + callId + ", reason=" + reason);

                        // The lookup gives 0 when the session never got a log, and
                        // StopTalkingTransaction then only logs a line.
                        int logId = sessionIdToLogId.get(sessionId, 0);
                        getRealm().executeTransaction(new StopTalkingTransaction(this, logId, sessionId, callId, reason));
                    }

                    break;

                case ACTION_MARK_CALL_READ:
                    if (msg.obj instanceof StringPair) {
                        StringPair stringPair = (StringPair) msg.obj;
                        String uri = stringPair.first;
                        String uid = stringPair.second;
                        getRealm().executeTransaction(new MarkUriCallsReadTransaction(this, uid));
                        getRealm().refresh();
                        // The missed-call notice and the listeners are updated on the main thread
                        // once the change is committed.
                        postToMain(NotifyCallReadTask.create(this, uri, uid));
                    }
                    break;

                case ACTION_MARK_ALL_CALLS_READ:
                    getRealm().executeTransaction(new MarkAllCallsReadTransaction(this));
                    getRealm().refresh();
                    postToMain(ClearCallLogTask.create(this));
                    break;

                case ACTION_CRASH_RECOVERY:
                    // The recovery work is handed to TaskRunner instead of running in this
                    // handler.
                    TaskRunner.run(new CrashRecoveryTask(this));
                    break;
                // Closes the handler's Realm. A later message would reopen it through getRealm.
                case ACTION_QUIT:
                    if (realm != null) {
                        realm.close();
                        realm = null;
                    }
                    break;
            }
        }

        private Realm getRealm() {
            if (realm == null) {
                realm = RealmManager.getDefaultRealm();
            }
            return realm;
        }

        /**
         * Static so that main-thread tasks can call it. A log already marked notified triggers no
         * listener call and no notification.
         */
        static void notifyCallEnded(CallLog call) {
            if (!call.isNotified()) {
                for (CallLogListener l : getInstance().listeners) {
                    l.onCallLogEnded(call);
                }
                NotificationManagerHelper.notifyForMessage(call);
            }
        }

        final void postToMain(Runnable action) {
            mainHandler.post(action);
        }
    }

    /**
     * Bundles two strings so that both fit in one message's obj field.
     */
    private static final class StringPair {

        String first, second;

        StringPair(String f, String s) {
            first = f;
            second = s;
        }

    }
}
