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
     * Expects a String key; any other type fails with ClassCastException before mapping.
     */
    @Override
    public String toUid(Object mappedObject) {
        return ConferenceEngineImpl.mapUserId((String) mappedObject);
    }
}
