package com.zenrimex.conf.jccomponent.base.meeting;

import android.content.DialogInterface;

import com.zenrimex.conf.jccomponent.base.BaseVideoFragment;

/**
 * Fragment-side meeting view. showProgress and showConfirmDialog are final no-ops; the message
 * methods stay overridable but empty.
 */
public abstract class MeetingViewImpl extends BaseVideoFragment implements MeetingContract.MeetingView {


    @Override
    public final void showProgress() {
    }

    @Override
    public void dismissProgress() {    }

    @Override
    public void showMessage(int messageId) {    }

    @Override
    public void showError(int messageId) {    }

    @Override
    public void showToast(int messageId) {    }

    @Override
    public final void showConfirmDialog(int titleId, DialogInterface.OnClickListener confirmListener) {
    }
}
