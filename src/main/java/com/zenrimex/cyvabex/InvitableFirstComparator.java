/*
 * Orders Contact entries so those whose uid or value passes UserIds.isValidUserId come first.
 * Equal results compare as 0, so a stable sort keeps their earlier order.
 */
package com.zenrimex.cyvabex;

import com.zenrimex.cyvabex.contact.Contact;
import com.zenrimex.cyvabex.util.UserIds;

import java.util.Comparator;

final class InvitableFirstComparator implements Comparator {
    private static final InvitableFirstComparator INSTANCE = new InvitableFirstComparator();

    @Override
    public final int compare(Object o1, Object o2) {
        Contact first = (Contact) o1;
        Contact second = (Contact) o2;
        boolean validFirst = UserIds.isValidUserId(first.getUidOrValue());
        boolean validSecond = UserIds.isValidUserId(second.getUidOrValue());

        // Example: the first contact fails the check and the second passes, giving 1, so the
        // second sorts ahead.
        return validFirst == validSecond ? 0 : validSecond ? 1 : -1;
    }

    private InvitableFirstComparator() {}

    public static Comparator getInstance() {
        return INSTANCE;
    }
}
