/*
 * One grid tile: a user id plus a status, with audio, video, volume and name read from the
 * conference client on each call rather than stored. Status 0 marks a user tile and -1 a tile
 * without a user. Only status 0 tiles report audio, video or volume. pinned and enabled are plain
 * flags kept on the tile.
 */
package com.zenrimex.conf.jccomponent.model;

import com.zenrimex.conf.ConferenceClient;
import com.zenrimex.conf.model.Participant;
import com.zenrimex.conf.util.StringUtils;
import com.zenrimex.conf.jccomponent.util.Preconditions;

public class VideoItem {
    public int status;
    protected ConferenceClient conf;
    protected String userId;
    protected boolean pinned;
    protected boolean enabled = true;

    private VideoItem(ConferenceClient conf, String userId, byte b) {
        this.conf = Preconditions.requireNonNull(conf);
        status = 0;
        // An empty id gives status -1 and a null userId, which makes every audio, video and volume
        // query return its default.
        if (StringUtils.isEmpty(userId)) {
            status = -1;
            this.userId = null;
        } else {
            this.userId = userId;
        }
    }

    public VideoItem(ConferenceClient conf, String userId) {
        this(conf, userId, (byte) 0);
    }

    public final String getUserId() {
        return userId;
    }

    public final boolean isPinned() {
        return pinned;
    }

    public final void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public String getDisplayName() {
        // Asked regardless of status; returns null when the client has no info for this user.
        Participant userInfo = conf.getUserInfo(userId);
        return userInfo != null ? userInfo.displayName : null;
    }

    public final boolean isAudioOn() {
        if (status == 0) {
            Participant userInfo = conf.getUserInfo(userId);
            if (userInfo != null) {
                return userInfo.isAudioActive();
            }
        }

        return false;
    }

    public final boolean isVideoOn() {
        if (status == 0) {
            Participant userInfo = conf.getUserInfo(userId);
            if (userInfo != null) {
                return userInfo.isVideoActive();
            }
        }

        return false;
    }

    public final int getVolumeStatus() {
        if (status == 0) {
            Participant userInfo = conf.getUserInfo(userId);
            if (userInfo != null) {
                return userInfo.volumeStatus;
            }
        }

        return 0;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean equals(Object obj) {
        boolean equal = false;

        // Tiles match on user id and status only; pinned and enabled are ignored, so toggling them
        // does not restart a tile's video.
        if (obj instanceof VideoItem) {
            VideoItem other = (VideoItem) obj;
            if (StringUtils.contentEquals(userId, other.userId) && status == other.status) {
                equal = true;
            }
        }

        return equal;
    }
}
