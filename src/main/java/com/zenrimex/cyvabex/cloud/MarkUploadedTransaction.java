/*
 * Marks as uploaded every stored Contact whose value matches one of the given contacts and that is
 * not yet uploaded, using the realm handed to the transaction.
 */
package com.zenrimex.cyvabex.cloud;

import com.zenrimex.cyvabex.contact.Contact;

import io.realm.Realm;

import java.util.Iterator;
import java.util.List;

final class MarkUploadedTransaction implements Realm.Transaction {
    private final List<Contact> pendingUploads;

    MarkUploadedTransaction(List<Contact> pendingUploads) {
        this.pendingUploads = pendingUploads;
    }

    @Override
    public void execute(Realm realm) {
        List<Contact> pendingUploads = this.pendingUploads;
        // Only getValue of each passed contact is used; the query matches stored rows by that
        // value, so duplicates in the list still mark each matching row once.
        String[] emails = new String[pendingUploads.size()];
        for (int i = 0; i < emails.length; i++) {
            emails[i] = pendingUploads.get(i).getValue();
        }
        for (Iterator iterator = realm.where(Contact.class)
                .in("value", emails)
                .equalTo("isUploaded", Boolean.valueOf(false))
                .findAll().iterator(); iterator.hasNext();) {
            Contact contact = (Contact) iterator.next();
            contact.setUploaded(true);
        }
    }
}
