/*
 * Runs a phone-and-password login screen that ends with the user type set to "user_admin". onLogin
 * checks the input, posts a hashed password to the app's login endpoint and keeps the returned
 * tokens and name in fields. It then hands off to LoginManager and follows its state callbacks in
 * onStateChanged to create, verify or log into the account. The activity registers as a listener
 * before the request and leaves it either in the success states, on the verify hand-off or in
 * onDestroy. A separate Account Kit result path requests a client auth code only when the verified
 * phone matches the stored user name.
 */
package com.zenrimex.cyvabex.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

import com.facebook.accountkit.Account;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitCallback;
import com.facebook.accountkit.AccountKitError;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.PhoneNumber;
import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.analytics.Analytics2;
import com.zenrimex.cyvabex.call2.LoginInfo;
import com.zenrimex.cyvabex.call2.OneTimeStatistics;
import com.zenrimex.cyvabex.login.newlogin.CyvaBexIdLoginActivity;
import com.zenrimex.cyvabex.tax.api.ApiCallback;
import com.zenrimex.cyvabex.tax.api.ApiClient;
import com.zenrimex.cyvabex.tax.api.PasswordHasher;
import com.zenrimex.cyvabex.tax.api.params.RequestParams;
import com.zenrimex.cyvabex.tax.api.model.ApiResponse;
import com.zenrimex.cyvabex.util.PasswordToggle;
import com.zenrimex.cyvabex.util.Toasts;
import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcConstants;
import com.cyvabex.cloud.lemon.MtcProf;
import com.cyvabex.cloud.lemon.MtcProfDb;
import com.cyvabex.cloud.lemon.MtcUeDb;
import com.cyvabex.cloud.lemon.MtcUtil;
import com.cyvabex.ui.DiagnosticsUploader;
import com.cyvabex.ui.LoginManager;

/**
 * Reuses the views and helpers of BaseLoginActivity, and receives LoginManager state changes while
 * it is registered as a listener.
 */
public class AdministratorLoginActivity extends BaseLoginActivity implements LoginManager.StateListener {

    /**
     * Only read in state 6. While false, which is its default, the account is created from the
     * auth code instead of opening VerifyActivity.
     */
    private boolean needVerify;
    /**
     * These three fields are set from a successful login response and copied into the tax helper
     * in state 12 or 16. If either state arrives before a successful response, they are still
     * null.
     */
    private String accessToken;
    private String refreshToken;
    private String userName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Switches the shared base layout to password mode: the password block is shown, the SMS
        // block and help text are hidden, and the alternative-login text is removed.
        super.onCreate(savedInstanceState);
        nextButton.setText(getString(R.string.Log_in));
        loginHelpText.setVisibility(View.INVISIBLE);
        loginHelpText.setText(getString(R.string.Encounter_a_problem));
        passwordEdit.setHint(R.string.Your_password);
        PasswordToggle.setPasswordVisible(passwordEdit, true);
        showPasswordButton.setSelected(false);
        loginOptionText.setText(R.string.Dont_have_phone_number);
        loginOptionText.setVisibility(View.GONE);
        passwordLayout.setVisibility(View.VISIBLE);
        smsLayout.setVisibility(View.INVISIBLE);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.Phone_number_log_in));
        }
    }

    @Override
    protected void onDestroy() {
        // Covers the flows that leave the activity registered, such as an error path, so
        // LoginManager stops calling back into a destroyed activity.
        LoginManager.removeListener(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 4 matches the VerifyActivity launch in state 6. Only a cancel from that screen is
        // logged; other outcomes are ignored here.
        if (requestCode == 4) {
            if (resultCode == RESULT_CANCELED) {
                Analytics2.logEvent(this, "signupLoginResult", "action", "signup", "type", "phone", "result", "cancel");
            }
        } else if (requestCode == 5000) {
            // Code 5000 is treated as an Account Kit login result, which is parsed from the
            // returned intent.
            AccountKitLoginResult accountKitLoginResult = AccountKit.loginResultWithIntent(data);
            // Continue only when there is no error, the flow was not cancelled and an access token is present.
            if (accountKitLoginResult != null && accountKitLoginResult.getError() == null && !accountKitLoginResult.wasCancelled() && accountKitLoginResult.getAccessToken() != null) {
                AccountKit.getCurrentAccount(new AccountKitCallback<Account>() {
                    @Override
                    public final void onSuccess(Account account) {
                        PhoneNumber phoneNumber = account.getPhoneNumber();
                        String userName = MtcUeDb.Mtc_UeDbGetUserName();
                        // The phone's string form must equal the stored user name exactly; any
                        // difference shows an invalid-number toast and stops.
                        if (TextUtils.equals(phoneNumber.toString(), userName)) {
                            LoginManager.requestClientAuthCode(2, userName);
                        } else {
                            Toasts.showResourceToast(AdministratorLoginActivity.this, R.string.Phone_number_is_invalid);
                        }
                    }

                    @Override
                    public final void onError(AccountKitError error) {

                    }
                });
            }
        }
    }

    /**
     * Click handler for the login button. Each check returns early and leaves the form unchanged;
     * getPassword shows its own toast before returning null.
     */
    public void onLogin(View view) {
        Analytics2.logEvent(this, "signup_click", "type", "phone");
        hideKeyboard(phoneEdit);
        hideKeyboard(passwordEdit);
        final String phone = getFullPhoneNumber();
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
        // The listener is added before any request so state changes raised after the response are
        // delivered to onStateChanged.
        LoginManager.addListener(this);
        // Stores an empty country code when the country field is absent.
        JApplication.setCountryCode(countryCodeEdit == null ? "" : countryCodeEdit.getText().toString());

        // The raw password goes into MtcUeDb because the later createAccount steps read it back
        // from there. Only the hashed form is sent to the server.
        MtcUeDb.Mtc_UeDbSetPassword(password);
        RequestParams params = new RequestParams();
        params.put("phone", phone);
        params.put("password", PasswordHasher.hash(password));
        ApiClient.post(this, "/app/login", params, 0, new ApiCallback() {

            @Override
            public final void onSuccess(ApiResponse apiResponse) {
                // Only a successful response stores the tokens and moves on to LoginManager. On a
                // rejected response or a request failure, just the progress indicator is hidden
                // and no message is shown from here.
                if (apiResponse.isSuccess()) {
                    accessToken = apiResponse.getDataObject().optString("access_token");
                    refreshToken = apiResponse.getDataObject().optString("refresh_token");
                    userName = apiResponse.getDataObject().optString("name");
                    LoginManager.queryAccount(3, MtcUeDb.Mtc_UeDbGetUserName());
                } else {
                    hideProgress();
                }
            }

            @Override
            public final void onFailure() {
                hideProgress();
            }
        });
        // Logged as soon as the request is issued, before any response arrives.
        Analytics2.logEvent(this, "signupLogin", "action", "signup", "type", "phone");
    }

    public void onLoginHelp(View view) { }

    public void onLoginCyvaBexId(View view) {
        Analytics2.logEvent(this, "signupCyvaBexIdClick");
        CyvaBexIdLoginActivity.start(this, 2, false);
    }

    /**
     * Accepts lengths 4 to 16 inclusive. For example, "123" shows the toast and returns null,
     * while "1234" is returned as is. State 16 calls this again to save the password.
     */
    private String getPassword() {
        String password = passwordEdit.getText().toString();
        if (password.length() < 4 || password.length() > 16) {
            Toasts.showToast2(this, R.string.Please_set_digit_password);
            return null;
        }
        return password;
    }

    @Override
    public final void onStateChanged(int state, int error) {
        switch (state) {
            case 3:
                // In state 3, error 1 leads to account creation with the stored name and password.
                // Every other error value calls login(1).
                if (error == 1) {
                    LoginManager.createAccount(MtcUeDb.Mtc_UeDbGetUserName(), MtcUeDb.Mtc_UeDbGetPassword());
                } else {
                    LoginManager.login(1);
                }
                break;
            case 4:
            case 7:
            case 13:
                // Network-type errors are retried first; anything else, or a failed retry, is reported
                if (error != -1002 && error != 6 && error != 57611
                        || !LoginManager.checkNetwork() || LoginManager.retryLogin() == MtcConstants.ZFAILED) {
                    // Reached for non-network errors, or for network-type errors when the network
                    // check fails or the retry returns ZFAILED.
                    hideProgress();
                    // A failed network check gets only the network message. Otherwise the error is
                    // logged, diagnostics are scheduled for upload and a dialog is shown.
                    if (!LoginManager.checkNetwork()) {
                        Analytics2.logEvent(this, "signupLoginResult", "action", "signup", "type", "phone", "result", "fail", "error", "-7;" + LoginManager.getState() + ";" + error);
                        showErrorDialog(getString(R.string.Please_check_the_network_and_try_again));
                    } else {
                        String msg = LoginManager.getErrorMessage(error);
                        Analytics2.logEvent(this, "signup_fail_country", "error", MtcProfDb.Mtc_ProfDbGetCountryCode() + ";" + msg + ";" + LoginManager.getState());
                        String errorInfo = MtcUtil.Mtc_GetLastError() + LoginManager.getState();
                        Analytics2.logEvent(this, "signupLoginResult", "action", "signup", "type", "phone", "result", "fail", "error", errorInfo);
                        DiagnosticsUploader.scheduleArchiveCommit(0, false, "signup_fail:" + error + errorInfo, "signup_fail");
                        // Error 5 gets the same service-unavailable dialog as in handleLoginError;
                        // every other code is shown in the message.
                        if (error == 5) {
                            Analytics2.logEvent(this, "login_block");
                            showServiceUnavailableDialog();
                        } else {
                            showErrorDialog(getString(R.string.Service_temporarily_unavailable) + " (code:" + error + ")");
                        }
                    }
                }
                break;
            case 6:
                // The listener is removed before VerifyActivity starts, so state changes raised
                // meanwhile are not handled here.
                if (needVerify) {
                    LoginManager.removeListener(this);
                    Intent intent = new Intent(this, VerifyActivity.class);
                    intent.putExtra("extra_from", "signup");
                    intent.putExtra("extra_type", "phone");
                    startActivityForResult(intent, 4);
                } else {
                    LoginManager.createAccountWithAuthCode(LoginManager.getAuthCode(), MtcUeDb.Mtc_UeDbGetUserName(), MtcUeDb.Mtc_UeDbGetPassword());
                }
                break;
            case 10:
            case 15:
            case 19:
                // Uses the same three network-type codes as states 4, 7 and 13. For example, 6 is
                // retried when the network is up, while 57603 goes straight to handleLoginError.
                if (error == -1002 || error == 6 || error == 57611) {
                    if (!LoginManager.checkNetwork() || LoginManager.retryLogin() == MtcConstants.ZFAILED) {
                        handleLoginError(error);
                    }
                } else {
                    handleLoginError(error);
                }
                break;
            case 12:
                // The tokens are stored before login(1) and finishWithUser, so code run by those
                // calls sees the admin session.
                hideProgress();
                JApplication.instance.getTaxHelper().setAccessToken(accessToken);
                JApplication.instance.getTaxHelper().setRefreshToken(refreshToken);
                JApplication.instance.getTaxHelper().setUserName(userName);
                JApplication.instance.getTaxHelper().setUserType("user_admin");
                OneTimeStatistics.recordOnce(this, "user_activate");
                LoginManager.removeListener(this);
                LoginManager.login(1);
                LaunchActivity.finishWithUser(this);
                MtcProf.Mtc_ProfSaveProvision();
                LoginManager.savePhoneNotVerified(MtcUeDb.Mtc_UeDbGetUserName());
                break;
            case 16:
                // Unlike state 12, this state also saves the country code, number and password to
                // LoginInfo, sets the logged-in user and finishes the activity.
                hideProgress();
                JApplication.instance.getTaxHelper().setAccessToken(accessToken);
                JApplication.instance.getTaxHelper().setRefreshToken(refreshToken);
                JApplication.instance.getTaxHelper().setUserName(userName);
                JApplication.instance.getTaxHelper().setUserType("user_admin");
                LoginInfo.getInstance().setCountryCode(this, MtcProfDb.Mtc_ProfDbGetCountryCode());
                LoginInfo.getInstance().setNumber(this, getPhoneDigits());
                LoginInfo.getInstance().setPassword(this, getPassword());
                MtcProf.Mtc_ProfSaveProvision();
                OneTimeStatistics.recordOnce(this, "user_activate");
                LoginManager.removeListener(this);
                LoginManager.setLoginedUser(MtcProf.Mtc_ProfGetCurUser());
                LaunchActivity.finishWithUser(this);
                JApplication.instance.onLoginSuccess();
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public final void onNetworkChanged(int netType) { }

    /**
     * The dialog cannot be dismissed by touching outside it. The OK button has no listener and
     * only closes the dialog.
     */
    private void showErrorDialog(String message) {
        AlertDialog.Builder aBuilder = new AlertDialog.Builder(this);
        aBuilder.setTitle(R.string.Sign_up_failed);
        aBuilder.setMessage(message);
        aBuilder.setPositiveButton(R.string.OK, null);
        Dialog dialog = aBuilder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Logs the failure, hides progress and then chooses the message. When the network type is -2,
     * any error shows the network message and the switch is skipped.
     */
    private void handleLoginError(int error) {
        if (error == 57603) {
            Analytics2.logEvent(this, "signupLoginResult", "action", "signup_to_login", "type", "phone", "result", "wrongPassword");
        } else {
            Analytics2.logEvent(this, "signupLoginResult", "action", "signup_to_login", "type", "phone", "result", "fail", "error", String.valueOf(error));
        }
        hideProgress();
        String msg = getString(R.string.Please_check_the_network_and_try_again);
        if (LoginManager.getNetworkType() == -2) {
            showLoginFailed(msg);
            return;
        }
        switch (error) {
            case -1002:
            case 57606:
            case 57611: {
                // These three codes schedule a diagnostics upload, then share the default message.
                String errorInfo = MtcUtil.Mtc_GetLastError() + LoginManager.getState();
                DiagnosticsUploader.scheduleArchiveCommit(0, false, "login_fail:" + error + errorInfo, "login_fail");
            }
                // fall through
            default:
                // Example: error 57606 in any state other than 16 shows "Service temporarily
                // unavailable (code:57606)". In state 16, the network message set above is kept.
                if (LoginManager.getState() != 16) {
                    msg = getString(R.string.Service_temporarily_unavailable) + " (code:" + error + ")";
                }
                break;
            case 2:
                msg = getString(R.string.Incorrect_verification_code);
                break;
            case 3:
            case 4:
                msg = getString(R.string.Verification_code_expired_description);
                break;
            case 5:
                Analytics2.logEvent(this, "login_block");
                showServiceUnavailableDialog();
                return;
            // No message is shown for this code. The activity finishes with result code 2 and
            // leaves the next step to whoever started it.
            case 57603:
                hideProgress();
                LoginManager.removeListener(this);
                setResult(2);
                finish();
                return;
        }
        showLoginFailed(msg);
    }
}
