/*
 * Orders FacebookFriend entries so those with a valid uid come before those without. Equal flags
 * compare as 0, so a stable sort keeps their earlier order.
 */
package com.zenrimex.cyvabex;

import com.zenrimex.cyvabex.facebook.FacebookFriend;

import java.util.Comparator;

final class ContactFlagComparator implements Comparator {
    private static final ContactFlagComparator INSTANCE = new ContactFlagComparator();

    @Override
    public final int compare(Object o1, Object o2) {
        FacebookFriend fbFriend1 = (FacebookFriend) o1;
        FacebookFriend fbFriend2 = (FacebookFriend) o2;
        boolean ava1 = fbFriend1.hasValidUid();
        boolean ava2 = fbFriend2.hasValidUid();

        // Example: the first friend lacks a uid and the second has one, giving 1, so the second is
        // placed first.
        return ava1 == ava2 ? 0 : ava2 ? 1 : -1;
    }

    private ContactFlagComparator() {}

    public static Comparator getInstance() {
        return INSTANCE;
    }
}
