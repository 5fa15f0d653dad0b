package com.zenrimex.conf.jccomponent.multicall;

import android.view.Menu;

import com.zenrimex.conf.jccomponent.base.meeting.MeetingContract;

/**
 * Contracts between the multi-call activity and its presenter.
 */
public final class MultiCallContainer {

    /**
     * Adds nothing to LifecycleCallback.
     */
    interface MultiCallActivityPresenter extends MeetingContract.LifecycleCallback {
    }

    /**
     * Each show/hide pair toggles one element of the call screen.
     */
    public interface MultiCallActivityView extends MeetingContract.MeetingView {
        void setStartTime(long startMillis);

        void updateMenu(Menu menu, boolean show);

        void setHandsFree(boolean handsFree);

        void setMuteStates(boolean audioOn, boolean videoOn);

        void setControlsVisible(boolean show, boolean animate);

        void showDisplayName(String displayName);

        void setTitle2(String title);

        void hideInviteMenu();

        void showInviteMenu();

        void hideParticipants();

        void showParticipants();

        void hideCameraPreview();

        void showCameraPreview();

        void showRecordingState();

        void hideRecordingState();

        void hideFloatingWindow();

        void showFloatingWindow();

        void showLockState();
    }
}
