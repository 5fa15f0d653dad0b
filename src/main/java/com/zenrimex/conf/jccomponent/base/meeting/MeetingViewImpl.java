package com.zenrimex.conf.jccomponent.base.meeting;

import android.content.DialogInterface;

import com.zenrimex.conf.jccomponent.base.BaseVideoFragment;

/**
 * Fragment-side meeting view. close and showConfirmDialog are final no-ops; the item
 * methods stay overridable but empty.
 */
public abstract class MeetingViewImpl extends BaseVideoFragment implements MeetingContract.MeetingView {


    @Override
    public final void close() {
    }

    @Override
    public void onItemsChanged() {    }

    @Override
    public void onItemInserted(int position) {    }

    @Override
    public void onItemRemoved(int position) {    }

    @Override
    public void onItemChanged(int position) {    }

    @Override
    public final void showConfirmDialog(int titleId, DialogInterface.OnClickListener confirmListener) {
    }
}
