/*
 * Realm transaction that inserts or updates one CallLog with copyToRealmOrUpdate;
 * MessageStorage.saveMessage runs it through executeTransaction.
 */
package com.zenrimex.cyvabex.im;

import com.zenrimex.cyvabex.message.CallLog;

import io.realm.Realm;

final class CopyFriendTransaction implements Realm.Transaction {
    private final CallLog friend;

    CopyFriendTransaction(CallLog friend) {
        this.friend = friend;
    }

    @Override
    public void execute(Realm realm) {
        realm.copyToRealmOrUpdate(friend);
    }
}
