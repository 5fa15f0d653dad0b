/*
 * Pairs the floating bubble's view, which shows connecting, waiting or a running timer, with a
 * lifecycle listener that also receives bubble taps.
 */
package com.zenrimex.conf.jccomponent.multicall;

import com.zenrimex.conf.jccomponent.base.meeting.MeetingContract;

public final class FloatCallContract {
    interface FloatCallView extends MeetingContract.MeetingView {
        void startTimer(long startMillis);

        void showConnecting();

        void showWaitingNote();
    }

    interface FloatCallClickListener extends MeetingContract.LifecycleCallback {

        void onFloatClicked();
    }
}
