package com.zenrimex.conf.jccomponent.base.meeting;

import com.zenrimex.conf.jccomponent.base.BaseAppCompatActivity;

/**
 * Empty defaults for the meeting view. All but showProgress are final, so subclasses can only
 * override showProgress.
 */
public abstract class BaseMeetingActivity extends BaseAppCompatActivity implements
        MeetingContract.MeetingView {

    @Override
    public void showProgress() {
    }

    @Override
    public final void dismissProgress() {
    }

    @Override
    public final void showError(int messageId) {
    }

    @Override
    public final void showMessage(int messageId) {
    }

    @Override
    public final void showToast(int messageId) {
    }
}
