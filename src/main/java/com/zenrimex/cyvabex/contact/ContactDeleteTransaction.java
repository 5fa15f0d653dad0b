package com.zenrimex.cyvabex.contact;

import io.realm.ah;

import java.util.List;

final class ContactDeleteTransaction implements ah.a_2 {

    private final List contactValues;

    @Override
    public final void a(ah realm) {
        List list = contactValues;
        // Deletes all rows whose value is in the list with one query. deleteContacts never passes
        // an empty list.
        realm.b(Contact.class).a("value", (String[])list.toArray(new String[list.size()])).f().d();
    }

    ContactDeleteTransaction(List list) {
        contactValues = list;
    }

}
