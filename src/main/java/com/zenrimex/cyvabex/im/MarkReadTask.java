/*
 * RealmTask that marks one message read and lowers its conversation's unread count in the same
 * transaction, so the flag and the counter commit or roll back together. The passed CallLog is
 * used only for its uid and messageId, and the stored row is looked up again.
 */
package com.zenrimex.cyvabex.im;

import com.zenrimex.cyvabex.data2.RealmTask;
import com.zenrimex.cyvabex.message.CallLog;
import com.zenrimex.cyvabex.message.Conversation;
import com.zenrimex.cyvabex.message.ConversationManager3;

/**
 * 标记已读，并减少所属会话的未读数
 */
public final class MarkReadTask extends RealmTask {
    public MarkReadTask(CallLog message) {
        super(message);
    }

    @Override
    protected void execute(Object param) {
        CallLog message = (CallLog) param;
        realm.beginTransaction();
        try {
            CallLog callLog = realm
                    .where(CallLog.class)
                    .equalTo("uid", message.getUid())
                    .equalTo("messageId", message.getMessageId())
                    .findFirst();
            // A missing or already-read log skips the decrement, so running the task twice for one
            // message lowers the count only once.
            if (callLog != null && !callLog.isRead()) {
                callLog.setRead(true);

                Conversation c = ConversationManager3.findConversationByMessage(realm, callLog);
                // Clamped at zero, so an unread count of 0 stays 0 instead of becoming -1.
                c.setUnreadCount(Math.max(0, c.getUnreadCount() - 1));
            }
            realm.commitTransaction();
        } catch (Throwable e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        }
    }
}
