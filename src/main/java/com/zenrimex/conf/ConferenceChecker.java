package com.zenrimex.conf;

import com.zenrimex.conf.util.StringUtils;

public final class ConferenceChecker {
    /**
     * Compares against the config's own user id, creating the default config if none exists yet.
     */
    public static boolean isSelf(String userId) {
        return StringUtils.contentEquals(userId, ConferenceConfigManager.InstanceHolder.instance.getConfig().ownUserId);
    }
}
