/*
 * Writes an edited ServerFriend back into Realm on the task runner. MtcUserManager$1$1 queues it
 * when the nickname or thumbnail changed but no sort key is needed. The write runs in one
 * transaction, and any throwable cancels that transaction if it is still open without being
 * rethrown.
 */
package com.zenrimex.cyvabex.cloud;

import com.zenrimex.cyvabex.data2.RealmTask;
import com.zenrimex.cyvabex.friend.ServerFriend;

final class MtcUserManager$1$1$1 extends RealmTask {
    final MtcUserManager$1$1 task;

    MtcUserManager$1$1$1(MtcUserManager$1$1 task, ServerFriend friend) {
        super(friend);
        this.task = task;
    }

    @Override
    protected final void execute(Object argObj) {
        ServerFriend friend = (ServerFriend) argObj;
        this.realm.beginTransaction();
        try {
            this.realm.copyToRealmOrUpdate(friend);
            this.realm.commitTransaction();
        } catch (Throwable th) {
            if (this.realm.isInTransaction()) {
                this.realm.cancelTransaction();
            }
        }
    }
}
