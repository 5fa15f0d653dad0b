/*
 * Realm transaction that deletes every stored Contact whose value appears in the list given at
 * construction, using a single in-query over the primary key.
 */
package com.zenrimex.cyvabex.contact;

import io.realm.Realm;

import java.util.List;

final class ContactDeleteTransaction implements Realm.Transaction {

    private final List contactValues;

    @Override
    public final void execute(Realm realm) {
        List list = contactValues;
        // The raw list is assumed to hold Strings; any other element type makes toArray throw.
        realm.where(Contact.class).in("value", (String[])list.toArray(new String[list.size()])).findAll().deleteAllFromRealm();
    }

    ContactDeleteTransaction(List list) {
        contactValues = list;
    }

}
