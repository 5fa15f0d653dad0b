/*
 * Lets the user set a first password or change an existing one. The mode is chosen once in
 * onCreate from isPasswordNotSet; in set mode the old-password field is hidden and never bound, so
 * oldPasswordEdit and its toggle stay null. onSetPassword checks the inputs locally, disables the
 * button, shows a progress dialog and asks MtcUe to change the password, passing the id returned
 * when this activity registered with MtcNotify. The outcome comes back through onNotify: success
 * stores the new password and saves the provision before closing, and failure goes to
 * showChangeFailure. resetSubmitState clears the busy state on each of these paths and again in
 * onDestroy.
 */
package com.zenrimex.cyvabex.login;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Selection;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.zenrimex.cyvabex.call2.UmengAnalytics;
import com.zenrimex.cyvabex.common.BaseActionBarActivity;
import com.zenrimex.cyvabex.util.PasswordToggle;
import com.zenrimex.cyvabex.util.Toasts;
import com.zenrimex.cyvabex.util.ViewBackgrounds;
import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcConstants;
import com.cyvabex.cloud.lemon.MtcProf;
import com.cyvabex.cloud.lemon.MtcUe;
import com.cyvabex.cloud.lemon.MtcUeDb;
import com.cyvabex.ui.ActionBarUtils;
import com.cyvabex.ui.LoginManager;
import com.cyvabex.ui.MtcNotify;
import com.cyvabex.ui.ThemeManager;

public class PasswordActivity extends BaseActionBarActivity implements View.OnClickListener, View.OnFocusChangeListener, MtcNotify.NotifyCallback {
    private EditText oldPasswordEdit;
    private ImageButton oldShowPasswordButton;
    private EditText newPasswordEdit;
    private ImageButton newShowPasswordButton;
    private Button nextButton;
    private ProgressDialog progressDialog;

    /**
     * True when the account has no user-chosen password. It is fixed in onCreate and then picks
     * the titles and toasts, and decides whether the old password is checked.
     */
    private boolean isSettingPassword;

    @Override
    protected final String getPageName() {
        return "PasswordActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        // This must run before the views are bound, because it decides whether the old-password
        // field is set up at all.
        isSettingPassword = isPasswordNotSet();
        ActionBarUtils.setupActionBar(this, isSettingPassword ? getString(R.string.Set_password) : getString(R.string.Change_password));

        View oldPasswordLayout = findViewById(R.id.old_password);
        if (isSettingPassword) {
            oldPasswordLayout.setVisibility(View.GONE);
        } else {
            oldPasswordLayout.setVisibility(View.VISIBLE);
            oldPasswordEdit = (EditText) oldPasswordLayout.findViewById(R.id.et_password);
            oldPasswordEdit.setOnFocusChangeListener(this);
            oldPasswordEdit.setHint(getString(R.string.Enter_your_old_password));
            oldShowPasswordButton = (ImageButton) oldPasswordLayout.findViewById(R.id.btn_show_password);
            oldShowPasswordButton.setOnClickListener(this);
            // The eye button is shown only while its field has focus, and onFocusChange keeps that
            // in step later; selected=true marks the text as hidden, and onClick flips it.
            oldShowPasswordButton.setVisibility(oldPasswordEdit.hasFocus() ? View.VISIBLE : View.INVISIBLE);
            oldShowPasswordButton.setSelected(true);
        }
        View newPasswordLayout = findViewById(R.id.new_password);
        newPasswordEdit = (EditText) newPasswordLayout.findViewById(R.id.et_password);
        newPasswordEdit.setOnFocusChangeListener(this);
        newPasswordEdit.setHint(getString(R.string.Set_new_password));
        newShowPasswordButton = (ImageButton) newPasswordLayout.findViewById(R.id.btn_show_password);
        newShowPasswordButton.setOnClickListener(this);
        newShowPasswordButton.setVisibility(newPasswordEdit.hasFocus() ? View.VISIBLE : View.INVISIBLE);
        newShowPasswordButton.setSelected(true);

        nextButton = (Button) findViewById(R.id.btn_next);

        ViewBackgrounds.applyDefaultBackground(nextButton);

        // The null checks are needed because in set mode the old-password field and its toggle
        // were never bound.
        if (oldPasswordEdit != null) {
            oldPasswordEdit.setBackgroundDrawable(ThemeManager.createTextFieldDrawable());
        }
        if (newPasswordEdit != null) {
            newPasswordEdit.setBackgroundDrawable(ThemeManager.createTextFieldDrawable());
        }
        if (oldShowPasswordButton != null) {
            oldShowPasswordButton.setImageDrawable(ThemeManager.createPasswordToggleDrawable());
        }
        if (newShowPasswordButton != null) {
            newShowPasswordButton.setImageDrawable(ThemeManager.createPasswordToggleDrawable());
        }

        // This id tags the change request so its notifications reach onNotify; it is removed again
        // in onDestroy.
        notifyCallbackId = MtcNotify.addCallback(this);
    }

    @Override
    protected void onDestroy() {
        // Dismisses any progress dialog that is still showing and re-enables the button before the
        // window goes away.
        resetSubmitState();
        MtcNotify.removeCallback(notifyCallbackId, this);
        super.onDestroy();
    }

    @Override
    public void finish() {
        // When the old-password field exists, the soft keyboard is hidden from its window and a
        // finish is also posted to run 100 ms later.
        if (oldPasswordEdit != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(oldPasswordEdit.getWindowToken(), 0);
            oldPasswordEdit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    PasswordActivity.super.finish();
                }
            }, 100);
        }
        super.finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        if (view == oldPasswordEdit) {
            oldShowPasswordButton.setVisibility(b ? View.VISIBLE : View.INVISIBLE);
        } else if (view == newPasswordEdit) {
            newShowPasswordButton.setVisibility(b ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // The selection is flipped first and visibility is set to its inverse. For example, the
        // first tap turns selected from true to false, so the password becomes visible.
        view.setSelected(!view.isSelected());
        if (view == oldShowPasswordButton) {
            PasswordToggle.setPasswordVisible(oldPasswordEdit, !view.isSelected());
            // Puts the cursor after the last character once the visibility has changed.
            Selection.setSelection(oldPasswordEdit.getEditableText(), oldPasswordEdit.getText().length());
        } else if (view == newShowPasswordButton) {
            PasswordToggle.setPasswordVisible(newPasswordEdit, !view.isSelected());
            Selection.setSelection(newPasswordEdit.getEditableText(), newPasswordEdit.getText().length());
        }
    }

    @Override
    public final void onNotify(String notification, int status, String param2) {
        // Notifications are told apart by their name string; status and param2 are not read.
        if ("MtcUeChangePasswordOkNotification".equals(notification)) {
            UmengAnalytics.onEvent(this, "password_ok", (String) null);
            resetSubmitState();

            // The password saved locally is read back from the new-password field, not from the
            // value that was submitted.
            MtcUeDb.Mtc_UeDbSetPassword(newPasswordEdit.getText().toString());
            MtcProf.Mtc_ProfSaveProvision();

            Toasts.showToast(this, isSettingPassword ? R.string.Set_password_successfully : R.string.Change_password_successfully);
            finish();
        } else if ("MtcUeChangePasswordDidFailNotification".equals(notification)) {
            showChangeFailure();
        }
    }

    /**
     * An account of id type 1 has no user-chosen password when the stored one is missing,
     * equals the device id or is outside 4 to 16 characters.
     */
    public static boolean isPasswordNotSet() {
        int idType = MtcUeDb.Mtc_UeDbGetIdType();
        // Only id type 1 is checked; every other type returns false and counts as having a
        // password. For example, a stored "abc" has 3 characters, so it counts as not set.
        if (idType == 1) {
            String password = MtcUeDb.Mtc_UeDbGetPassword();
            return password == null || TextUtils.equals(LoginManager.getDeviceId(), password)
                    || password.length() > 16 || password.length() < 4;
        }
        return false;
    }

    public void onSetPassword(View view) {
        UmengAnalytics.onEvent(this, "password_click", (String) null);
        if (oldPasswordEdit != null) {
            hideKeyboard(oldPasswordEdit);
        }
        hideKeyboard(newPasswordEdit);
        String oldPassword;
        String newPassword = null;
        // The stored password serves two checks: it verifies the typed old password, and it
        // rejects a new password that is unchanged. The second check applies in set mode too.
        String old = MtcUeDb.Mtc_UeDbGetPassword();
        boolean check = true;

        // In change mode the old field must be non-empty and must match the stored password.
        // Either failure clears check, so the new field is not even read.
        if (!isSettingPassword) {

            oldPassword = oldPasswordEdit.getText().toString();
            if (TextUtils.isEmpty(oldPassword)) {
                Toasts.showToast(this, R.string.Please_enter_password);
                check = false;
            } else if (!TextUtils.equals(oldPassword, old)) {
                Toasts.showToast(this, R.string.Old_password_incorrect);
                check = false;
            }
        }
        if (check) {
            newPassword = newPasswordEdit.getText().toString();
            // newPassword stays null after any failure, and that blocks the submit below. The new
            // password must be 4 to 16 characters, so "abc" (3) or a 17-character entry is
            // rejected. It must also differ from the stored one.
            if (TextUtils.isEmpty(newPassword) || newPassword.length() < 4
                    || newPassword.length() > 16) {
                Toasts.showToast(this, R.string.Please_set_new_password);
                newPassword = null;
            } else if (TextUtils.equals(old, newPassword)) {
                Toasts.showToast(this, R.string.Password_is_the_same);
                newPassword = null;
            }
        }

        if (newPassword != null) {
            UmengAnalytics.onEvent(this, "password", (String) null);
            nextButton.setEnabled(false);
            // A new dialog is created only when none is showing, so repeated taps do not stack
            // dialogs.
            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = ProgressDialog.show(PasswordActivity.this, null,
                        getString(R.string.Setting_password), true);
            }
            // The current password passed here is read again from MtcUeDb, not taken from the
            // old-password field.
            int ret = MtcUe.Mtc_UeChangePassword(notifyCallbackId, MtcUeDb.Mtc_UeDbGetPassword(), newPassword);
            // A non-ZOK return is reported through showChangeFailure, posted to
            // LoginManager.handler rather than run inline.
            if (ret != MtcConstants.ZOK) {
                LoginManager.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showChangeFailure();
                    }
                });
            }
        }
    }

    private void showChangeFailure() {
        UmengAnalytics.onEvent(this, "password_failed", (String) null);
        resetSubmitState();
        String networkFailedMessage = getString(R.string.Please_check_the_network_and_try_again);
        int state = LoginManager.getNetworkType();
        // A network type of -2 selects the check-the-network message; any other value shows
        // service-unavailable.
        if (state == -2) {
            showErrorDialog(networkFailedMessage);
        } else {
            showErrorDialog(getString(R.string.Service_temporarily_unavailable));
        }
    }

    private void showErrorDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(isSettingPassword ? R.string.Failed_to_set_password : R.string.Failed_to_change_password);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.OK, null);
        builder.create().show();
    }

    private void resetSubmitState() {
        // This can run more than once: the dialog is dismissed and set to null, so a later call
        // only re-enables the button.
        nextButton.setEnabled(true);
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Holds the id returned by MtcNotify.addCallback; it is 0 until onCreate registers this
     * activity.
     */
    private int notifyCallbackId;

    private void hideKeyboard(final View view) {
        // The hide is posted to the view's queue, so it runs after work already pending on that
        // view.
        view.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        });
    }
}
