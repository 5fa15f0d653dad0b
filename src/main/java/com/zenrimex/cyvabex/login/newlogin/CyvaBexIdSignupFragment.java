/*
 * Drives sign-up for a new CyvaBex ID. Edits to the ID field are debounced through SignupHandler:
 * 300 ms after the last change, it checks the name locally and, if it is valid, sends an
 * availability query whose QueryAccountCallback or QueryFailedRunnable sets accountAvailable and
 * the hint. onLogin checks the password, terms and ID, then calls Mtc_UeCreate with a
 * CreateAccountCallback; if that call fails to start, it posts RemoveCallbackRunnable. The sign-up
 * button needs both accountAvailable and the base fragment's hasInput.
 */
package com.zenrimex.cyvabex.login.newlogin;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.zenrimex.cyvabex.analytics.Analytics2;
import com.zenrimex.cyvabex.common.WeakHandler;
import com.zenrimex.cyvabex.login.LaunchActivity;
import com.zenrimex.cyvabex.util.Toasts;
import com.zenrimex.cyvabex.util.UsernameValidator;
import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcConstants;
import com.cyvabex.cloud.lemon.MtcUe;
import com.cyvabex.cloud.lemon.MtcUeDb;
import com.cyvabex.cloud.lemon.MtcUtil;
import com.cyvabex.ui.LoginManager;
import com.cyvabex.ui.MtcNotify;
import com.cyvabex.ui.ThemeManager;

public final class CyvaBexIdSignupFragment extends CyvaBexIdBaseFragment {

    /**
     * Delivers the delayed QUERY_ACCOUNT messages back to this fragment; onDestroy drops any still
     * pending.
     */
    private SignupHandler handler = new SignupHandler(this);

    /**
     * Package-private so the handler, QueryAccountCallback and QueryFailedRunnable can write it
     * before calling onInputChanged.
     */
    boolean accountAvailable;
    /**
     * Makes the first edit start the client, once per fragment instance.
     */
    private boolean firstInputPending = true;


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        nextButton.setText(getString(R.string.Sign_up));
        resultView.setVisibility(View.VISIBLE);
        passwordField.setHint(R.string.Set_digit_password);
        // The visible-password variation shows the sign-up password as plain text.
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        showPasswordButton.setSelected(false);
        termsLayout.setVisibility(View.VISIBLE);

        idField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (firstInputPending) {
                    // Called with an empty name before the client starts; its result is discarded.
                    LaunchActivity.isAccountValid("");
                    LoginManager.startClient();
                    firstInputPending = false;
                }

                // Each edit cancels the pending query, so only text left unchanged for 300 ms is
                // queried; e.g. typing abc quickly sends a single query for abc.
                handler.removeMessages(SignupHandler.QUERY_ACCOUNT);
                if (TextUtils.isEmpty(s)) {
                    // An empty field disables the button and clears the hint and spinner at once,
                    // with no query.
                    accountAvailable = false;
                    onInputChanged();
                    resultView.setText("");
                    loadingBar.setVisibility(View.GONE);
                } else {
                    handler.sendEmptyMessageDelayed(SignupHandler.QUERY_ACCOUNT, 300);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void onInputChanged() {
        nextButton.setEnabled(accountAvailable && hasInput);
    }


    @Override
    public void onDestroy() {
        // Pending debounce messages are removed so that no query starts after destruction.
        handler.removeMessages(SignupHandler.QUERY_ACCOUNT);
        super.onDestroy();
    }

    @Override
    protected void onLogin() {
        // Logged before validation, so rejected attempts are counted too.
        Analytics2.logEvent(getActivity(), "signup_click", new String[]{"type", "cyvabexId"});

        hideKeyboard(idField);
        hideKeyboard(passwordField);

        String id = getInputId();
        if (TextUtils.isEmpty(id)) {
            return;
        }
        String password = passwordField.getText().toString();
        // Same 4–16 character rule as login, with the sign-up wording in the toast.
        if (password.length() < 4 || password.length() > 16) {
            Toasts.showToast2(getActivity(), R.string.Please_set_digit_password);
            password = null;
        }
        if (password == null) {
            return;
        }
        if (!termsCheckBox.isChecked()) {
            new AlertDialog.Builder(getContext())
                    .setMessage(R.string.Please_read_and_accept_terms_privacy_policy)
                    .setPositiveButton(R.string.OK, null)
                    .show();
            return;
        }
        // isAccountValid runs last, after the local checks that show their own messages.
        if (!LaunchActivity.isAccountValid(id)) {
            return;
        }

        showProgress(R.string.Signing_up);
        // 保存密码并启动 Client
        MtcUeDb.Mtc_UeDbSetPassword(password);
        // The callback is registered before the create call, so its cookie can be passed into
        // Mtc_UeCreate and tie the result to this listener.
        LoginManager.startClient();
        // add listener
        CreateAccountCallback createAccountListener = new CreateAccountCallback(this);
        int cookie = MtcNotify.addCallback(createAccountListener);
        int err = MtcUe.Mtc_UeCreate(cookie, MtcUeDb.Mtc_UeDbGetUserName(),
                MtcUeDb.Mtc_UeDbGetPassword());
        if (err != MtcConstants.ZOK) {
            // When Mtc_UeCreate does not return ZOK, the runnable unregisters the callback and
            // shows the -4 failure, posted on LoginManager.handler rather than run inline.
            LoginManager.handler.post(RemoveCallbackRunnable.create(this, cookie, createAccountListener));
        }

        // Logged even when the create call failed to start.
        Analytics2.logEvent(getActivity(), "signupLogin", new String[]{"action", "signup", "type", "cyvabexId"});
    }

    /**
     * Colours the hint secondary when errorCode is 0 and rose red otherwise. The text comes from
     * UsernameValidator for the given id, which can be an earlier name than the field now holds.
     */
    void updateAvailabilityHint(String id) {
        boolean success = UsernameValidator.getInstance().errorCode == 0;
        resultView.setTextColor(success ? getResources().getColor(R.color.text_color_secondary):ThemeManager.getRoseRedPrimaryColor());
        resultView.setText(UsernameValidator.getInstance().getErrorMessage(id));
    }

    /**
     * Without a network, analytics gets -7;state;reason, e.g. state 4 and reason 57611 give
     * -7;4;57611, and the dialog asks to check the network. With a network, analytics gets the
     * stack's last error and the dialog shows the reason code.
     */
    void showSignupFailure(int reason) {
        hideProgress();
        if (!LoginManager.checkNetwork()) {
            Analytics2.logEvent(getActivity(), "signupLoginResult", new String[]{"action", "signup",
                    "type", "cyvabexId", "result", "fail", "error",
                    "-7;" + LoginManager.getState() + ";" + reason});
            showErrorDialog(getString(R.string.Please_check_the_network_and_try_again));
        } else {
            String error = MtcUtil.Mtc_GetLastError();
            Analytics2.logEvent(getActivity(), "signupLoginResult", new String[]{"action", "signup",
                    "type", "cyvabexId", "result", "fail", "error", error});
            String message = getString(R.string.Service_temporarily_unavailable) + " (code:"
                    + reason + ")";
            showErrorDialog(message);
        }
    }

    private void showErrorDialog(String message) {
        Dialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.Sign_up_failed)
                .setMessage(message)
                .setPositiveButton(R.string.OK, null)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Runs the debounced availability query; WeakHandler passes the host fragment into
     * handleMessage.
     */
    private static final class SignupHandler extends WeakHandler<CyvaBexIdSignupFragment> {
        
        static final int QUERY_ACCOUNT = 1;

        public SignupHandler(CyvaBexIdSignupFragment host) {
            super(host);
        }

        @Override
        public void handleMessage(Message msg, CyvaBexIdSignupFragment fragment) {
            if (msg.what == QUERY_ACCOUNT) {
                // Reads the field when the message runs, so the newest text is queried, not the
                // text at the edit that posted it.
                String userName = fragment.idField.getText().toString();
                // A locally invalid name never reaches the server; the hint shows the message the
                // validator gives for it.
                if (!UsernameValidator.getInstance().validate(userName)) {
                    fragment.loadingBar.setVisibility(View.GONE);
                    fragment.accountAvailable = false;
                    fragment.onInputChanged();
                    fragment.updateAvailabilityHint(userName);
                    return;
                }
                // The spinner stays visible until QueryAccountCallback hides it.
                fragment.resultView.setText("");
                fragment.loadingBar.setVisibility(View.VISIBLE);

                // add listener
                QueryAccountCallback queryAccountCallback = new QueryAccountCallback(fragment,
                        userName);
                int cookie = MtcNotify.addCallback(queryAccountCallback);
                // Passes type 3, the same value the login fragment gives
                // LoginManager.queryAccount.
                int err = MtcUe.Mtc_UeQueryAccount(cookie, 3, userName);
                if (err != MtcConstants.ZOK) {
                    LoginManager.handler.post(QueryFailedRunnable.create(fragment, cookie,
                            queryAccountCallback, userName));
                }
            }
        }
    }

}
