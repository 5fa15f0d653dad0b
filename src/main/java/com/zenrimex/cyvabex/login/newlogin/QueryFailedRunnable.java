/*
 * Posted on LoginManager.handler when Mtc_UeQueryAccount does not return ZOK. It unregisters the
 * callback added for that query and marks the name unavailable with errorCode 6, the same values
 * QueryAccountCallback sets on a failure notification. It refreshes the button and hint but leaves
 * loadingBar as it is.
 */
package com.zenrimex.cyvabex.login.newlogin;

import com.zenrimex.cyvabex.util.UsernameValidator;
import com.cyvabex.ui.MtcNotify;

final class QueryFailedRunnable implements Runnable {

    private final CyvaBexIdSignupFragment fragment;

    private final int cookie;

    private final MtcNotify.NotifyCallback callback;

    /**
     * The queried name, used for the hint instead of the current field text.
     */
    private final String cyvabexId;

    private QueryFailedRunnable(CyvaBexIdSignupFragment fragment, int cookie,
                                MtcNotify.NotifyCallback callback, String cyvabexId) {
        this.fragment = fragment;
        this.cookie = cookie;
        this.callback = callback;
        this.cyvabexId = cyvabexId;
    }

    public static Runnable create(CyvaBexIdSignupFragment fragment, int cookie,
                                  MtcNotify.NotifyCallback callback, String cyvabexId) {
        return new QueryFailedRunnable(fragment, cookie, callback, cyvabexId);
    }

    @Override
    public void run() {
        MtcNotify.removeCallback(cookie, callback);
        UsernameValidator.getInstance().errorCode = 6;
        fragment.accountAvailable = false;
        fragment.onInputChanged();
        fragment.updateAvailabilityHint(cyvabexId);
    }
}
