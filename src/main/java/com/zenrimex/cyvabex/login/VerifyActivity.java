/*
 * Collects a verification code for the displayed number and submits it either as a number binding
 * or as a login, then reports the outcome. onCreate registers the screen with LoginManager as a
 * state listener and with MtcNotify as a notify callback. onNext picks the path from MtcUeDb's id
 * type: bind results come back through onNotify and login progress through onStateChanged, and
 * both paths show and clear the same progress dialog. A static ResendHandler counts down the
 * resend delay on resendText and keeps the seconds left in a static field, so a later instance can
 * resume the count. VerifyHelpActivity is opened for result code 1, and its answer either resends
 * the code by call or cancels this screen.
 */
package com.zenrimex.cyvabex.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenrimex.cyvabex.FeedbackActivity;
import com.zenrimex.cyvabex.util.Toasts;
import com.zenrimex.cyvabex.util.ViewBackgrounds;
import com.zenrimex.cyvabex.analytics.Analytics2;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcConstants;
import com.cyvabex.cloud.lemon.MtcProf;
import com.cyvabex.cloud.lemon.MtcUe;
import com.cyvabex.cloud.lemon.MtcUeDb;
import com.cyvabex.ui.LoginManager;
import com.cyvabex.ui.MtcNotify;
import com.cyvabex.ui.ThemeManager;

import java.lang.ref.WeakReference;

/**
 * Screen where the user types the code sent to the number stored in MtcUeDb, or to the number
 * that EXTRA_PHONE names. For id type 3 the code binds that number and the result arrives through
 * MtcNotify. For other id types it logs in,
 * and progress comes through LoginManager state changes.
 */
public class VerifyActivity extends BaseActivity implements MtcNotify.NotifyCallback, LoginManager.StateListener {

    /**
     * Sent as the type value in the signupLoginResult failure event; it is not read anywhere else.
     */
    static final String EXTRA_TYPE = "extra_type";

    /**
     * Source label for analytics; when it is empty or absent, the verifyResult and
     * signupLoginResult events in onStateChanged are skipped.
     */
    static final String EXTRA_FROM = "extra_from";

    /** The number to bind, when it is not the account's user name. */
    static final String EXTRA_PHONE = "extra_phone";

    /**
     * Seconds left on the resend countdown. ResendHandler writes it on every tick and all
     * instances share it; zero means there is no countdown to resume.
     */
    private static int countdownSeconds = 0;

    private static WeakReference<VerifyActivity> activityRef = null;

    /**
     * Static, so queued countdown messages outlive a single screen; each message carries the
     * TextView it updates in obj.
     */
    private static Handler handler = new ResendHandler();

    /**
     * True until the help screen has been opened once. The first open shows the confirm-number
     * step, and later opens go straight to the voice step with the current countdown.
     * cancelAndFinish sets it back to true.
     */
    private boolean helpPending = true;

    /**
     * Set by a failure with error 3 or 4; while it is set, onNext refuses to submit and shows the
     * expired-code dialog. It is cleared by state 6 or by any later failure reported while the
     * network check passes.
     */
    private boolean codeExpired = false;

    /**
     * Id returned by MtcNotify.addCallback. It is passed to the bind request so that its
     * notifications reach this screen, and used again to unregister in onDestroy.
     */
    private int notifyCallbackId;

    /**
     * Only one dialog is kept; showProgress reuses it while it is showing.
     */
    private ProgressDialog progressDialog;

    private String fromSource;

    private String verifyType;

    /**
     * Number that is displayed and bound; it falls back to the account user name when EXTRA_PHONE
     * is absent.
     */
    private String phoneNumber;

    private TextView resendText;

    private Button nextButton;

    private EditText codeInput;

    @Override
    protected final String getPageName() {
        return "VerifyActivity";
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.activity_verify;
    }

    @Override
    protected final String getToolbarTitle() {
        return getString(R.string.Enter_verification_code);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        fromSource = intent.getStringExtra(EXTRA_FROM);
        verifyType = intent.getStringExtra(EXTRA_TYPE);

        phoneNumber = intent.hasExtra(EXTRA_PHONE) ? intent.getStringExtra(EXTRA_PHONE) : MtcUeDb.Mtc_UeDbGetUserName();
        ((TextView) findViewById(R.id.tv_phone_number)).setText(phoneNumber);
        codeInput = (EditText) findViewById(R.id.et_verification_code);
        nextButton = (Button) findViewById(R.id.btn_next);
        resendText = (TextView) findViewById(R.id.tv_resend);
        resendText.setEnabled(false);
        // A 60-second countdown is queued first. If an earlier screen left seconds on the shared
        // counter, that message is removed and the countdown resumes from the saved value instead;
        // for example, with 42 left the text reads 42 plus the seconds suffix and ticking
        // continues from 42.
        Message message = Message.obtain(handler, COUNTDOWN_WHAT, resendText);
        message.arg1 = 60;
        handler.removeMessages(COUNTDOWN_WHAT);
        handler.sendMessage(message);

        if (countdownSeconds != 0) {
            resendText.setText(countdownSeconds + getString(R.string.s));
            Message message2 = Message.obtain(handler, COUNTDOWN_WHAT, resendText);
            message2.arg1 = countdownSeconds;
            handler.removeMessages(COUNTDOWN_WHAT);
            handler.sendMessage(message2);
        } else {
            // With no countdown to resume the resend text is set here, but the queued 60-second
            // message replaces it with the seconds display once the handler runs.
            resendText.setText(R.string.Send_code_again);
        }

        activityRef = new WeakReference<>(this);
        LoginManager.addListener(this);

        // Theme
        ViewBackgrounds.applyDefaultBackground(nextButton);
        resendText.setTextColor(ThemeManager.getCheckedColorStateList());
        resendText.setBackgroundDrawable(ThemeManager.createRaisedDrawable(getResources().getColor(R.color.background)));

        // The code field uses the primary-coloured focused drawable when focused and the default
        // drawable in every other state. The empty state set must be added last because
        // StateListDrawable picks the first entry that matches.
        StateListDrawable itemBgDrawable = new StateListDrawable();

        // mutate keeps the colour filter off other users of the same drawable resource.
        Drawable focusedDrawable = getResources().getDrawable(R.drawable.textfield_focused).mutate();
        focusedDrawable.setColorFilter(ThemeManager.getPrimaryColor(), PorterDuff.Mode.SRC_ATOP);

        itemBgDrawable.addState(new int[]{android.R.attr.state_focused}, focusedDrawable);
        itemBgDrawable.addState(new int[]{}, getResources().getDrawable(R.drawable.textfield_default));
        codeInput.setBackgroundDrawable(itemBgDrawable);

        TextView helpTxt = (TextView) findViewById(R.id.txt_not_receive_code);
        helpTxt.setTextColor(ThemeManager.getPrimaryColor());
        helpTxt.setBackgroundDrawable(ThemeManager.createRaisedDrawable(getResources().getColor(R.color.background)));

        notifyCallbackId = MtcNotify.addCallback(this);
    }


    @Override
    public void onBackPressed() {
        // With id type 3, back simply cancels; on the login path it first asks for confirmation to
        // change the number.
        if (MtcUeDb.Mtc_UeDbGetIdType() == 3) {
            cancelAndFinish();
        } else {
            onChangeNumber(null);
        }
    }

    @Override
    protected void onDestroy() {
        // Dropping this screen's pending ticks and clearing the shared counter stops a later
        // instance from resuming this countdown.
        handler.removeMessages(COUNTDOWN_WHAT, resendText);
        countdownSeconds = 0;
        hideProgress();
        LoginManager.removeListener(this);
        MtcNotify.removeCallback(notifyCallbackId, this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one onNotReceiveCode uses. The voice flag is checked first, so if
        // both flags were set the code is resent by call and the screen stays open.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (data.getBooleanExtra(VerifyHelpActivity.EXTRA_RECEIVE_BY_VOICE, false)) {
                resendCode("call");
            } else if (data.getBooleanExtra(VerifyHelpActivity.EXTRA_CHANGE_NUMBER, false)) {
                cancelAndFinish();
            }
        }
    }

    /**
     * Also called for back presses, with a null view; VerifyActivityClickListener handles the
     * confirm button.
     */
    public void onChangeNumber(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.Change_number_confirm);
        builder.setNegativeButton(R.string.Cancel, null);
        builder.setPositiveButton(R.string.Change_number, VerifyActivityClickListener.create(this));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Checks run in order: an empty code shows a toast, an expired code shows the expired dialog,
     * and only after both pass is the keyboard hidden and progress shown.
     */
    public void onNext(View view) {
        Analytics2.logEvent(this, "verify_click");
        final String code = codeInput.getText().toString();
        if (code.length() == 0) {
            Toasts.showToast2(this, R.string.Enter_verification_code);
            return;
        }

        if (codeExpired) {
            showErrorDialog(getString(R.string.Verification_code_expired_description));
            return;
        }

        codeInput.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager)getApplicationContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);
            }
        });
        showProgress(R.string.Logging_in);

        // Binding needs both id type 3 and a logged-in user; otherwise the code goes to a login. A
        // bind call returning anything but ZOK is treated as an immediate failure, and
        // onBindFailed is posted to LoginManager's handler.
        if (MtcUeDb.Mtc_UeDbGetIdType() == 3 && LoginManager.getLoginedUser() != null) {
            int err = MtcUe.Mtc_UeBindRelationship(notifyCallbackId, code,
                    3, phoneNumber);
            if (err != MtcConstants.ZOK) {
                LoginManager.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onBindFailed();
                    }
                });
            }
        } else {
            // Without a stored password the code is used to fetch one; with a password the account
            // is created from the code, user name and password. Either way the results arrive
            // through onStateChanged.
            String password = MtcUeDb.Mtc_UeDbGetPassword();
            if (password == null || TextUtils.isEmpty(password)) {
                LoginManager.fetchPassword(code, MtcUeDb.Mtc_UeDbGetUserName());
            } else {
                LoginManager.createAccountWithAuthCode(code, MtcUeDb.Mtc_UeDbGetUserName(), password);
            }
        }
    }

    public void onResend(View view) {
        // When code requests are rate limited, a dialog shows the wait. The retry minutes both
        // select the plural form and fill it.
        if (!LoginManager.canRequestAuthCode()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            int retryAfterMinutes = LoginManager.getRetryAfterMinutes();
            String f = getResources().getQuantityString(R.plurals.minute_format, retryAfterMinutes, String.valueOf(retryAfterMinutes));
            builder.setTitle(R.string.Try_again_later);
            builder.setMessage(getString(R.string.Too_frequent_description_format, f));
            builder.setPositiveButton(R.string.OK, null);
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.Send_code_again_via);
            builder.setItems(R.array.get_code_via, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // List item 0 resends by SMS; any other item resends by call.
                    if (which == 0) {
                        resendCode("sms");
                    } else {
                        resendCode("call");
                    }
                }
            });
            builder.create().show();
        }
    }

    /**
     * Resets the help flag and the shared countdown so that a new instance starts fresh, and
     * reports RESULT_CANCELED to the caller.
     */
    void cancelAndFinish() {
        helpPending = true;
        countdownSeconds = 0;
        setResult(RESULT_CANCELED);
        finish();
        hideProgress();
    }

    public void onNotReceiveCode(View view) {
        Analytics2.logEvent(this, "verify_not_receive_code");
        Intent intent = new Intent(this, VerifyHelpActivity.class);
        // First open: countdown 0 and the confirm-number step. Later opens: the voice step, whose
        // call button counts down from the seconds left here before it enables.
        if (helpPending) {
            intent.putExtra(VerifyHelpActivity.EXTRA_COUNT_DOWN, 0);
            intent.putExtra(VerifyHelpActivity.EXTRA_RECEIVE_BY_VOICE, false);
        } else {
            intent.putExtra(VerifyHelpActivity.EXTRA_COUNT_DOWN, countdownSeconds);
            intent.putExtra(VerifyHelpActivity.EXTRA_RECEIVE_BY_VOICE, true);
        }
        startActivityForResult(intent, 1);
        helpPending = false;
    }

    /**
     * States 5, 8 and 11 show progress with different texts; 6 clears the expired flag and hides
     * progress; 7, 10 and 13 are failures; 9 and 12 are success.
     */
    @Override
    public final void onStateChanged(int state, int error) {
        switch (state) {
            case 5:
                showProgress(R.string.Receiving_verification_code);
                break;
            case 6:
                codeExpired = false;
                hideProgress();
                break;
            case 7:
            case 10:
            case 13: {
                if (!TextUtils.isEmpty(fromSource)) {
                    Analytics2.logEvent(this, "verifyResult", "result", "fail", "action", fromSource);
                    Analytics2.logEvent(this, "signupLoginResult", "action", fromSource, "type", verifyType, "result", "fail", "error", String.valueOf(error));
                }
                hideProgress();
                // The network message is the default and is replaced by an error-specific one only
                // when LoginManager.checkNetwork() returns true.
                String errorMsg = getString(R.string.Please_check_the_network_and_try_again);
                if (LoginManager.checkNetwork()) {
                    codeExpired = false;
                    switch (error) {
                        case 2:
                            errorMsg = getString(R.string.Incorrect_verification_code);
                            codeInput.requestFocus();
                            break;
                        case 3:
                        case 4:
                            errorMsg = getString(R.string.Verification_code_expired_description);
                            // Stops the resend countdown and enables resend at once so a new code
                            // can be requested. Clearing the shared counter keeps a new instance
                            // from resuming the old count.
                            codeExpired = true;
                            handler.removeMessages(COUNTDOWN_WHAT);
                            resendText.setEnabled(true);
                            resendText.setText(getString(R.string.Send_code_again));
                            countdownSeconds = 0;
                            break;
                        // Shows its own dialog and returns, so the generic error dialog below is
                        // skipped for this error.
                        case 5: {
                            Analytics2.logEvent(this, "login_block");
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle(R.string.Service_unavailable);
                            if (!LoginManager.canRequestAuthCode()) {
                                int retryAfterMinutes = LoginManager.getRetryAfterMinutes();
                                String f = getResources().getQuantityString(R.plurals.minute_format, retryAfterMinutes, String.valueOf(retryAfterMinutes));
                                builder.setMessage(getString(R.string.Service_unavailable_description_format, f));
                            } else {
                                builder.setMessage(R.string.Service_unavailable_description);
                            }
                            builder.setNegativeButton(R.string.Feedback, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Analytics2.logEvent(VerifyActivity.this, "login_problem_block");
                                    Intent intent = new Intent(VerifyActivity.this, FeedbackActivity.class);
                                    intent.putExtra("extra_login_step", 4);
                                    startActivity(intent);
                                }
                            });
                            builder.setPositiveButton(R.string.OK, null);
                            AlertDialog dialog = builder.create();
                            dialog.setCanceledOnTouchOutside(true);
                            dialog.show();
                            return;
                        }
                        default: {
                            // Outside state 16 the error number is appended; for example, error 7
                            // gives the temporarily-unavailable text followed by " (code:7)". In
                            // state 16 the network message stays.
                            if (LoginManager.getState() != 16) {
                                errorMsg = getString(R.string.Service_temporarily_unavailable) + " (code:" + error + ")";
                            }
                            break;
                        }
                    }
                }
                showErrorDialog(errorMsg);
                break;
            }
            case 8:
            case 11:
                showProgress(R.string.Logging_in);
                break;
            case 9:
            case 12:
                if (!TextUtils.isEmpty(fromSource)) {
                    Analytics2.logEvent(this, "verifyResult", "result", "ok", "action", fromSource);
                }
                // Stops listening before login(1) so that later state changes no longer reach this
                // screen, then hands over to LaunchActivity and clears the phone-not-verified
                // flag.
                LoginManager.removeListener(this);
                LoginManager.login(1);
                LaunchActivity.finishWithUser(this);
                LoginManager.savePhoneNotVerified("0");
                break;
        }
    }

    @Override
    public final void onNetworkChanged(int networkType) {
    }

    @Override
    public final void onNotify(String name, int err, String param) {
        // On a successful bind, the id type is set to 1, the provision is saved, the
        // phone-not-verified flag is cleared and RESULT_OK is returned.
        if ("MtcUeBindRelationshipOkNotification".equals(name)) {
            Analytics2.logEvent(this, "verifyResult", "result", "ok", "action", "bind");
            hideProgress();
            MtcUeDb.Mtc_UeDbSetIdType(1);
            MtcProf.Mtc_ProfSaveProvision();
            LoginManager.savePhoneNotVerified("0");
            setResult(RESULT_OK);
            finish();
        } else if ("MtcUeBindRelationshipDidFailNotification".equals(name)) {
            onBindFailed();
        }
    }

    /**
     * Reached both from the failure notification and from a bind call that returned an error.
     * Network type -2 gives the check-network message; any other type gives the
     * temporarily-unavailable one.
     */
    private void onBindFailed() {
        Analytics2.logEvent(this, "verifyResult", "result", "fail", "action", "bind");
        hideProgress();

        String errorMsg = getString(R.string.Please_check_the_network_and_try_again);

        if (LoginManager.getNetworkType() == -2) {
            showErrorDialog(errorMsg);
        } else {
            showErrorDialog(getString(R.string.Service_temporarily_unavailable));
        }
    }

    /**
     * Starts without extras, so the number comes from MtcUeDb and the analytics that depend on the
     * source are skipped. CLEAR_TOP with SINGLE_TOP reuses an existing instance in the task and
     * clears the screens above it.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, VerifyActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * Disables Next while progress shows. A dialog that is already showing is kept, and its text
     * is not changed.
     */
    private void showProgress(int stringId) {
        nextButton.setEnabled(false);
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(this, null,
                    getString(stringId), true);
        }
    }

    /**
     * Re-enables Next even when no dialog is up, then dismisses and drops any dialog.
     */
    private void hideProgress() {
        nextButton.setEnabled(true);
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void showErrorDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.Log_in_failed);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.OK, null);
        builder.create().show();
    }

    /**
     * Always restarts the countdown at 60, dropping any queued tick, and shows progress until
     * LoginManager reports a new state.
     */
    private void resendCode(String type) {
        Analytics2.logEvent(this, "verify_resend");
        LoginManager.requestAuthCode(type);
        resendText.setEnabled(false);
        Message message = Message.obtain(handler, COUNTDOWN_WHAT, resendText);
        message.arg1 = 60;
        handler.removeMessages(COUNTDOWN_WHAT);
        handler.sendMessage(message);
        showProgress(R.string.Receiving_verification_code);
    }

    private static final int COUNTDOWN_WHAT = 12;

    /**
     * Counts down one second per message. Each tick stores arg1 in the shared counter, shows it
     * with the seconds suffix and queues arg1 - 1 after 1000 ms; at 0 it enables the view and
     * shows the resend text. Starting from 60, this takes 60 seconds and 61 messages.
     */
    private static final class ResendHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (COUNTDOWN_WHAT == msg.what) {
                int countdownSeconds = msg.arg1;
                VerifyActivity.countdownSeconds = countdownSeconds;
                TextView v = (TextView) msg.obj;
                // Resources come from the view's own context because the handler is static and
                // holds no screen.
                Resources res = v.getContext().getResources();
                String resend = countdownSeconds + res.getString(R.string.s);
                if (countdownSeconds > 0) {
                    v.setText(resend);
                    // The handled message is recycled once dispatch returns, so a copy is queued
                    // with its fields set explicitly.
                    Message message = Message.obtain(msg);
                    message.what = COUNTDOWN_WHAT;
                    message.arg1 = countdownSeconds - 1;
                    message.obj = msg.obj;
                    sendMessageDelayed(message, 1000);
                } else {
                    v.setEnabled(true);
                    v.setText(res.getString(R.string.Send_code_again));
                }
            }
        }
    }
}
