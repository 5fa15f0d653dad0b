/*
 * Event carrying a group id; MeetingInviteActivity finishes when the id matches its own group.
 */
package com.zenrimex.cyvabex.group.meeting;

public final class MeetingEvents {
    public static final class MeetingEndedEvent {
        String groupId;

        public MeetingEndedEvent(String groupId) {
            this.groupId = groupId;
        }
    }
}
