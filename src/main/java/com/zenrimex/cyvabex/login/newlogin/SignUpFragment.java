/*
 * Runs phone-number sign-up on top of the shared login form. onLogin checks the input, stores the
 * password in MtcUeDb, registers this fragment as a LoginManager listener and starts an account
 * query. onStateChanged then moves the flow forward: an existing account leads to a login offer,
 * otherwise a confirm dialog requests a code. For +86 that is an SMS code checked in
 * VerifyActivity, otherwise a client auth code followed by account creation. Final events store
 * credentials and finish the activity. The field mChina, set in onLogin, picks the branch in later
 * callbacks, and the listener is removed on success paths and in onDestroy.
 */
package com.zenrimex.cyvabex.login.newlogin;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;

import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.SessionManager;
import com.zenrimex.cyvabex.analytics.Analytics2;
import com.zenrimex.cyvabex.call2.LoginInfo;
import com.zenrimex.cyvabex.call2.OneTimeStatistics;
import com.zenrimex.cyvabex.login.LaunchActivity;
import com.zenrimex.cyvabex.login.VerifyActivity;
import com.zenrimex.cyvabex.util.Toasts;
import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcConstants;
import com.cyvabex.cloud.lemon.MtcProf;
import com.cyvabex.cloud.lemon.MtcProfDb;
import com.cyvabex.cloud.lemon.MtcUeDb;
import com.cyvabex.cloud.lemon.MtcUtil;
import com.cyvabex.ui.DiagnosticsUploader;
import com.cyvabex.ui.LoginManager;

public final class SignUpFragment extends BaseLoginFragment implements LoginManager.StateListener {

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nextButton.setText(getString(R.string.Sign_up));
        loginHelpView.setVisibility(View.INVISIBLE);
        passwordEdit.setHint(R.string.Set_digit_password);
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        showPasswordButton.setSelected(false);
    }

    @Override
    public void onDestroy() {
        LoginManager.removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 4 && resultCode == Activity.RESULT_CANCELED) {
            Analytics2.logEvent(getContext(), "signupLoginResult", "action", "signup", "type", "cyvabexIdPhone", "result", "cancel");
        }
    }

    @Override
    protected void onLoginHelp() {
    }

    @Override
    protected void onLogin() {
        Analytics2.logEvent(getActivity(), "signup_click", "type", "cyvabexIdPhone");
        hideKeyboard(phoneEdit);
        hideKeyboard(passwordEdit);
        String phoneNumber = validatePhoneNumber();
        if (phoneNumber == null) {
            return;
        }
        String password = checkPassword();
        if (password == null) {
            return;
        }
        // This is an exact string match, so "+86" gives true while "+1" or "+ 86" give false. The
        // result is kept for the event 3 and event 6 branches.
        mChina = TextUtils.equals(countryCodeEdit.getText().toString(), "+86");
        // Only the +86 path is rate-limited before starting, because only that path sends an SMS
        // code through requestAuthCode.
        if (mChina && !LoginManager.canRequestAuthCode()) {
            showTooFrequentDialog();
            return;
        }
        if (!LaunchActivity.isAccountValid(phoneNumber)) {
            return;
        }
        showProgress(R.string.Signing_up);
        LoginManager.addListener(this);
        JApplication.setCountryCode(countryCodeEdit == null ? "" : countryCodeEdit.getText().toString());
        // The password is written before the query because event 6 reads it back with
        // Mtc_UeDbGetPassword for createAccountWithAuthCode, and event 16 re-reads the field.
        MtcUeDb.Mtc_UeDbSetPassword(password);
        LoginManager.queryAccount(3, MtcUeDb.Mtc_UeDbGetUserName());
        Analytics2.logEvent(getActivity(), "signupLogin", "action", "signup", "type", "cyvabexIdPhone");
    }

    private String checkPassword() {
        // Only the length is checked, from 4 to 16 inclusive: "123" and a 17-character entry are
        // rejected with a toast and return null, while "1234" passes. The characters themselves
        // are not checked.
        String password = passwordEdit.getText().toString();
        if (password.length() < 4 || password.length() > 16) {
            Toasts.showToast2(getActivity(), R.string.Please_set_digit_password);
            return null;
        }
        return password;
    }

    @Override
    public void onNetworkChanged(int type) {
    }

    @Override
    public void onStateChanged(int evt, final int codeReason) {
        switch (evt) {
            // These events only re-show the Signing-up progress, for example after a retry.
            case 2:
            case 5:
            case 11:
                showProgress(R.string.Signing_up);
                break;

            // account query finished; 0 means the number is already signed up
            case 3: {
                if (codeReason == 0) {
                    hideProgress();
                    // Offers to log in with the number that already exists. "Log in" dismisses the
                    // dialog and calls login(1), whose outcome arrives as event 10, 15 or 19 or as
                    // event 16. Cancel and back only log the cancellation.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(getString(R.string.The_phone_number_have_signed_up));
                    builder.setMessage(countryCodeEdit.getText().toString() + " " + phoneEdit.getText().toString() + " "
                            + getString(R.string.The_phone_number_have_signed_up_description));
                    builder.setPositiveButton(getString(R.string.Log_in), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            showProgress(R.string.Logging_in);
                            LoginManager.login(1);
                        }

                    });
                    builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Analytics2.logEvent(getContext(), "signupLoginResult", "action", "signup", "type", "cyvabexIdPhone", "result", "cancel");
                        }
                    });
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            Analytics2.logEvent(getContext(), "signupLoginResult", "action", "signup", "type", "cyvabexIdPhone", "result", "cancel");
                        }
                    });
                    Dialog dialog = builder.create();
                    // Touching outside the dialog does nothing, so only the buttons or back close
                    // it. Back still triggers the OnCancelListener above.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                } else {
                    hideProgress();
                    // Not signed up yet: +86 confirms the number and asks for an SMS code, while
                    // other countries ask for a client auth code with 2 and the MtcUeDb user name.
                    // Either reply comes back as event 6.
                    if (mChina) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.Phone_number_verification)
                                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Analytics2.logEvent(getActivity(), "signup_verify");
                                        showProgress(R.string.Receiving_verification_code);
                                        // The field is read again because the user may have edited
                                        // it while the dialog was open.
                                        String phoneNumber = validatePhoneNumber();

                                        // Auth-code counts are reset only when an earlier number
                                        // exists and differs. The first request, with
                                        // mLastPhoneNumber null or empty, resets nothing, and
                                        // asking again for the same number keeps the count.
                                        if (!TextUtils.isEmpty(mLastPhoneNumber) && !TextUtils.equals(phoneNumber, mLastPhoneNumber)) {
                                            LoginManager.resetAuthCodeCounts();
                                        }
                                        mLastPhoneNumber = phoneNumber;
                                        LoginManager.requestAuthCode("sms");
                                    }
                                })
                                .setNegativeButton(getString(R.string.Change_number), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Analytics2.logEvent(getContext(), "signupLoginResult", "action", "signup", "type", "cyvabexIdPhone", "result", "cancel");
                                        phoneEdit.requestFocus();
                                    }
                                })
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        Analytics2.logEvent(getContext(), "signupLoginResult", "action", "signup", "type", "cyvabexIdPhone", "result", "cancel");
                                    }
                                });
                        // Built from the raw field texts, for example "+86" and "12345" give "+86
                        // 12345".
                        String number = countryCodeEdit.getText().toString() + " " + phoneEdit.getText().toString();
                        builder.setMessage(getString(R.string.Phone_number_login_confirm_description, number));
                        builder.show();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.Phone_number_confirmation)
                                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        showProgress(R.string.Signing_up);
                                        LoginManager.requestClientAuthCode(2,
                                                MtcUeDb.Mtc_UeDbGetUserName());
                                    }
                                })
                                .setNegativeButton(getString(R.string.Change_number), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Analytics2.logEvent(getContext(), "signupLoginResult", "action", "signup", "type", "cyvabexIdPhone", "result", "cancel");
                                        phoneEdit.requestFocus();
                                    }
                                })
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        Analytics2.logEvent(getContext(), "signupLoginResult", "action", "signup", "type", "cyvabexIdPhone", "result", "cancel");
                                    }
                                });
                        String number = countryCodeEdit.getText().toString() + " " + phoneEdit.getText().toString();
                        builder.setMessage(getString(R.string.Phone_number_signup_confirm_description, number));
                        builder.show();
                    }
                }
                break;
            }

            case 6:
                // With +86, the code is entered in VerifyActivity. The listener is removed first
                // so this fragment gets no further events, and the outcome returns through
                // onActivityResult with request code 4. Other countries create the account at once
                // with the received code and the stored name and password.
                if (mChina) {
                    LoginManager.removeListener(this);
                    Intent intent = new Intent(getActivity(), VerifyActivity.class);
                    intent.putExtra("extra_from", "signup");
                    intent.putExtra("extra_type", "cyvabexIdPhone");
                    startActivityForResult(intent, 4);
                    hideProgress();
                } else {
                    LoginManager.createAccountWithAuthCode(LoginManager.getAuthCode(),
                            MtcUeDb.Mtc_UeDbGetUserName(),
                            MtcUeDb.Mtc_UeDbGetPassword());
                }
                break;

            case 12:
                OneTimeStatistics.recordOnce(getActivity(), "user_activate");
                LoginManager.removeListener(this);
                LoginManager.login(1);
                LaunchActivity.finishWithUser(getActivity());
                LoginManager.savePhoneNotVerified(MtcUeDb.Mtc_UeDbGetUserName());
                MtcUeDb.Mtc_UeDbSetUserName("");
                MtcProf.Mtc_ProfSaveProvision();
                break;

            // error
            case 4:
            case 7:
            case 13: {
                // network-type failures are retried first while the network is up
                if (codeReason == -1002 || codeReason == 6 || codeReason == 57611) {
                    if (LoginManager.checkNetwork() && LoginManager.retryLogin() != MtcConstants.ZFAILED) {
                        break;
                    }
                }
                // Example: codeReason 57611 with the network down skips the retry, hides progress,
                // and the else branch logs "-7;<state>;57611" and shows the network dialog.
                hideProgress();
                if (LoginManager.checkNetwork()) {
                    String error = LoginManager.getErrorMessage(codeReason);
                    Analytics2.logEvent(getActivity(), "signup_fail_country",
                            "error", MtcProfDb.Mtc_ProfDbGetCountryCode() + ";" + error + ";" + LoginManager.getState());

                    // The last error and the state are joined without a separator.
                    String mtcError = MtcUtil.Mtc_GetLastError() + LoginManager.getState();
                    Analytics2.logEvent(getActivity(), "signupLoginResult",
                            "action", "signup", "type", "cyvabexIdPhone", "result", "fail", "error", mtcError);
                    DiagnosticsUploader.scheduleArchiveCommit(0, false, "signup_fail:" + codeReason + mtcError,
                            "signup_fail");
                } else {
                    Analytics2.logEvent(getActivity(), "signupLoginResult",
                            "action", "signup", "type", "cyvabexIdPhone", "result", "fail", "error",
                            -7 + ";" + LoginManager.getState() + ";" + codeReason);
                    showErrorDialog(getString(R.string.Please_check_the_network_and_try_again));
                    break;
                }
                // Reached only when the network is up. Code 5 leads to the service-unavailable
                // screen; any other code shows its number, for example "(code:13)".
                if (codeReason == 5) {
                    Analytics2.logEvent(getActivity(), "login_block");
                    showServiceUnavailable();
                } else {
                    showErrorDialog(getString(R.string.Service_temporarily_unavailable) + " (code:" + codeReason + ")");
                }
                break;
            }

            case 16: {
                // Store the entered country code, number and password
                LoginInfo.getInstance().setCountryCode(getActivity(), MtcProfDb.Mtc_ProfDbGetCountryCode());
                LoginInfo.getInstance().setNumber(getActivity(), getPhoneDigits());
                LoginInfo.getInstance().setPassword(getActivity(), checkPassword());
                // The user name is cleared and the provision saved before the activity finishes
                // with result 4, and onLoginSuccess runs only after finish() is requested.
                MtcUeDb.Mtc_UeDbSetUserName("");
                MtcProf.Mtc_ProfSaveProvision();
                OneTimeStatistics.recordOnce(getActivity(), "user_activate");
                LoginManager.removeListener(this);
                LoginManager.setLoginedUser(MtcProf.Mtc_ProfGetCurUser());
                LoginManager.saveAnonymousUser(LoginManager.isGuestAllowed());
                SessionManager.getInstance().recordManualLogin();
                getActivity().setResult(4);
                getActivity().finish();
                JApplication.instance.onLoginSuccess();

                break;
            }

            case 10:
            case 15:
            case 19:
                // The same three network-type codes as above. handleLoginError runs when the code
                // is not one of them, when the network is down, or when retryLogin returns
                // ZFAILED. Only a retry that starts leaves the flow waiting.
                if (codeReason != 6 && codeReason != -1002 && codeReason != 57611) {
                    handleLoginError(codeReason);
                } else if (!LoginManager.checkNetwork()) {
                    handleLoginError(codeReason);
                } else if (LoginManager.retryLogin() == MtcConstants.ZFAILED) {
                    handleLoginError(codeReason);
                }
                break;

            default:
                break;
        }
    }

    private void showErrorDialog(String msg) {
        // The OK button has a null listener, so it just closes the dialog. Touching outside does
        // not close it.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.Sign_up_failed);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.OK, null);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void handleLoginError(int codeReason) {
        // Logs the failed login after sign-up, with 57603 recorded as a wrong password, then
        // chooses the message. Network type -2 always shows the network message, whatever the
        // code.
        if (codeReason == 57603) {
            Analytics2.logEvent(getActivity(), "signupLoginResult", "action", "signup_to_login", "type", "cyvabexIdPhone", "result", "wrongPassword");
        } else {
            Analytics2.logEvent(getActivity(), "signupLoginResult", "action", "signup_to_login", "type", "cyvabexIdPhone",
                    "result", "fail", "error", String.valueOf(codeReason));
        }
        hideProgress();
        String message = getString(R.string.Please_check_the_network_and_try_again);
        if (LoginManager.getNetworkType() == -2) {
            showLoginFailed(message);
        } else {
            switch (codeReason) {
                // These codes schedule a diagnostics upload and then fall into default for the
                // message. Cases placed after default still match by value, so 2, 3, 4, 5 and
                // 57603 never reach default.
                case -1002:
                case 57606:
                case 57611: {
                    String tag = "login_fail";
                    String mtcError = MtcUtil.Mtc_GetLastError() + LoginManager.getState();
                    DiagnosticsUploader.scheduleArchiveCommit(0, false, tag + ":" + codeReason + mtcError,
                            tag);
                }
                // falls through to the generic message
                default:
                    // When the state is 16 the network message is kept. Otherwise it is replaced,
                    // for example 57611 in state 7 gives "Service temporarily unavailable
                    // (code:57611)".
                    if (LoginManager.getState() != 16) {
                        message = getString(R.string.Service_temporarily_unavailable) + " (code:" + codeReason + ")";
                    }
                    break;
                case 2:
                    message = getString(R.string.Incorrect_verification_code);
                    break;
                case 3:
                case 4:
                    message = getString(R.string.Verification_code_expired_description);
                    break;
                case 5:
                    Analytics2.logEvent(getActivity(), "login_block");
                    showServiceUnavailable();
                    // Returns early, so the service-unavailable screen replaces the login-failed
                    // message.
                    return;
                case 57603:
                    message = getString(R.string.Password_error_description);
                    break;
            }
            showLoginFailed(message);
        }
    }

    /**
     * Set by each onLogin and read by the event 3 and event 6 branches, so those callbacks follow
     * the country code entered at the last sign-up attempt.
     */
    private boolean mChina;
    /**
     * Last number an SMS code was requested for; starts null. TextUtils.isEmpty treats null as
     * empty, so the first request never resets the counts.
     */
    String mLastPhoneNumber;

}
