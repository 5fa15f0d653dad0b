/*
 * A Realm transaction that sets the deleted flag on the first RecommendContact whose uid field
 * equals the given uid, and changes nothing when no row matches.
 */
package com.zenrimex.cyvabex.data2;

import io.realm.Realm;

final class ContactUpdateTransaction implements Realm.Transaction {
    private final String uid;

    @Override
    public final void execute(Realm realm) {
        RecommendContact contact = realm.where(RecommendContact.class).equalTo("uid", this.uid).findFirst();
        if (contact != null) {
            contact.setDeleted(true);
        }
    }

    ContactUpdateTransaction(String uid) {
        this.uid = uid;
    }
}
