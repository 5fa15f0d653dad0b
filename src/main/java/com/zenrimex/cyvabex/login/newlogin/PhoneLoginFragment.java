/*
 * Runs the phone-number login screen on top of BaseLoginFragment: button handlers validate input,
 * register this fragment with LoginManager and query the account, and onStateChanged reacts to
 * each LoginManager state. The query result in state 3 splits two flows by forgotPasswordFlow:
 * password login calls LoginManager.login, while the forgot-password flow verifies the number
 * through Account Kit or through an SMS code entered in VerifyActivity. The loggingIn flag decides
 * whether state 6 fetches the password or opens VerifyActivity. Both activities report back
 * through onActivityResult, and state 16 stores the credentials in LoginInfo and finishes the
 * launch activity.
 */
package com.zenrimex.cyvabex.login.newlogin;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;

import com.facebook.accountkit.Account;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitCallback;
import com.facebook.accountkit.AccountKitError;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.PhoneNumber;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.accountkit.ui.AccountKitConfiguration;
import com.facebook.accountkit.ui.LoginType;
import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.analytics.Analytics2;
import com.zenrimex.cyvabex.call2.LoginInfo;
import com.zenrimex.cyvabex.call2.OneTimeStatistics;
import com.zenrimex.cyvabex.login.LaunchActivity;
import com.zenrimex.cyvabex.login.VerifyActivity;
import com.zenrimex.cyvabex.settings.AdvancedSettingsActivity;
import com.zenrimex.cyvabex.util.Toasts;
import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcCli;
import com.cyvabex.cloud.lemon.MtcConstants;
import com.cyvabex.cloud.lemon.MtcProf;
import com.cyvabex.cloud.lemon.MtcProfDb;
import com.cyvabex.cloud.lemon.MtcUeDb;
import com.cyvabex.cloud.lemon.MtcUtil;
import com.cyvabex.ui.DiagnosticsUploader;
import com.cyvabex.ui.LoginManager;
import com.cyvabex.ui.ThemeManager;

public final class PhoneLoginFragment extends BaseLoginFragment implements LoginManager.StateListener {

    /**
     * Request code for the Account Kit activity. VerifyActivity is started with 4, and
     * onActivityResult tells the two results apart by these values.
     */
    private static final int REQUEST_ACCOUNT_KIT = 10;

    /**
     * Chooses the branch taken when the account query succeeds in state 3: false continues a
     * password login, and true starts phone verification. onLogin clears it and onLoginHelp sets
     * it before each query.
     */
    private boolean forgotPasswordFlow = false;

    /**
     * When set, state 6 fetches the password with the client auth code instead of opening
     * VerifyActivity.
     * Account Kit success sets it; the SMS path clears it.
     */
    boolean loggingIn = false;
    /**
     * Digits sent in the last SMS code request. When a later request uses different digits,
     * LoginManager's auth code counts are reset first.
     */
    String lastPhone;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nextButton.setText(getString(R.string.Log_in));
        loginHelpView.setText(getString(R.string.Forgot_password));
        passwordEdit.setHint(R.string.Your_password);
        // The registered flag is consumed once: it is cleared before the fields are prefilled from
        // LoginInfo, so later views start empty.
        if (LoginInfo.getInstance().registered) {
            LoginInfo.getInstance().registered = false;
            phoneEdit.setText(LoginInfo.getInstance().getNumber(getActivity()));
            passwordEdit.setText(LoginInfo.getInstance().getPassword(getActivity()));
            countryCodeEdit.setText(LoginInfo.getInstance().getCountryCode(getActivity()));
        }
    }

    @Override
    public void onDestroy() {
        // Stops LoginManager from calling onStateChanged on this fragment after it is destroyed;
        // the success and Sign-up paths remove it earlier.
        LoginManager.removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 4 is VerifyActivity, started from state 6. Only a cancelled result is
        // handled here.
        if (requestCode == 4) {
            if (resultCode == Activity.RESULT_CANCELED) {
                // Posting to the decor view defers Mtc_CliStop until after this callback has
                // returned on the UI thread.
                getActivity().getWindow().getDecorView().post(new Runnable() {
                    @Override
                    public void run() {
                        MtcCli.Mtc_CliStop();
                    }
                });
                Analytics2.logEvent(getContext(), "signupLoginResult",
                        "action", "login", "type", "cyvabexIdPhone", "result", "cancel");
            }
        } else if (requestCode == REQUEST_ACCOUNT_KIT) {
            AccountKitLoginResult loginResult = AccountKit.loginResultWithIntent(data);
            // Only a result without an error is acted on. A cancelled result is logged, and a
            // completed one with an access token loads the account's phone number.
            if (loginResult != null && loginResult.getError() == null) {
                if (loginResult.wasCancelled()) {
                    Analytics2.logEvent(getActivity(), "loginAccountKitResult", "result", "cancel");
                    Analytics2.logEvent(getActivity(), "signupLoginResult", "action", "login", "type", "cyvabexIdPhone", "result", "cancel");
                } else if (loginResult.getAccessToken() != null) {
                    AccountKit.getCurrentAccount(new AccountKitCallback<Account>() {
                        @Override
                        public void onSuccess(Account currentAccount) {
                            PhoneNumber account = currentAccount.getPhoneNumber();
                            String userName = MtcUeDb.Mtc_UeDbGetUserName();
                            // The number Account Kit verified must equal the user name held in
                            // MtcUeDb. On a match, loggingIn is set so that the state 6 produced
                            // by the client auth code request fetches the password instead of
                            // opening VerifyActivity.
                            if (TextUtils.equals(account.toString(), userName)) {
                                Analytics2.logEvent(getActivity(), "loginAccountKitResult", "result", "ok");
                                loggingIn = true;
                                showProgress(R.string.Logging_in);
                                LoginManager.requestClientAuthCode(0, userName);
                            } else {
                                Analytics2.logEvent(getActivity(), "loginAccountKitResult", "result", "changed");
                                Analytics2.logEvent(getActivity(), "signupLoginResult", "action", "login", "type", "cyvabexIdPhone", "result", "changed");
                                Toasts.showToast(getActivity(), R.string.Phone_number_is_invalid);
                            }
                        }

                        @Override
                        public void onError(AccountKitError e) {
                            Analytics2.logEvent(getActivity(), "loginAccountKitResult", "result", "fail", "error", e.toString());
                            Analytics2.logEvent(getActivity(), "signupLoginResult", "action", "login", "type", "cyvabexIdPhone", "result", "fail", "error", e.toString());
                        }
                    });
                }
            }
        }
    }

    @Override
    protected void onLogin() {
        Analytics2.logEvent(getActivity(), "login_click", "type", "cyvabexIdPhone");
        hideKeyboard(phoneEdit);
        hideKeyboard(passwordEdit);
        // The checks run in the order phone, password, account. Any failure returns before
        // progress is shown or a listener is added.
        String phone = validatePhoneNumber();
        if (phone == null) {
            return;
        }
        String password = getPassword();
        if (password == null) {
            return;
        }
        if (!LaunchActivity.isAccountValid(phone)) {
            return;
        }
        showProgress(R.string.Logging_in);
        // The listener is added before the query so that the state 3 result reaches
        // onStateChanged.
        LoginManager.addListener(this);
        JApplication.setCountryCode(countryCodeEdit == null ? "" : countryCodeEdit.getText().toString());
        // The typed password is stored before the query because state 3 then calls
        // LoginManager.login without passing it.
        MtcUeDb.Mtc_UeDbSetPassword(password);
        forgotPasswordFlow = false;
        // The query uses the user name held in MtcUeDb, not the local phone string.
        LoginManager.queryAccount(3, MtcUeDb.Mtc_UeDbGetUserName());
        Analytics2.logEvent(getActivity(), "signupLogin", "action", "login", "type", "cyvabexIdPhone");
    }

    @Override
    protected void onLoginHelp() {
        Analytics2.logEvent(getActivity(), "loginForgotPasswordClick", "type", "cyvabexIdPhone");
        hideKeyboard(phoneEdit);
        hideKeyboard(passwordEdit);
        String phone = validatePhoneNumber();
        if (phone == null) {
            return;
        }
        // A throttled auth code request shows the too-frequent dialog before the account check. An
        // invalid account leads to nothing further here: no progress, listener or query.
        if (!LoginManager.canRequestAuthCode()) {
            showTooFrequentDialog();
        } else if (LaunchActivity.isAccountValid(phone)) {
            showProgress(R.string.Wait_for_a_moment_please);
            LoginManager.addListener(this);
            JApplication.setCountryCode(countryCodeEdit == null ? "" : countryCodeEdit.getText().toString());
            // The stored password is cleared and forgotPasswordFlow is set, so a successful query
            // starts phone verification instead of a password login.
            MtcUeDb.Mtc_UeDbSetPassword("");
            forgotPasswordFlow = true;
            LoginManager.queryAccount(3, MtcUeDb.Mtc_UeDbGetUserName());
            Analytics2.logEvent(getActivity(), "signupLogin", "action", "login", "type", "cyvabexIdPhone");
        }
    }

    private String getPassword() {
        String password = passwordEdit.getText().toString();
        // Accepts 4 to 16 characters inclusive. A 3-character entry is rejected with a toast and
        // null, while a 16-character entry is returned unchanged. Only the length is checked.
        if (password.length() < 4 || password.length() > 16) {
            Toasts.showToast(getActivity(), R.string.Please_enter_digit_password);
            password = null;
        }
        return password;
    }

    @Override
    public void onStateChanged(final int state, int error) {
        switch (state) {
            case 3:
                // Error 1 on the account query shows the not-signed-up dialog. Any other error
                // value continues into login or verification.
                if (error == 1) {
                    hideProgress();
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(getString(R.string.The_phone_number_did_not_sign_up));
                    builder.setMessage(countryCodeEdit.getText().toString() + " " + phoneEdit.getText().toString() + " " +
                            getString(R.string.The_phone_number_did_not_sign_up_description));
                    builder.setPositiveButton(getString(R.string.Sign_up), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            LoginManager.removeListener(PhoneLoginFragment.this);
                            // Result code 3 hands control back to the calling activity. The
                            // listener is removed first, so no further states arrive here.
                            getActivity().setResult(3);
                            getActivity().finish();
                        }
                    });
                    builder.setNegativeButton(R.string.Cancel, CancelClickListener2.create(this));
                    builder.setOnCancelListener(CancelDialogListener.create(this));
                    Dialog dialog = builder.create();
                    // Touches outside the dialog are ignored, but the back key still cancels it,
                    // which CancelDialogListener logs.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                } else {
                    if (!forgotPasswordFlow) {
                        LoginManager.login(1);
                    } else {
                        Editable text = countryCodeEdit.getText();
                        boolean use3rdLogin;
                        // In test mode, any non-empty country code uses Account Kit.
                        if (AdvancedSettingsActivity.isTestModeEnabled(getActivity())) {
                            use3rdLogin = !TextUtils.isEmpty(text);
                        } else {
                            // "+86".contains(text) is true for any substring of "+86". So "+86",
                            // "+8" or "86" go to SMS, while "+1" goes to Account Kit; an empty
                            // code always goes to SMS.
                            use3rdLogin = !TextUtils.isEmpty(text) && !"+86".contains(text);
                        }
                        if (use3rdLogin) {
                            // Account Kit is initialized with the application context just before
                            // its activity starts. The result returns to onActivityResult under
                            // REQUEST_ACCOUNT_KIT.
                            AccountKit.initialize(getContext().getApplicationContext());
                            hideProgress();
                            Analytics2.logEvent(getActivity(), "loginAccountKit", "type", "cyvabexIdPhone");
                            String countryCode = countryCodeEdit.getText().toString();
                            String phoneNumber = phoneEdit.getText().toString();
                            Intent intent = new Intent(getActivity(), AccountKitActivity.class);
                            AccountKitConfiguration.AccountKitConfigurationBuilder configurationBuilder =
                                    new AccountKitConfiguration.AccountKitConfigurationBuilder(
                                            LoginType.PHONE,
                                            AccountKitActivity.ResponseType.TOKEN);
                            // The verification screen opens with the typed country code and number
                            // already filled in.
                            configurationBuilder.setInitialPhoneNumber(new PhoneNumber(countryCode, phoneNumber));
                            configurationBuilder.setTheme(ThemeManager.getSecondaryLevel());
                            AccountKitConfiguration configuration = configurationBuilder.build();
                            intent.putExtra(AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION, configuration);
                            startActivityForResult(intent, REQUEST_ACCOUNT_KIT);
                        } else {
                            hideProgress();
                            String phone = countryCodeEdit.getText().toString() + " " + phoneEdit.getText().toString();
                            String message = getString(R.string.Phone_number_login_confirm_description, phone);
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.Phone_number_verification)
                                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                     @Override
                                     public void onClick(DialogInterface dialog, int which) {
                                         Analytics2.logEvent(getActivity(), "login_via_sms");
                                         showProgress(R.string.Receiving_verification_code);
                                         String phoneDigits = validatePhoneNumber();
                                         // Counts are reset only when an earlier request exists
                                         // and used other digits; the first request leaves them as
                                         // they are.
                                         if (!TextUtils.isEmpty(lastPhone) &&
                                                 !TextUtils.equals(phoneDigits, lastPhone)) {
                                             LoginManager.resetAuthCodeCounts();
                                         }
                                         lastPhone = phoneDigits;
                                         // Clearing loggingIn makes the next state 6 open
                                         // VerifyActivity rather than fetch the password.
                                         loggingIn = false;
                                         LoginManager.requestAuthCode("sms");
                                     }
                                 })
                                .setNegativeButton(getString(R.string.Change_number), ChangeNumberListener.create(this)).setOnCancelListener(ConfirmCancelListener.create(this));
                            builder.setMessage(message);
                            builder.show();
                        }
                    }
                }
                break;
            case 8:
            case 14:
                // These states only show the logging-in progress; the listener stays registered
                // for the final state.
                showProgress(R.string.Logging_in);
                break;
            case 9:
                // Here login is started while the activity finishes. Unlike state 16, progress is
                // not hidden and no credentials are written to LoginInfo.
                LoginManager.removeListener(this);
                LoginManager.login(1);
                LaunchActivity.finishWithUser(getActivity());
                LoginManager.savePhoneNotVerified("0");
                break;
            case 6:
                // loggingIn is true only after the Account Kit number matched, so the auth code is
                // exchanged for the password directly. Otherwise the SMS code must be entered in
                // VerifyActivity, whose result returns as request code 4.
                if (loggingIn) {
                    LoginManager.fetchPassword(LoginManager.getAuthCode(), MtcUeDb.Mtc_UeDbGetUserName());
                } else {
                    LoginManager.removeListener(this);
                    Intent intent = new Intent(getActivity(), VerifyActivity.class);
                    intent.putExtra("extra_from", "login");
                    intent.putExtra("extra_type", "cyvabexIdPhone");
                    startActivityForResult(intent, 4);
                    hideProgress();
                }
                break;
            case 16:
                // Credentials are written to LoginInfo before the UE user name is cleared and the
                // provision saved, while the phone digits and password field still hold the values
                // used for this login.
                LoginInfo.getInstance().setCountryCode(getActivity(), MtcProfDb.Mtc_ProfDbGetCountryCode());
                LoginInfo.getInstance().setNumber(getActivity(), getPhoneDigits());
                LoginInfo.getInstance().setPassword(getActivity(), passwordEdit.getText().toString());
                MtcUeDb.Mtc_UeDbSetUserName("");
                MtcProf.Mtc_ProfSaveProvision();

                OneTimeStatistics.recordOnce(getActivity(), "user_activate");

                LoginManager.removeListener(this);
                hideProgress();
                LaunchActivity.finishWithUser(getActivity());
                JApplication.instance.onLoginSuccess();
                break;
            case 4:
            case 7:
            case 10:
            case 15:
            case 19:
                // Connection-level failures are retried silently while the network is available.
                switch (error) {
                    // For these three errors, a break exits only this inner switch and falls
                    // through to the failure report, while return keeps the progress shown as the
                    // retry runs. Example: 57611 with the network up and retryLogin not returning
                    // ZFAILED returns here, while 57611 without a network is reported as a
                    // failure.
                    case -1002:
                    case 6:
                    case 57611:
                        if (!LoginManager.checkNetwork()) {
                            break;
                        }
                        if (LoginManager.retryLogin() == MtcConstants.ZFAILED) {
                            break;
                        }
                        return;
                }

                // Error 57603 is logged as wrongPassword; every other error is logged as a fail
                // with its code.
                if (error == 57603) {
                    Analytics2.logEvent(getActivity(), "signupLoginResult",
                            "action", "login", "type", "cyvabexIdPhone", "result", "wrongPassword");
                } else {
                    Analytics2.logEvent(getActivity(), "signupLoginResult",
                            "action", "login", "type", "cyvabexIdPhone", "result", "fail", "error", String.valueOf(error));
                }
                hideProgress();
                // Without a network, every error keeps this message, because the switch below runs
                // only when LoginManager.checkNetwork is true.
                String message = getString(R.string.Please_check_the_network_and_try_again);
                if (LoginManager.checkNetwork()) {
                    switch (error) {
                        case -1002:
                        case 57606:
                        case 57611:
                            // The last engine error and the current state are appended to the
                            // diagnostics tag, so the uploaded archive records where login
                            // stopped.
                            String ext = MtcUtil.Mtc_GetLastError() + LoginManager.getState();
                            DiagnosticsUploader.scheduleArchiveCommit(
                                    0, false, "login_fail:" + error + ext, "login_fail");
                            // When LoginManager already reports state 16, the network message is
                            // kept. Otherwise, error 57606 gives the service-unavailable string
                            // followed by " (code:57606)".
                            if (LoginManager.getState() != 16) {
                                message = getString(R.string.Service_temporarily_unavailable) + " (code:" + error + ")";
                            }
                            break;
                        case 2:
                            message = getString(R.string.Incorrect_verification_code);
                            break;
                        case 3:
                        case 4:
                            message = getString(R.string.Verification_code_expired_description);
                            break;
                        case 57603:
                            message = getString(R.string.Password_error_description);
                            break;
                        // Error 5 logs login_block and shows the service-unavailable screen
                        // instead, returning before showLoginFailed.
                        case 5:
                            Analytics2.logEvent(getActivity(), "login_block");
                            showServiceUnavailable();
                            return;
                        default:
                            if (LoginManager.getState() != 16) {
                                message = getString(R.string.Service_temporarily_unavailable) + " (code:" + error + ")";
                            }
                            break;
                    }
                }
                // Progress was hidden above, so every reported failure except error 5 ends here
                // with the chosen message.
                showLoginFailed(message);
                break;
        }
    }

    /**
     * Network changes are not acted on here; the failure path calls LoginManager.checkNetwork when
     * a failure arrives.
     */
    @Override
    public void onNetworkChanged(int type) {
    }

}
