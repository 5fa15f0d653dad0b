/*
 * Syncs a ServerFriend's name and relation type, then stores it with copyToRealmOrUpdate, which
 * updates the row with the same primary key or inserts a new one.
 */
package com.zenrimex.cyvabex.cloud;

import com.zenrimex.cyvabex.friend.ServerFriend;

import io.realm.Realm;

final class SaveContactTransaction implements Realm.Transaction {
    private final ServerFriend contactRecord;

    SaveContactTransaction(ServerFriend record) {
        this.contactRecord = record;
    }

    @Override
    public void execute(Realm realm) {
        ServerFriend record = contactRecord;
        record.syncServerName();
        record.syncServerRelationType();
        realm.copyToRealmOrUpdate(record);
    }
}
