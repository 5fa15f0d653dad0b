package com.zenrimex.conf.jccomponent.base.meeting;

import com.zenrimex.conf.jccomponent.base.BaseAppCompatActivity;

/**
 * Empty defaults for the meeting view. All but close are final, so subclasses can only
 * override close.
 */
public abstract class BaseMeetingActivity extends BaseAppCompatActivity implements
        MeetingContract.MeetingView {

    @Override
    public void close() {
    }

    @Override
    public final void onItemsChanged() {
    }

    @Override
    public final void onItemRemoved(int position) {
    }

    @Override
    public final void onItemInserted(int position) {
    }

    @Override
    public final void onItemChanged(int position) {
    }
}
