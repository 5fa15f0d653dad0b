/*
 * Holds an activity, an int type and a notify callback so that a later run() passes all three
 * unchanged to VerifyPhoneActivity.cancelPhoneVerify, letting that call be posted or queued as a
 * Runnable.
 */
package com.zenrimex.cyvabex.login.newlogin;

import com.cyvabex.ui.MtcNotify;

final class PhoneVerifyCancelRunnable implements Runnable {

    private final VerifyPhoneActivity activity;
    private final int type;
    private final MtcNotify.NotifyCallback notice;

    private PhoneVerifyCancelRunnable(VerifyPhoneActivity activity, int type, MtcNotify.NotifyCallback notice) {
        this.activity = activity;
        this.type = type;
        this.notice = notice;
    }

    /**
     * The constructor is private, so code outside this class builds instances only through this
     * factory; the returned Runnable keeps all three arguments until it is discarded.
     */
    public static Runnable create(VerifyPhoneActivity activity, int type,
                    MtcNotify.NotifyCallback notice) {
        return new PhoneVerifyCancelRunnable(activity, type, notice);
    }

    @Override
    public void run() {
        VerifyPhoneActivity.cancelPhoneVerify(activity, type, notice);
    }

}
