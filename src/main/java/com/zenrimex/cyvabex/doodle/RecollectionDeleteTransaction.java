/*
 * Realm transaction that deletes one recollection item and keeps its group consistent. The group
 * is deleted once it has no items left. Otherwise, if the removed item was the group's latest, the
 * first remaining item and its date become the latest.
 */
package com.zenrimex.cyvabex.doodle;

import com.zenrimex.cyvabex.data2.RecollectionGroup;
import com.zenrimex.cyvabex.data2.RecollectionItem;
import com.cyvabex.ui.DebugLog;

import io.realm.Realm;

final class RecollectionDeleteTransaction implements Realm.Transaction {

    private final RecollectionItem item;
    private final RecollectionGroup group;

    RecollectionDeleteTransaction(RecollectionItem item, RecollectionGroup group) {
        this.item = item;
        this.group = group;
    }


    @Override
    public final void execute(Realm realm) {
        // The comparison by file key has to happen before deleteFromRealm, because a deleted Realm
        // object can no longer be read.
        boolean latestDeleted = item.getFileKey().equals(group.getLatestItem().getFileKey());

        item.deleteFromRealm();

        if (group.getItems().isEmpty()) {
            group.deleteFromRealm();
            DebugLog.info("Recollection", "deleteRecollectionItem: group is empty, deleted");
        } else {
            if (latestDeleted) {
                // Index 0 is the newest remaining item, because addRecollectionItem keeps the list
                // ordered newest first.
                RecollectionItem theLatest = group.getItems().get(0);
                group.setLatestItem(theLatest);
                group.setLatestDate(theLatest.getDate());
                DebugLog.info("Recollection", "deleteRecollectionItem: update latest item of group");
            }
        }
    }
}
