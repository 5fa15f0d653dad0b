package com.zenrimex.conf;

import com.zenrimex.conf.model.Participant;
import com.zenrimex.conf.util.StringUtils;
import com.cyvabex.cloud.lemon.MtcConfConstants;
import com.cyvabex.cloud.lemon.MtcUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds runtime objects for the current conference.
 */
public final class ConfSession implements MtcConfConstants {

    public static ConfSession getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * When true, resolveUserId() returns the given id without calling
     * MtcUser.Mtc_UserGetId().
     */
    static boolean skipUserIdLookup = false;

    /**
     * Unless skipUserIdLookup is set, the id is replaced by what MtcUser.Mtc_UserGetId() returns
     * for it.
     */
    static String resolveUserId(String userId) {
        if (!skipUserIdLookup) {
            userId = MtcUser.Mtc_UserGetId(userId);
        }
        return userId;
    }

    public List<Participant> participants;

    List<String> candidates = new ArrayList<String>();

    /**
     * Searches for a conference participant matching the given user id.
     */
    final Participant findParticipant(String userId) {
        Participant participant = null;
        // Null or empty ids always yield null. With no participant list yet, only the configured
        // own user id matches, and it yields the local participant.
        if (!StringUtils.isEmpty(userId)) {
            if (participants != null) {
                // Returns the first entry whose userId has the same characters. The local
                // participant is not consulted while a list exists.
                for (Participant cur : participants) {
                    if (StringUtils.contentEquals(userId, cur.userId)) {
                        participant = cur;
                        break;
                    }
                }
            }
            else if (StringUtils.contentEquals(userId,
                    ConferenceConfigManager.InstanceHolder.instance.getConfig().ownUserId)) {
                participant = getLocalParticipant();
            }
        }
        return participant;
    }

    Participant localParticipant; //本地参会者

    final Participant getLocalParticipant() {
        // Built once and cached, so later config changes are not reflected while localParticipant
        // is non-null.
        if (localParticipant == null) {
            String userId = ConferenceConfigManager.InstanceHolder.instance.getConfig().ownUserId;
            if (!StringUtils.isEmpty(userId)) {
                Participant participant = localParticipant = new Participant(userId);
                // state bits as checked by Participant.isAudioActive() and isVideoActive()
                int state = 3;
                ConferenceConfigManager.ConferenceConfig config = ConferenceConfigManager.InstanceHolder.instance.getConfig();
                if (config.audioOnly) state = 11;
                participant.state = config.smoothMode ? state | 4 : state;
                participant.videoEnabled = config.videoEnabled;
            }
        }
        return localParticipant;
    }

    /**
     * Adds participant to tail of the list.
     *
     * @return true if the input participant is added.
     */
    final boolean addParticipant(Participant participant) {
        if (participants == null) {
            participants = new ArrayList<Participant>();
        }
        // A participant accepted by isSelf() replaces the cached local participant.
        if (ConferenceChecker.isSelf(participant.userId)) {
            localParticipant = participant;
        }
        // A user who joins is no longer a candidate.
        candidates.remove(participant.userId);
        // Participant does not override equals, so only the same instance is rejected. A new
        // object with an existing userId is still appended.
        return !participants.contains(participant) && participants.add(participant);
    }

    final void setCandidates(List<String> userIds) {
        // The given list is stored as is, not copied. Null resets to an empty list.
        candidates = userIds != null ? userIds : new ArrayList<String>();
    }

    final void addCandidates(List<String> userIds) {
        // Null input is ignored. Ids already present are not added twice.
        if (userIds != null) {
            if (candidates == null) {
                candidates = new ArrayList<String>();
            }
            for (String userId : userIds) {
                if (!candidates.contains(userId)) {
                    candidates.add(userId);
                }
            }
        }
    }

    private ConfSession() {}

    private static final class InstanceHolder {
        private static final ConfSession instance = new ConfSession();
    }
}
