package com.zenrimex.cyvabex.group.meeting;

/**
 * Wraps the service so that running this task opens the invite screen for the invite the
 * service held when the task was made; a later invite may overwrite the service's fields first.
 */
final class MeetingInviteRunnable implements Runnable {
    private final MeetingInviteService service;
    private final String groupId;
    private final boolean cameraOn;
    private final String inviterName;
    private final String messageId;

    private MeetingInviteRunnable(MeetingInviteService service) {
        this.service = service;
        groupId = service.groupId;
        cameraOn = service.cameraOn;
        inviterName = service.inviterName;
        messageId = service.messageId;
    }

    public static Runnable create(MeetingInviteService service) {
        return new MeetingInviteRunnable(service);
    }

    @Override
    public final void run() {
        MeetingInviteActivity.start(service, groupId, cameraOn, inviterName, messageId);
    }
}
