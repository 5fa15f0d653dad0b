package com.zenrimex.conf.jccomponent.base.meeting;

import com.zenrimex.conf.jccomponent.model.VideoItem;

/**
 * Flags 2: tracks the participant list only. Connection, error and leave hooks are final no-ops,
 * and participant handlers are sealed to the base behaviour.
 */
public abstract class ListPresenter<T extends VideoItem> extends ParticipantPresenter<T> {

    public ListPresenter(MeetingContract.MeetingView view) {
        super(view, 2);
    }

    @Override
    protected final void onConnected() {

    }

    @Override
    protected final void onCallError(int errorCode) {

    }

    @Override
    protected final void onLeft(int reason) {

    }

    @Override
    protected final void onParticipantJoined(String userId) {
        super.onParticipantJoined(userId);
    }

    @Override
    protected final void onParticipantLeft(String userId) {
        super.onParticipantLeft(userId);
    }

    @Override
    protected final void onParticipantUpdated(String userId) {
        super.onParticipantUpdated(userId);
    }


}
