package com.zenrimex.cyvabex.group.meeting;

/**
 * Wraps the service so that running this task opens the invite screen for the invite the
 * service holds.
 */
final class MeetingInviteRunnable implements Runnable {
    private final MeetingInviteService service;

    private MeetingInviteRunnable(MeetingInviteService service) {
        this.service = service;
    }

    public static Runnable create(MeetingInviteService service) {
        return new MeetingInviteRunnable(service);
    }

    @Override
    public final void run() {
        MeetingInviteActivity.start(service, service.groupId, service.cameraOn, service.inviterName, service.messageId);
    }
}
