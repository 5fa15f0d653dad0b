/*
 * Applies the result of one availability query. It turns the notification into
 * UsernameValidator.errorCode and the fragment's accountAvailable, refreshes the spinner, button
 * and hint if the fragment is still added, and then unregisters itself under the cookie.
 */
package com.zenrimex.cyvabex.login.newlogin;

import android.view.View;

import com.zenrimex.cyvabex.util.UsernameValidator;
import com.cyvabex.ui.DebugLog;
import com.cyvabex.ui.MtcNotify;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result of one availability query. cyvabexId is the name that was queried, which may differ from
 * the current field text.
 */
final class QueryAccountCallback implements MtcNotify.NotifyCallback {

    final CyvaBexIdSignupFragment fragment;

    final String cyvabexId;

    QueryAccountCallback(CyvaBexIdSignupFragment fragment, String cyvabexId) {
        this.fragment = fragment;
        this.cyvabexId = cyvabexId;
    }

    @Override
    public void onNotify(String name, int cookie, String info) {
        DebugLog.info("CyvaBexIdSignupFragment", "queryCyvabexId name:" + name + "cookie" + cookie + "info" + info);
        if ("MtcUeQueryAccountOkNotification".equals(name)) {
            try {
                JSONObject json = new JSONObject(info);
                // Reason 1 marks the name free (errorCode 0) and reason 0 marks it taken
                // (errorCode 1). optInt gives 0 for a missing key, so such a reply counts as
                // taken, and any other reason leaves both values as they were.
                int reason = json.optInt("MtcUeReasonKey");
                if (reason == 1) {
                    UsernameValidator.getInstance().errorCode = 0;
                    fragment.accountAvailable = true;
                } else if (reason == 0) {
                    UsernameValidator.getInstance().errorCode = 1;
                    fragment.accountAvailable = false;
                }
            } catch (JSONException e) {
                // Unparseable info is recorded as errorCode -1 and not available.
                UsernameValidator.getInstance().errorCode = -1;
                fragment.accountAvailable = false;
                e.printStackTrace();
            }
        } else if ("MtcUeQueryAccountDidFailNotification".equals(name)) {
            // Code 6 is the same one QueryFailedRunnable sets when the query cannot be started.
            UsernameValidator.getInstance().errorCode = 6;
            fragment.accountAvailable = false;
        }
        // When the fragment is no longer added, the UI refresh is skipped, but the fields above
        // are still written.
        if (fragment.isAdded()) {
            fragment.loadingBar.setVisibility(View.GONE);
            fragment.onInputChanged();
            // Uses the queried name, so the hint describes the name this reply belongs to.
            fragment.updateAvailabilityHint(cyvabexId);
        }
        MtcNotify.removeCallback(cookie, this);
    }
}
