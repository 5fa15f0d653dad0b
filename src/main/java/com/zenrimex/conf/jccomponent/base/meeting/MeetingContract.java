package com.zenrimex.conf.jccomponent.base.meeting;

import android.content.DialogInterface;

import com.zenrimex.conf.jccomponent.base.Callback;

/**
 * Holds the view and presenter contracts for a meeting screen; it has nested interfaces only.
 */
public final class MeetingContract {

    /**
     * Implemented by activities and fragments. The callback type parameter is the presenter
     * lifecycle contract.
     */
    public interface MeetingView extends Callback {

        /**
         * Show progress
         */
        void showProgress();

        /**
         * Dismiss progress
         */
        void dismissProgress();

        /**
         * Show toast
         *
         * @param messageId message string id
         */
        void showToast(int messageId);


        /**
         * Show dialog
         * @param listener of dialog
         */
        void showDialog(DialogInterface.OnClickListener listener);

        /**
         * Show message
         *
         * @param messageId message string id
         */
        void showMessage(int messageId);

        /**
         * Show error
         *
         * @param messageId message string id
         */
        void showError(int messageId);

        /**
         * Show confirm dialog
         *
         * @param titleId          title string id
         * @param confirmListener  confirm listener
         */
        void showConfirmDialog(int titleId, DialogInterface.OnClickListener confirmListener);
    }

    /**
     * In ParticipantPresenter, start registers for conference events and stop unregisters, so
     * calls should come in pairs.
     */
    public interface LifecycleCallback {

        /**
         * Start the presenter
         */
        void start();

        /**
         * Stop the presenter
         */
        void stop();
    }
}
