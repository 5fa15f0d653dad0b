/*
 * A single shared, stateless Comparator that casts both arguments to Contact and leaves the
 * ordering to AddYourFriendsActivity.compareFriendsFirst.
 */
package com.zenrimex.cyvabex.login;

import com.zenrimex.cyvabex.contact.Contact;

import java.util.Comparator;

final class FriendComparator implements Comparator {
    private static final FriendComparator INSTANCE = new FriendComparator();

    private FriendComparator() {
    }

    public static Comparator getInstance() {
        return INSTANCE;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        // The raw Comparator accepts any Object, so sorting a list holding non-Contact elements
        // throws ClassCastException here.
        return AddYourFriendsActivity.compareFriendsFirst((Contact) o1, (Contact) o2);
    }
}
