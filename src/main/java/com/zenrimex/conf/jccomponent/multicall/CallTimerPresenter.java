/*
 * Drives the floating call bubble's text and timer from call events. It seeds its start times from
 * the manager, so a timer that began earlier keeps its base. It shows a waiting note while no one
 * else has joined and starts the chronometer once someone has. Several lifecycle events close the
 * bubble through the manager, and a tap tries to resume the full call screen.
 */
package com.zenrimex.conf.jccomponent.multicall;

import android.os.SystemClock;

import com.zenrimex.conf.jccomponent.ComponentHub;
import com.zenrimex.conf.jccomponent.base.meeting.SingleUserPresenter;

final class CallTimerPresenter extends SingleUserPresenter implements FloatCallContract.FloatCallClickListener {

    private MultiCallManager multiCallManager;
    private long startTime;
    private long startWallTime;

    private FloatCallContract.FloatCallView mFloatCallView;

    CallTimerPresenter(FloatCallContract.FloatCallView view, MultiCallManager multiCallManager) {
        super(view);
        this.multiCallManager = multiCallManager;
        // A zero start means the timer has not begun yet; startTimer sets it once.
        startTime = multiCallManager.getStartElapsed();
        startWallTime = multiCallManager.getStartWall();

        mFloatCallView = view;
        // accept stores this presenter on the bubble, which later calls onFloatClicked on a tap
        // and stop when it is hidden.
        mFloatCallView.accept(this);

    }

    @Override
    public void start() {
        super.start();

        // The summary state comes from the shared conference client. Only states 2, 3 and 0 are
        // handled here; any other value leaves the bubble as it is.
        int state = ComponentHub.SingletonHolder.getInstance().confManager.getSummary().state;

        switch (state) {

            case 2:
                mFloatCallView.showConnecting();
                break;

            case 3:
            case 0:
                multiCallManager.hideFloatWindow();
                break;

        }
    }

    @Override
    protected void onConnected() {
        // With at most one user and no earlier start, the bubble shows the waiting note instead of
        // a timer. A resumed call whose startTime is already set skips the note and restarts the
        // chronometer from the stored base.
        if (ComponentHub.SingletonHolder.getInstance().confManager.getUsers().size() <= 1 && startTime == 0) {
            mFloatCallView.showWaitingNote();
        } else {
            startTimer();
        }
    }

    @Override
    protected void onCallError(int errorCode) {
        // Any error or leave closes the bubble.
        multiCallManager.hideFloatWindow();
    }

    @Override
    protected void onLeft(int reason) {
        multiCallManager.hideFloatWindow();
    }

    @Override
    public void onFloatClicked() {
        // The bubble is removed only if resumeCall found a current call and relaunched the call
        // screen.
        if (multiCallManager.resumeCall()) {
            multiCallManager.hideFloatWindow();
        }
    }

    @Override
    protected void onParticipantJoined(String participantId) {
        startTimer();
    }

    /**
     * Sets the start only on the first call, then writes both timestamps back to the manager. A
     * later bubble and presenter therefore start their timer from the same base, and repeat calls
     * just restart the chronometer with the stored value.
     */
    private void startTimer() {
        if (startTime == 0) {
            startTime = SystemClock.elapsedRealtime();
            startWallTime = System.currentTimeMillis();
        }
        multiCallManager.setTimestamps(startTime, startWallTime);
        mFloatCallView.startTimer(startTime);
    }
}
