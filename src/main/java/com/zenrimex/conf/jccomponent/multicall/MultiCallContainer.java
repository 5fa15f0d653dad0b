/*
 * Groups the contract types for the full-screen call activity. The presenter type adds nothing to
 * the shared lifecycle callback, while the view type extends the shared meeting view with
 * call-screen operations.
 */
package com.zenrimex.conf.jccomponent.multicall;

import android.view.Menu;

import com.zenrimex.conf.jccomponent.base.meeting.MeetingContract;

public final class MultiCallContainer {

    interface MultiCallActivityPresenter extends MeetingContract.LifecycleCallback {
    }

    /**
     * Updates the call screen: buttons, timer, title, menu, member toasts and call notification.
     */
    public interface MultiCallActivityView extends MeetingContract.MeetingView {
        void setStartTime(long startMillis);

        void updateMenu(Menu menu, boolean videoOn);

        void setVideoOn(boolean videoOn);

        void setMuteStates(boolean enabled, boolean muted);

        void setSpeakerStates(boolean enabled, boolean speakerOn);

        void showMemberJoined(String userId);

        void showMemberLeft(String userId);

        void clearTimerText();

        void clearTitle();

        void showWaiting();

        void showCallEnded();

        void refreshMenu();

        void stopTimer();

        void disableEndButton();

        void showCallNotification();

        void disableCameraSwitch();

        void disableCameraButton();

        void cancelCallNotification();
    }
}
