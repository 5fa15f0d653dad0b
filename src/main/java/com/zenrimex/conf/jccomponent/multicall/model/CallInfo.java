/*
 * Carries the settings for one multi-party call: room, title, password, media flags, participant
 * limits and screen appearance. The constructor rejects an empty roomId with a RuntimeException
 * and sets enabled to true. Every other field keeps its Java default (false, 0 or null) until
 * assigned.
 */
package com.zenrimex.conf.jccomponent.multicall.model;

import android.content.Intent;

import com.zenrimex.conf.util.StringUtils;

public final class CallInfo {

    public String roomId;
    public String title;
    public String password;
    public String avatarUrl;
    public boolean webCall;
    public boolean cameraOn;
    public boolean audioOnly;
    public boolean autoJoin;
    public boolean enabled;

    public int minParticipants;
    public int maxParticipants;

    public Intent intent;

    /** The local user's name in the call, and the theme and background the call screen uses. */
    public String displayName;
    public int theme;
    public int themeDrawable;

    public CallInfo(String roomId) {
        if (StringUtils.isEmpty(roomId)) {
            throw new RuntimeException("roomId of JCMultiCallInfo cannot be empty!");
        }
        this.roomId = roomId;
        this.enabled = true;
    }
}
