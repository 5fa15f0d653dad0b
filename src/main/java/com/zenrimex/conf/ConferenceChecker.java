package com.zenrimex.conf;

import com.zenrimex.conf.util.StringUtils;

public final class ConferenceChecker {
    /**
     * Compares against the configured title, creating the default config if none exists yet.
     */
    public static boolean isCurrentConference(String conferenceId) {
        return StringUtils.contentEquals(conferenceId, ConferenceConfigManager.InstanceHolder.instance.getConfig().title);
    }
}
