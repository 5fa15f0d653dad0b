package com.zenrimex.conf;

import com.zenrimex.cyvabex.friend.UidMapper;

final class ConferenceKeyMapper implements UidMapper {
    private static final ConferenceKeyMapper INSTANCE = new ConferenceKeyMapper();

    public static UidMapper getInstance() {
        return INSTANCE;
    }

    private ConferenceKeyMapper() {
    }

    /**
     * Expects a String key, the member's user URI, which is what the lookup takes; any other type
     * fails with ClassCastException.
     */
    @Override
    public String toUid(Object mappedObject) {
        return (String) mappedObject;
    }
}
