/*
 * Each edit to the name field cancels and restarts a 500 ms handler message. When that message
 * fires, the lowercased text goes through the local validator and then through an account query.
 * The query callback writes into the shared UsernameValidator errorCode, and validateUsername
 * turns that code into the field's error text or the "available" hint. Saving starts a 2 second
 * handler message and a reset request at the same time; each sets one flag, and finishResetIfReady
 * acts only once both are set. The destroyed flag and a comparison against pendingUsername stop
 * late replies from touching the screen.
 */
package com.zenrimex.cyvabex;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.common.WeakHandler;
import com.zenrimex.cyvabex.util.Toasts;
import com.zenrimex.cyvabex.util.UsernameValidator;
import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcProf;
import com.cyvabex.cloud.lemon.MtcUe;
import com.cyvabex.cloud.lemon.MtcUeDb;
import com.cyvabex.ui.MtcNotify;
import com.cyvabex.ui.ThemeManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lets the user pick a CyvaBex id. Typing is debounced, checked locally, and then checked with the
 * server for availability. Saving waits for both the server reply and a 2 second timer.
 */
public class PickCyvabexIdActivity extends BaseActivity {

    ProgressBar progressBar;
    Button continueButton;
    TextView availableHint;


    private ProgressDialog progressDialog;
    /**
     * Notification name from the reset reply, read by finishResetIfReady to choose between success
     * and failure.
     */
    private String resetResult;
    /**
     * Lowercased name that was last checked and is later sent by onSave. Every edit sets it back
     * to null, so a query reply for older text no longer matches it.
     */
    private String pendingUsername;

    /**
     * handleMessage gets the owning activity as its obj argument, and each message reaches the
     * fields through that owner.
     */
    ActivityHandler handler = new ActivityHandler(this);

    static final class ActivityHandler extends WeakHandler {

        /**
         * Sent 500 ms after the last edit, to check the typed name.
         */
        private static final int MSG_VALIDATE_NAME = 1;
        /**
         * Sent 2000 ms after onSave, marking the minimum wait as over.
         */
        private static final int MSG_SAVE_TIMEOUT = 2;

        public ActivityHandler(PickCyvabexIdActivity owner) {
            super(owner);
        }

        @Override
        public final void handleMessage(Message msg, Object obj) {
            final PickCyvabexIdActivity owner = (PickCyvabexIdActivity) obj;
            if (msg.what == MSG_VALIDATE_NAME) {
                // Lowercased first, so typing "Alice" checks and saves "alice".
                owner.pendingUsername = owner.usernameField.getText().toString().toLowerCase();
                // When the local check fails, no server query is made. The spinner hides, continue
                // stays disabled, and the validator's current error code is shown.
                if (!UsernameValidator.getInstance().validate(owner.pendingUsername)) {
                    owner.progressBar.setVisibility(View.GONE);
                    owner.continueButton.setEnabled(false);
                    owner.validateUsername(owner.pendingUsername);
                    return;
                }

                owner.progressBar.setVisibility(View.VISIBLE);
                // Captured so the callback can tell whether the field still holds the name this
                // query was for.
                final String username = owner.pendingUsername;
                MtcUe.Mtc_UeQueryAccount(MtcNotify.addCallback(
                        new MtcNotify.NotifyCallback() {
                            @Override
                            public void onNotify(String description, int p0, String dictionary) {
                                owner.log("mtcNotified name:" + description + "cookie"
                                        + p0 + "info" + dictionary);
                                // The reply is stale if the activity was destroyed or the text
                                // changed meanwhile. The callback is unregistered without updating
                                // any views.
                                if (owner.destroyed || !username.equals(owner.pendingUsername)) {
                                    MtcNotify.removeCallback(p0, this);
                                    return;
                                }
                                if ("MtcUeQueryAccountOkNotification".equals(description)) {
                                    try {
                                        JSONObject outputObj = new JSONObject(dictionary);
                                        // Reason 1 sets errorCode 0 (available) and enables
                                        // continue. Reason 0 sets errorCode 1. Any other value
                                        // leaves the error code and the button as they were.
                                        int status = outputObj.getInt("MtcUeReasonKey");
                                        if (status == 1) {
                                            UsernameValidator.getInstance().errorCode = 0;
                                            owner.continueButton.setEnabled(true);
                                        } else if (status == 0) {
                                            UsernameValidator.getInstance().errorCode = 1;
                                            owner.continueButton.setEnabled(false);
                                        }
                                    } catch (JSONException e) {
                                        // A reply that cannot be parsed is recorded as error -1.
                                        UsernameValidator.getInstance().errorCode = -1;
                                        owner.continueButton.setEnabled(false);
                                        e.printStackTrace();
                                    }
                                } else if ("MtcUeQueryAccountDidFailNotification".equals(description)) {
                                    // A failed query is recorded as error code 6, the same code
                                    // used for a failed save.
                                    UsernameValidator.getInstance().errorCode = 6;
                                    owner.continueButton.setEnabled(false);
                                }
                                owner.progressBar.setVisibility(View.GONE);
                                owner.validateUsername(username);
                                // The cookie identifies this registration, so each query callback
                                // is removed after its first relevant reply.
                                MtcNotify.removeCallback(p0, this);
                            }
                        }
                ), 3, username);
            } else if (msg.what == MSG_SAVE_TIMEOUT) {
                // The timer half of the save is done. Whether the save completes now depends on
                // resetAccepted.
                owner.resetDone = true;
                owner.finishResetIfReady();
            }
        }
    }


    /**
     * Set when any reset reply arrives; one of the two conditions for finishing a save.
     */
    private boolean resetAccepted = false;

    /**
     * Set when MSG_SAVE_TIMEOUT fires; the other condition for finishing a save.
     */
    private boolean resetDone = false;

    /**
     * Set in onDestroy and checked by query callbacks before they touch views.
     */
    private boolean destroyed = false;


    TextInputLayout inputLayout;
    private EditText usernameField;

    @Override
    protected final int getLayoutResId() {
        return R.layout.activity_pick_cyvabex_id;
    }

    @Override
    protected final String getToolbarTitle() {
        return "";
    }

    @Override
    protected final String getPageName() {
        return PickCyvabexIdActivity.class.getSimpleName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressBar = (ProgressBar) findViewById(R.id.pb_loading);
        continueButton = (Button) findViewById(R.id.btn_continue);
        continueButton.setBackgroundDrawable(ThemeManager.createLaunchButtonDrawable());
        availableHint = (TextView) findViewById(R.id.tv_username_available);
        inputLayout = (TextInputLayout) findViewById(R.id.layout_text_input);
        usernameField = inputLayout.getEditText();
        usernameField.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke cancels the pending check and restarts the timer. Typing "abc"
                // quickly therefore sends one check, for "abc", 500 ms after the last key.
                handler.removeMessages(ActivityHandler.MSG_VALIDATE_NAME);
                continueButton.setEnabled(false);
                pendingUsername = null;
                if (!TextUtils.isEmpty(s.toString())) {
                    handler.sendEmptyMessageDelayed(ActivityHandler.MSG_VALIDATE_NAME, 500);
                } else {
                    // An empty field is never checked: the error, the hint and the spinner are
                    // cleared right away.
                    inputLayout.setError(null);
                    inputLayout.setErrorEnabled(false);
                    availableHint.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    protected void onDestroy() {
        // Clearing both messages keeps the handler from reaching views after destruction. The
        // destroyed flag covers query replies that are still on their way.
        handler.removeMessages(ActivityHandler.MSG_VALIDATE_NAME);
        handler.removeMessages(ActivityHandler.MSG_SAVE_TIMEOUT);
        destroyed = true;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        super.onDestroy();
    }

    /**
     * Sends pendingUsername, which is set only after a debounced check. The continue button is
     * enabled only after the server reports the name as available.
     */
    public void onSave(View v) {
        continueButton.setEnabled(false);
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(PickCyvabexIdActivity.this, null, getString(R.string.Setting), true);
        } else {
            progressDialog.setMessage(getString(R.string.Setting));
        }
        // Example: a reply at 300 ms waits until the timer at 2000 ms before the dialog closes; a
        // reply at 3000 ms completes the save at 3000 ms.
        handler.sendEmptyMessageDelayed(ActivityHandler.MSG_SAVE_TIMEOUT, 2000);
        MtcUe.Mtc_UeResetUserName(MtcNotify.addCallback(
                new MtcNotify.NotifyCallback() {
                    // Any reply name marks the reset as answered. finishResetIfReady then decides
                    // what the name means.
                    @Override public void onNotify(String name, int cookie, String info) {
                        resetResult = name;
                        resetAccepted = true;
                        finishResetIfReady();
                        MtcNotify.removeCallback(cookie, this);
                    }
                }
        ), pendingUsername);
    }

    private void finishResetIfReady() {
        if (resetDone && resetAccepted) {
            continueButton.setEnabled(true);
            // Called from both the timer and the reply callback, so the dialog may already be
            // gone.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            // On success, the name is stored locally, the provision is saved and the screen
            // closes. On failure, error 6 is shown. Any other name only re-enables the button.
            if ("MtcUeResetUsernameOkNotification".equals(resetResult)) {
                Toasts.showToast(this, R.string.Set_successfully);
                MtcUeDb.Mtc_UeDbSetUserName(pendingUsername);
                MtcProf.Mtc_ProfSaveProvision();
                finish();
            } else if ("MtcUeResetUsernameDidFailNotification".equals(resetResult)) {
                UsernameValidator.getInstance().errorCode = 6;
                validateUsername(pendingUsername);
            }
            // Both flags are cleared, so the next save again waits for both a new timer and a new
            // reply.
            resetDone = false;
            resetAccepted = false;
        }
    }

    final void validateUsername(final String username) {
        // Error code 0 means valid. Any other code shows the validator's message for this name,
        // and null clears the error.
        boolean isValid = UsernameValidator.getInstance().errorCode == 0 ? true : false;
        inputLayout.setError(isValid ? null : UsernameValidator.getInstance().getErrorMessage(username));
        if (isValid) {
            // The hint appears 150 ms later, while a failure hides it at once.
            availableHint.postDelayed(() -> availableHint.setVisibility(View.VISIBLE), 150);
        } else {
            availableHint.setVisibility(View.GONE);
        }
    }
}
