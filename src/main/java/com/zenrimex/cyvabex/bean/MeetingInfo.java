/*
 * Carries one group or meeting update event: a numeric update type, the list of members involved
 * and a camera flag. The type decides both whether the event is persisted and which localized
 * notification text getText builds. For a meeting start, that text depends on finding the member
 * flagged as sender and on checking whether the local user's uid is among the members. A null
 * member list is treated as empty by every lookup, so no sender is found and no one counts as a
 * participant.
 */
package com.zenrimex.cyvabex.bean;

import android.content.res.Resources;
import android.text.TextUtils;

import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.UserIdHelper;
import com.cyvabex.R;

import java.util.List;

public class MeetingInfo {

    /**
     * Codes 0 to 6 describe group changes and 100 to 102 describe meeting lifecycle events; within
     * this class only start (100) and dismiss (101) change any result.
     */
    public static final int UPDATE_TYPE_UNKNOWN = 0;
    public static final int UPDATE_TYPE_GROUP_CREATE = 1;

    public static final int UPDATE_TYPE_GROUP_UPDATE = 2;
    public static final int UPDATE_TYPE_GROUP_REMOVE = 3;
    public static final int UPDATE_TYPE_GROUP_MEMBER_INVITE = 4;
    public static final int UPDATE_TYPE_GROUP_MEMBER_LEAVE = 5;
    public static final int UPDATE_TYPE_GROUP_MEMBER_UPDATE = 6;

    public static final int UPDATE_TYPE_MEETING_START = 100;
    public static final int UPDATE_TYPE_MEETING_DISMISS = 101;
    public static final int UPDATE_TYPE_MEETING_UPDATE = 102;


    int GroupUpdateType;
    List<MeetingMember> Members;
    boolean CameraOn;

    /**
     * True only for start (100) and dismiss (101); meeting update (102), every group type and
     * unknown values return false.
     */
    public boolean needSaveToDatabase() {
        return getGroupUpdateType() == UPDATE_TYPE_MEETING_START ||
                getGroupUpdateType() == UPDATE_TYPE_MEETING_DISMISS;
    }

    /**
     * Returns an empty string for any type other than start or dismiss, and for a start event with
     * no sender-flagged member. Example: the local uid appears in the member list and the sender's
     * uid differs, so the invite text is used; if the local user is the sender or is not listed,
     * the "has started a group call" text is used instead.
     */
    public String getText() {
        String ret = "";
        // Resources come from the application singleton, so JApplication.instance must already be
        // set when this runs.
        Resources res = JApplication.instance.getResources();
        switch (getGroupUpdateType()) {
            case UPDATE_TYPE_MEETING_START:
                MeetingMember sender = getSenderMeetingMember();
                if (sender != null) {
                    // the local user is invited when they participate but did not start the call
                    if (isMemberParticipated(UserIdHelper.getUid()) &&
                            !TextUtils.equals(sender.getUid(), UserIdHelper.getUid())) {
                        ret = res.getString(R.string.Somebody_invites_you_to_voice_call_format, sender.getDisplayName());
                    } else {
                        ret = res.getString(R.string.has_started_a_group_call_format, sender.getDisplayName());
                    }
                }
                break;
            case UPDATE_TYPE_MEETING_DISMISS:
                ret = res.getString(R.string.Group_call_ended);
                break;
        }
        return ret;
    }

    /**
     * Returns the first member flagged as sender in list order, so later flagged members are
     * ignored; returns null when the list is null or no member is flagged.
     */
    public MeetingMember getSenderMeetingMember() {
        if (Members != null) {
            for (MeetingMember member : Members) {
                if (member.isSender()) {
                    return member;
                }
            }
        }
        return null;
    }

    public int getGroupUpdateType() {
        return GroupUpdateType;
    }

    public void setGroupUpdateType(int groupUpdateType) {
        GroupUpdateType = groupUpdateType;
    }

    public List<MeetingMember> getMembers() {
        return Members;
    }

    public void setMembers(List<MeetingMember> members) {
        Members = members;
    }

    public boolean isCameraOn() {
        return CameraOn;
    }

    public void setCameraOn(boolean cameraOn) {
        CameraOn = cameraOn;
    }

    /**
     * Uses TextUtils.equals, so a null uid matches a member whose uid is also null.
     */
    public boolean isMemberParticipated(String uid) {
        if (Members != null) {
            for (MeetingMember member : Members) {
                if (TextUtils.equals(member.getUid(), uid)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs the same search as getSenderMeetingMember but returns an empty string instead of null
     * when no sender is found; a found sender's display name may itself still be null.
     */
    public String getSenderName() {
        if (Members != null) {
            for (MeetingMember member : Members) {
                if (member.isSender()) {
                    return member.getDisplayName();
                }
            }
        }
        return "";
    }

    public static class MeetingMember {

        String Uid;
        String DisplayName;
        boolean IsSender;

        public String getUid() {
            return Uid;
        }

        public void setUid(String uid) {
            Uid = uid;
        }

        public String getDisplayName() {
            return DisplayName;
        }

        public void setDisplayName(String displayName) {
            DisplayName = displayName;
        }

        public boolean isSender() {
            return IsSender;
        }

        public void setSender(boolean sender) {
            IsSender = sender;
        }
    }
}
