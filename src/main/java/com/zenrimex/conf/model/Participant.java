package com.zenrimex.conf.model;

import com.zenrimex.conf.util.StringUtils;
import com.cyvabex.cloud.lemon.MtcUser;

/**
 * Represent a user participant in a conference session.
 */

public final class Participant {

    private int idType;

    public String userId;

    public String displayName;

    public int state;

    public long role;

    public boolean muted;

    public boolean videoEnabled;

    public int volumeStatus;

    /**
     * Construct a new participant for the conference session.
     * @param userId Identifier of the user account. Cannot be null or empty (throw exception).
     */
    public Participant(String userId) {
        // Both fields are set together. idType is always derived from the current userId.
        if (StringUtils.isEmpty(userId)) {
            throw new RuntimeException("user uri cannot be empty");
        }
        this.idType = MtcUser.Mtc_UserGetIdType(userId);
        this.userId = userId;
        this.volumeStatus = 0;
    }

    /**
     * Copies every field, including the private idType. Strings are shared.
     */
    public Participant(Participant other) {
        this.idType = other.idType;
        this.userId = other.userId;
        this.displayName = other.displayName;
        this.state = other.state;
        this.role = other.role;
        this.muted = other.muted;
        this.videoEnabled = other.videoEnabled;
        this.volumeStatus = other.volumeStatus;
    }

    /**
     * Unlike the constructor, this does not reject null or empty ids. idType is recomputed from
     * the new id.
     */
    public final void setUserId(String userId) {
        idType = MtcUser.Mtc_UserGetIdType(userId);
        this.userId = userId;
    }

    /**
     * Bits: 8 send audio, 4 send video, 2 receive audio, 1 receive video. State 11 makes audio
     * active (8 and 2) but not video, which lacks 4.
     */
    public final boolean isAudioActive() {
        return matchesSendState(1)
                && matchesRecvState(1); //当前用户是否正在发送并接收音频
    }

    public final boolean isVideoActive() {
        return matchesSendState(2)
                && matchesRecvState(2); //当前用户是否正在发送并接收视频
    }

    /** Returns true if the participant sends the specified media (1 audio, 2 video). */
    private boolean matchesSendState(int state) {
        int comparedState = 0;
        // With both media requested, either bit is enough, because the test is any-bit.
        if ((state & 1) != 0)
            comparedState |= 8;
        if ((state & 2) != 0)
            comparedState |= 4;
        return (comparedState & this.state) != 0;
    }

    /** Returns true if the participant receives the specified media (1 audio, 2 video). */
    private boolean matchesRecvState(int state) {
        int comparedState = 0;
        if ((state & 1) != 0)
            comparedState |= 2;
        if ((state & 2) != 0)
            comparedState |= 1;
        return (comparedState & this.state) != 0;
    }

    @Override
    public final String toString() {
        // displayName, muted and videoEnabled are not included.
        return "JCParticipant{" +
                ", idType=" + idType +
                ", userId='" + userId + '\'' +
                ", state=" + state +
                ", role=" + role +
                ", volumeStatus=" + volumeStatus +
                '}';
    }
}
