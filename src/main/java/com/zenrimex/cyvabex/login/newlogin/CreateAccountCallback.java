/*
 * Receives the outcome of one account-creation request from the sign-up fragment, which registers
 * it with MtcNotify and passes the returned cookie to Mtc_UeCreate. On success it saves
 * provisioning, records activation once, logs in and finishes the launch flow; on failure it shows
 * a dialog with the server reason. After any notification, whatever its name, it unregisters
 * itself under that cookie.
 */
package com.zenrimex.cyvabex.login.newlogin;

import com.zenrimex.cyvabex.call2.OneTimeStatistics;
import com.zenrimex.cyvabex.login.LaunchActivity;
import com.cyvabex.cloud.lemon.MtcProf;
import com.cyvabex.cloud.lemon.MtcUeDb;
import com.cyvabex.ui.DebugLog;
import com.cyvabex.ui.LoginManager;
import com.cyvabex.ui.MtcNotify;

import org.json.JSONException;
import org.json.JSONObject;

final class CreateAccountCallback implements MtcNotify.NotifyCallback {

    final CyvaBexIdSignupFragment fragment;

    CreateAccountCallback(CyvaBexIdSignupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onNotify(String name, int cookie, String info) {
        DebugLog.info("CyvaBexIdSignupFragment", "mtcUeCreate name:" + name + "cookie" + cookie + "info" + info);
        if ("MtcUeCreateOkNotification".equals(name)) {
            fragment.hideProgress();
            MtcProf.Mtc_ProfSaveProvision();
            OneTimeStatistics.recordOnce(fragment.getActivity(), "user_activate");
            LoginManager.login(1);
            LaunchActivity.finishWithUser(fragment.getActivity());
            LoginManager.savePhoneNotVerified(MtcUeDb.Mtc_UeDbGetUserName());
        } else if ("MtcUeCreateDidFailNotification".equals(name)) {
            try {
                JSONObject json = new JSONObject(info);
                // optInt yields 0 when the key is absent, so a failure without a reason shows code
                // 0.
                int reason = json.optInt("MtcUeReasonKey");
                fragment.showSignupFailure(reason);
            } catch (JSONException e) {
                e.printStackTrace();
                // -4 is the code shown for unparseable failure info; RemoveCallbackRunnable shows
                // the same code when the create call cannot be started.
                fragment.showSignupFailure(-4);
            }
        }
        MtcNotify.removeCallback(cookie, this);
    }
}
