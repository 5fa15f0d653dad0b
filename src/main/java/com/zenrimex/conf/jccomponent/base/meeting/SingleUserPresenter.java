/*
 * Fixes flags to 1, so only the local user is tracked; every list hook is a final no-op and
 * isListFull is always false.
 */
package com.zenrimex.conf.jccomponent.base.meeting;

import com.zenrimex.conf.jccomponent.model.VideoItem;

public abstract class SingleUserPresenter extends ParticipantPresenter<VideoItem> {
    public SingleUserPresenter(MeetingContract.MeetingView view) {
        super(view, 1);
    }

    @Override
    public final VideoItem createItem(String userId) {
        // Each call to createItem in ParticipantPresenter sits behind a check of bit 2, which
        // flags 1 leaves clear, so this null is not reached there.
        return null;
    }

    @Override
    public final void refreshView() {
    }

    @Override
    public final void onItemAdded(String userId) {
    }

    @Override
    public final void onItemRemoving(String userId) {
    }

    @Override
    public final void onItemRemoved(int position) {
    }

    @Override
    public final void onItemInserted(int position) {
    }

    @Override
    protected void onDataSetChanged() {
    }

    @Override
    public final void onItemChanged(int position) {
    }

    @Override
    public final boolean isListFull() {
        return false;
    }
}
