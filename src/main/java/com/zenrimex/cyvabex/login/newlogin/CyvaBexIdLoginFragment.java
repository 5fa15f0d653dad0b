/*
 * Drives login with an existing CyvaBex ID. onLogin checks the input, stores the password,
 * registers this fragment as a LoginManager listener and starts an account query. onStateChanged
 * then reacts to the reported states: an unregistered ID offers sign-up, a query result starts the
 * real login, retryable errors retry, other errors show a failure dialog, and success saves the ID
 * and password and finishes the launch activity. The listener is removed only in onDestroy.
 */
package com.zenrimex.cyvabex.login.newlogin;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.analytics.Analytics2;
import com.zenrimex.cyvabex.call2.LoginInfo;
import com.zenrimex.cyvabex.call2.OneTimeStatistics;
import com.zenrimex.cyvabex.login.LaunchActivity;
import com.zenrimex.cyvabex.util.Toasts;
import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcConstants;
import com.cyvabex.cloud.lemon.MtcProf;
import com.cyvabex.cloud.lemon.MtcUeDb;
import com.cyvabex.cloud.lemon.MtcUtil;
import com.cyvabex.ui.DiagnosticsUploader;
import com.cyvabex.ui.LoginManager;

/**
 * Login screen for an existing CyvaBex ID. It reuses the base fragment's fields and listens to
 * LoginManager only once a login request has been sent.
 */
public final class CyvaBexIdLoginFragment extends CyvaBexIdBaseFragment implements LoginManager.StateListener {

    // CyvaBex ID 输入框是否有内容
    private boolean hasIdText;

    /**
     * Adapts the shared base layout for login by hiding the availability result and the terms. It
     * pre-fills both fields once after a completed registration.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        nextButton.setText(getString(R.string.Log_in));
        resultView.setVisibility(View.GONE);
        passwordField.setHint(R.string.Your_password);
        termsLayout.setVisibility(View.GONE);

        // Keeps hasIdText in step with the ID field, so onInputChanged can set the button state
        // without reading the field.
        idField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 更新登录按钮状态
                hasIdText = !TextUtils.isEmpty(s);
                onInputChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // 判断是否是新注册账号
        if (LoginInfo.getInstance().registered) {
            // The flag is cleared before it is used, so the pre-fill runs only on the first view
            // creation after a registration.
            LoginInfo.getInstance().registered = false;
            LoginInfo loginInfo = LoginInfo.getInstance();
            String accountName;
            if (!TextUtils.isEmpty(loginInfo.accountName)) {
                accountName = loginInfo.accountName;
            } else {
                // When no name is cached in LoginInfo, it is reloaded from the login_directory
                // preferences, where case 16 stores it after a login; if nothing was saved, it is
                // an empty string.
                loginInfo.accountName = getActivity().getSharedPreferences("login_directory", 0)
                        .getString("key_cyvabex_id", "");
                accountName = loginInfo.accountName;
            }
            idField.setText(accountName);
            passwordField.setText(LoginInfo.getInstance().getPassword(getActivity()));
        }

        // Computed once after setup, so the button state is right even when the pre-fill block did
        // not run.
        hasIdText = !TextUtils.isEmpty(idField.getText().toString());
        onInputChanged();
    }

    @Override
    public void onDestroy() {
        // onLogin adds this listener, and nothing else here removes it. Removing it now stops
        // LoginManager from calling a destroyed fragment.
        LoginManager.removeListener(this);
        super.onDestroy();
    }

    @Override
    protected void onInputChanged() {
        // hasInput comes from the base fragment. With an empty ID the button stays disabled,
        // whatever the password field holds.
        nextButton.setEnabled(hasIdText && hasInput);
    }

    @Override
    public void onStateChanged(int state, int reason) {
        // Reacts only to states 3, 14, 4, 15, 19 and 16; any other state is ignored.
        switch (state) {
            case 3:
                // Reason 1 gets the sign-up offer. Any other reason for state 3 falls through to
                // login(1), so a query result leads on to the actual login.
                if (reason == 1) {
                    // 该 CyvaBex ID 尚未注册，提示去注册
                    hideProgress();
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(getString(R.string.The_cyvabex_id_did_not_sign_up));
                    builder.setMessage(getInputId() + " "
                            + getString(R.string.The_phone_number_did_not_sign_up_description));
                    builder.setPositiveButton(getString(R.string.Sign_up), SignupClickListener.create(this));
                    builder.setNegativeButton(R.string.Cancel, CancelClickListener.create(this));
                    builder.setOnCancelListener(CancelDismissListener.create(this));
                    Dialog signupDialog = builder.create();
                    // Touches outside are ignored, so the dialog closes only through Sign up,
                    // Cancel or back, and each of these has its own listener.
                    signupDialog.setCanceledOnTouchOutside(false);
                    signupDialog.show();
                    break;
                }
                LoginManager.login(1);
                break;
            case 14:
                // Only shows the progress dialog again; nothing is sent or registered.
                showProgress(R.string.Logging_in);
                break;
            case 4:
            case 15:
            case 19:
                // 可重试的错误且网络可用时重新登录，重试成功发起则不提示失败
                if ((reason == -1002 || reason == 6 || reason == 57611)
                        && LoginManager.checkNetwork()
                        && LoginManager.retryLogin() != MtcConstants.ZFAILED) {
                    // Once a retry has started, no failure is shown; the progress stays up and the
                    // next state change decides the outcome.
                    break;
                }
                // 57603 is logged as wrongPassword. Every other reason is logged as fail with its
                // number, including a retryable reason whose retry could not start.
                if (reason == 57603) {
                    Analytics2.logEvent(getActivity(), "signupLoginResult", new String[]{"action", "login",
                            "type", "cyvabexId", "result", "wrongPassword"});
                } else {
                    Analytics2.logEvent(getActivity(), "signupLoginResult", new String[]{"action", "login",
                            "type", "cyvabexId", "result", "fail", "error", String.valueOf(reason)});
                }
                hideProgress();
                // The network message is the default and is kept when there is no network;
                // otherwise the switch may replace it by reason.
                String message = getString(R.string.Please_check_the_network_and_try_again);
                if (LoginManager.checkNetwork()) {
                    switch (reason) {
                        case -1002:
                        case 57606:
                        case 57611:
                            // The last stack error and the current state are appended to the
                            // reason for the diagnostics label; e.g. reason 57606, error text E
                            // and state 4 give login_fail:57606E4.
                            String error = MtcUtil.Mtc_GetLastError() + LoginManager.getState();
                            DiagnosticsUploader.scheduleArchiveCommit(0, false,
                                    "login_fail:" + reason + error, "login_fail");
                            // If LoginManager's current state is already 16, the network message
                            // is kept instead of the service-unavailable text with its code.
                            if (LoginManager.getState() != 16) {
                                message = getString(R.string.Service_temporarily_unavailable)
                                        + " (code:" + reason + ")";
                            }
                            break;
                        case 57603:
                            message = getString(R.string.Cyvabex_id_or_password_error_description);
                            break;
                        // Reasons 2, 3 and 4 map to verification-code messages rather than to
                        // password ones.
                        case 4:
                        case 3:
                            message = getString(R.string.Verification_code_expired_description);
                            break;
                        case 2:
                            message = getString(R.string.Incorrect_verification_code);
                            break;
                        // Any unlisted reason, e.g. 6 after a retry that could not start, shows
                        // Service temporarily unavailable (code:6) unless the current state is 16.
                        default:
                            if (LoginManager.getState() != 16) {
                                message = getString(R.string.Service_temporarily_unavailable)
                                        + " (code:" + reason + ")";
                            }
                            break;
                    }
                }
                Dialog dialog = new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.Log_in_failed)
                        .setMessage(message)
                        .setPositiveButton(R.string.OK, null)
                        .create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                break;
            // The entered ID goes into LoginInfo and into login_directory, which the pre-fill in
            // onViewCreated reads back. The password is saved through LoginInfo before the launch
            // activity finishes.
            case 16:
                LoginInfo loginInfo = LoginInfo.getInstance();
                String accountName = loginInfo.accountName = getInputId();
                getActivity().getSharedPreferences("login_directory", 0).edit()
                        .putString("key_cyvabex_id", accountName).apply();
                LoginInfo.getInstance().setPassword(getActivity(), getPassword());
                MtcProf.Mtc_ProfSaveProvision();
                OneTimeStatistics.recordOnce(getActivity(), "user_activate");
                hideProgress();
                LaunchActivity.finishWithUser(getActivity());
                JApplication.instance.onLoginSuccess();
                break;
        }
    }

    /**
     * This screen does not react to network changes.
     */
    @Override
    public void onNetworkChanged(int networkType) {

    }

    /**
     * Stops silently on an empty ID, or if LaunchActivity.isAccountValid rejects the ID. Stops with a
     * toast on a password outside 4–16 characters.
     */
    @Override
    protected void onLogin() {
        // Logged before any check, so every click is counted, even when the input is then
        // rejected.
        Analytics2.logEvent(getActivity(), "login_click", new String[]{"type", "cyvabexId"});

        hideKeyboard(idField);
        hideKeyboard(passwordField);

        String id = getInputId();
        if (TextUtils.isEmpty(id)) {
            return;
        }
        String password = getPassword();
        // getPassword shows its toast before isAccountValid runs, so a bad password is reported
        // even when the ID is also invalid.
        if (password == null || !LaunchActivity.isAccountValid(id)) {
            return;
        }

        showProgress(R.string.Logging_in);

        // The listener is added only here, so this fragment receives no login states until a login
        // attempt starts.
        LoginManager.addListener(this);
        // 保存密码
        MtcUeDb.Mtc_UeDbSetPassword(password);
        // 登录
        LoginManager.queryAccount(3,
                MtcUeDb.Mtc_UeDbGetUserName());
        Analytics2.logEvent(getActivity(), "signupLogin", new String[]{"action", "login",
                "type", "cyvabexId"});
    }

    /**
     * Returns the field text when it is 4 to 16 characters long; e.g. 4 or 16 pass, while 3 or 17
     * give null. The toast is shown here, so callers can simply return on null.
     */
    private String getPassword() {
        String password = passwordField.getText().toString();
        if (password.length() < 4 || password.length() > 16) {
            Toasts.showToast2(getActivity(), R.string.Please_enter_digit_password);
            password = null;
        }
        return password;
    }
}
