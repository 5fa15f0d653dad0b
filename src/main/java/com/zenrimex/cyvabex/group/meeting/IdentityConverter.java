/*
 * Supplies one shared UidMapper whose toUid just casts the given object to String, so callers must
 * pass String ids or get a ClassCastException.
 */
package com.zenrimex.cyvabex.group.meeting;

import com.zenrimex.cyvabex.friend.UidMapper;

final class IdentityConverter implements UidMapper {
    private static final IdentityConverter INSTANCE = new IdentityConverter();

    private IdentityConverter() {}

    public static UidMapper getInstance() {
        return INSTANCE;
    }

    @Override
    public final String toUid(Object object) {
        return (String) object;
    }
}
