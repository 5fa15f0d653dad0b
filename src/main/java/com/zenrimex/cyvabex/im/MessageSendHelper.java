/*
 * Entry points for outgoing messages to a Person. Resend passes text straight to
 * MessageManager.sendTextMessage. Send builds an outgoing CallLog of type 6 and hands it, with the
 * content, to MtcUserManager.sendLocalFile. Each callback from that call queues a RealmTask on
 * TaskRunner, and every task writes to the one default Realm opened for the send. Video sharing
 * builds a type 8 log and passes it to MtcUserManager.sendMediaAsync. In all three methods a null
 * friend makes the call return without doing anything.
 */
package com.zenrimex.cyvabex.im;

import android.text.TextUtils;

import com.zenrimex.cyvabex.call2.Person;
import com.zenrimex.cyvabex.cloud.MtcUserManager;
import com.zenrimex.cyvabex.data2.RealmManager;
import com.zenrimex.cyvabex.data2.RealmTask;
import com.zenrimex.cyvabex.data2.TaskRunner;
import com.zenrimex.cyvabex.message.CallLog;
import com.zenrimex.cyvabex.message.ConversationManager3;
import com.zenrimex.cyvabex.util.CrashReporter;

import io.realm.Realm;

/**
 * 发送消息具体实现
 */
public final class MessageSendHelper {
    /**
     * No CallLog is built here; the text and friend go directly to MessageManager.
     */
    public static void resendMessage(String content, Person friend) {
        if (friend == null) {
            return;
        }

        MessageManager.sendTextMessage(friend, content);
    }

    public static void sendMessage(String content, Person friend) {
        if (friend == null) {
            return;
        }

        // This Realm stays open across the asynchronous send, is used by every task the callbacks
        // submit, and is closed only in onFinish.
        final Realm realm = RealmManager.getDefaultRealm();
        // The log starts unmanaged, and this same object is handed to each callback's task.
        final CallLog callLog = CallLog.createOutgoingCall(friend.uid, friend.uri,
                friend.displayName, 6, null);

        MtcUserManager.sendLocalFile(realm, callLog, content, new MtcUserManager.MediaSendCallback() {
            @Override
            public void onStart2() {

            }

            @Override
            public void onPrepared(final String content) {
                // The content is set before the task is submitted, so the log handed to
                // addMessageIfAbsent already carries it.
                callLog.setContent(content);
                TaskRunner.submit(new RealmTask(callLog) {
                    @Override
                    protected void execute(Object param) {
                        CallLog callLog = (CallLog) param;
                        // When no row with the same messageId and uid exists, this sets a fresh
                        // logId on the unmanaged callLog, and onSent and onFailed later use that
                        // logId to find the stored row. If a duplicate exists, the insert is
                        // skipped and no logId is set, but updateMessage below still runs.
                        MessageStorage.addMessageIfAbsent(realm, callLog);
                        MessageManager.updateMessage(realm, callLog);
                    }
                });
            }

            @Override
            public void onSent(final String messageId) {
                TaskRunner.submit(new RealmTask(callLog) {
                    @Override
                    protected void execute(Object param) {
                        CallLog callLog = (CallLog) param;
                        realm.beginTransaction();
                        try {
                            // Writes 101 and 100 with the server messageId to the row found by
                            // logId.
                            CallLog.updateProgressAndContent(realm, callLog.getLogId(), 101, 100, messageId);
                            // The unmanaged copy gets the same state, so onMessageSaved sees 101.
                            // The row update, this change and the conversation update commit or
                            // roll back together.
                            callLog.setState(101);
                            ConversationManager3.onMessageSaved(realm, callLog);
                            realm.commitTransaction();
                        } catch (Throwable e) {
                            if (realm.isInTransaction()) {
                                realm.cancelTransaction();
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailed(final String messageId) {
                TaskRunner.submit(new RealmTask(callLog) {
                    @Override
                    protected void execute(Object param) {
                        CallLog callLog = (CallLog) param;
                        realm.beginTransaction();
                        try {
                            // Same steps as onSent, but with 102 and 0, and the unmanaged copy is
                            // set to 102.
                            CallLog.updateProgressAndContent(realm, callLog.getLogId(), 102, 0, messageId);
                            callLog.setState(102);
                            ConversationManager3.onMessageSaved(realm, callLog);
                            realm.commitTransaction();
                        } catch (Throwable e) {
                            if (realm.isInTransaction()) {
                                realm.cancelTransaction();
                            }
                        }
                    }
                });
            }

            @Override
            public void onFinish() {
                // The only place where the Realm opened in sendMessage is closed.
                realm.close();
            }
        });
    }

    public static void shareVideo(String path, Person friend) {
        if (friend == null) {
            return;
        }

        if (TextUtils.isEmpty(path)) {
            // A null or empty path is reported to CrashReporter and dropped before any log is
            // created.
            CrashReporter.reportException("SendVideo.tryShareVideoToIm failed, empty video path.");
            return;
        }

        final CallLog callLog = CallLog.createOutgoingCall(friend.uid, friend.uri,
                friend.displayName, 8, null);
        // No Realm is opened or written in this method; the log and path go only to
        // sendMediaAsync.
        MtcUserManager.sendMediaAsync(callLog, path);
    }
}
