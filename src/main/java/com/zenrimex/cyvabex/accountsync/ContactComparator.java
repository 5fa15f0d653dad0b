/*
 * Singleton comparator that puts friends first. compare(friend, non-friend) gives -1 and the
 * reverse gives 1. Two friends or two non-friends give 0, so a stable sort keeps their earlier
 * order.
 */
package com.zenrimex.cyvabex.accountsync;

import com.zenrimex.cyvabex.contact.Contact;

import java.util.Comparator;

final class ContactComparator implements Comparator {
    private static final ContactComparator INSTANCE = new ContactComparator();

    private ContactComparator() {
    }

    public static Comparator getInstance() {
        return INSTANCE;
    }

    @Override
    public final int compare(Object object1, Object object2) {
        boolean b1 = ((Contact) object1).isFriend();
        boolean b2 = ((Contact) object2).isFriend();
        return b1 == b2 ? 0 : b2 ? 1 : -1;
    }
}
