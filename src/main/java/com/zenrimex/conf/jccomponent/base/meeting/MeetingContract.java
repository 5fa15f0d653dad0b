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
         * Close the view
         */
        void close();

        /**
         * Items rebuilt
         */
        void onItemsChanged();

        /**
         * Item changed
         *
         * @param position item position
         */
        void onItemChanged(int position);


        /**
         * Show dialog
         * @param listener of dialog
         */
        void showDialog(DialogInterface.OnClickListener listener);

        /**
         * Item inserted
         *
         * @param position item position
         */
        void onItemInserted(int position);

        /**
         * Item removed
         *
         * @param position item position
         */
        void onItemRemoved(int position);

        /**
         * Show confirm dialog
         *
         * @param messageId        message string id
         * @param confirmListener  confirm listener
         */
        void showConfirmDialog(int messageId, DialogInterface.OnClickListener confirmListener);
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
