package com.zenrimex.cyvabex.cloud;

import com.zenrimex.cyvabex.data2.RealmTask;
import com.zenrimex.cyvabex.friend.ServerFriend;

/**
 * Stores the edited ServerFriend copy built in MtcUserManager$1$1 when only its thumbnail or
 * nickname changed.
 */
final class MtcUserManager$1$1$1 extends RealmTask {
    final MtcUserManager$1$1 outer;

    MtcUserManager$1$1$1(MtcUserManager$1$1 outer$1$1, ServerFriend friend) {
        super(friend);
        this.outer = outer$1$1;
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
