/*
 * Posted by the sign-up fragment when Mtc_UeCreate does not return ZOK. It unregisters the create
 * callback added for that request and shows the sign-up failure with code -4, the code
 * CreateAccountCallback also uses for unparseable failure info.
 */
package com.zenrimex.cyvabex.login.newlogin;

import com.cyvabex.ui.MtcNotify;

final class RemoveCallbackRunnable implements Runnable {

    private final CyvaBexIdSignupFragment fragment;

    private final int cookie;

    private final MtcNotify.NotifyCallback callback;

    private RemoveCallbackRunnable(CyvaBexIdSignupFragment fragment, int cookie,
                                   MtcNotify.NotifyCallback callback) {
        this.fragment = fragment;
        this.cookie = cookie;
        this.callback = callback;
    }

    public static Runnable create(CyvaBexIdSignupFragment fragment, int cookie,
                                  MtcNotify.NotifyCallback callback) {
        return new RemoveCallbackRunnable(fragment, cookie, callback);
    }

    @Override
    public void run() {
        MtcNotify.removeCallback(cookie, callback);
        fragment.showSignupFailure(-4);
    }

}
