/*
 * Shows a feedback form whose preset issue tags depend on the login step passed in the launching
 * intent, and sends the typed text plus saved contact details to analytics and a diagnostics
 * archive upload. onCreate restores the email, city and carrier from default SharedPreferences and
 * reveals only the tags for the given step. Tapping a tag, or the automatic tap in steps 2 and 4,
 * logs an analytics event and appends the tag text to the feedback box. The send menu item
 * validates, saves the contact fields back, builds the report, deletes screenshots, schedules the
 * upload and then finishes through a keyboard-hiding delay.
 */
package com.zenrimex.cyvabex;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import com.cyvabex.R;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.call2.UmengAnalytics;
import com.zenrimex.cyvabex.login.VerifyActivity;
import com.zenrimex.cyvabex.util.Toasts;
import com.cyvabex.ui.ActionBarUtils;
import com.cyvabex.ui.DiagnosticsUploader;
import com.cyvabex.ui.LoginManager;
import com.cyvabex.ui.MtcNotify;
import com.cyvabex.ui.ThemeManager;

import java.io.File;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.feedback_txt)
    EditText mEditTextFeedback;

    @BindView(R.id.contact_info)
    EditText mEditTextEmail;

    @BindView(R.id.issue_log_in_failed)
    TextView mTxtLogInFailed;

    @BindView(R.id.issue_register_failed)
    TextView mTxtRegisterFailed;

    @BindView(R.id.issue_not_receive_code)
    TextView mTxtNotReceiveCode;

    @BindView(R.id.issue_cant_make_calls)
    TextView mTxtCantMakeCalls;

    @BindView(R.id.issue_service_unavailable)
    TextView mTxtServiceUnavailable;

    @BindView(R.id.issue_volume_too_low)
    TextView mTxtVolumeTooLow;

    @BindView(R.id.issue_no_rcs_contacts)
    TextView mTxtNoRcsContacts;

    @BindView(R.id.issue_always_show_calling)
    TextView mTxtAlwaysShowCalling;

    @BindView(R.id.issue_always_show_ringing)
    TextView mTxtAlwaysShowRinging;

    @BindView(R.id.issue_always_show_connecting)
    TextView mTxtAlwaysShowConnecting;

    @BindView(R.id.contact_city)
    EditText mEditTextCity;

    @BindView(R.id.contact_carrier)
    EditText mEditTextCarrier;

    /**
     * Set once in onCreate from the intent, defaulting to 3 when the extra is absent; it selects
     * the visible tags, and later decides whether the device id is appended (2 or 4) and whether
     * VerifyActivity is started (2).
     */
    private int loginStep;

    @Override
    protected final int getLayoutResId() {
        return R.layout.feedback;
    }

    @Override
    protected final String getToolbarTitle() {
        return getString(R.string.Send_feedback);
    }

    @Override
    protected final String getPageName() {
        return "FeedbackActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The bound view fields are used right after this call, so they must already be set when
        // super.onCreate returns.
        super.onCreate(savedInstanceState);

        // 加载用户信息
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        String email = sp.getString("feedback_email", "");
        String city = sp.getString("feedback_city", "");
        String carrier = sp.getString("feedback_carrier", "");

        mEditTextEmail.setText(email);
        mEditTextCity.setText(city);
        mEditTextCarrier.setText(carrier);

        loginStep = getIntent().getIntExtra("extra_login_step", 3);
        // Each case wraps the label in '#' so it reads as a tag once copied into the feedback
        // text; any value outside 1 to 5 leaves every tag in its layout state.
        switch (loginStep) {
            case 1:
                mTxtLogInFailed.setText("#" + getString(R.string.Log_in_failed) + "#");
                mTxtLogInFailed.setVisibility(View.VISIBLE);
                break;
            case 2:
                mTxtNotReceiveCode.setText("#" + getString(R.string.Didnt_receive_code) + "#");
                mTxtNotReceiveCode.setVisibility(View.VISIBLE);
                mEditTextCity.setVisibility(View.VISIBLE);
                mEditTextCarrier.setVisibility(View.VISIBLE);
                // Step 2 puts focus on the carrier field, but the synthetic tap below still
                // pre-fills the feedback box with the tag text.
                mEditTextCarrier.requestFocus();
                // Calling onClick directly logs the not_receive_code event and appends the tag, so
                // the report is never sent without it; hiding issue_type then removes the choice
                // of other issues.
                onClick(mTxtNotReceiveCode);
                findViewById(R.id.issue_type).setVisibility(View.GONE);
                break;
            case 3:
                mTxtNoRcsContacts.setText("#" + getString(R.string.No_rcs_contacts_format, LoginManager.getAppLabel()) + "#");
                mTxtNoRcsContacts.setVisibility(View.VISIBLE);
                mTxtCantMakeCalls.setText("#" + getString(R.string.Cant_make_calls) + "#");
                mTxtCantMakeCalls.setVisibility(View.VISIBLE);
                mTxtAlwaysShowCalling.setText("#" + getString(R.string.Always_show_calling) + "#");
                mTxtAlwaysShowCalling.setVisibility(View.VISIBLE);
                mTxtAlwaysShowRinging.setText("#" + getString(R.string.Always_show_ringing) + "#");
                mTxtAlwaysShowRinging.setVisibility(View.VISIBLE);
                mTxtAlwaysShowConnecting.setText("#" + getString(R.string.Always_show_connecting) + "#");
                mTxtAlwaysShowConnecting.setVisibility(View.VISIBLE);
                mTxtVolumeTooLow.setText("#" + getString(R.string.Volume_too_low) + "#");
                mTxtVolumeTooLow.setVisibility(View.VISIBLE);
                break;
            case 4:
                mTxtServiceUnavailable.setText("#" + getString(R.string.Service_unavailable) + "#");
                mTxtServiceUnavailable.setVisibility(View.VISIBLE);
                mEditTextEmail.requestFocus();
                // Same pattern as step 2: the service_unavailable tag is logged and inserted
                // automatically, and the issue type section is hidden.
                onClick(mTxtServiceUnavailable);
                findViewById(R.id.issue_type).setVisibility(View.GONE);
                break;
            case 5:
                mTxtRegisterFailed.setText("#" + getString(R.string.Sign_up_failed) + "#");
                mTxtRegisterFailed.setVisibility(View.VISIBLE);
                break;
        }

        // createFeedbackItemDrawable is called separately for every tag, including the ones kept
        // hidden for this step.
        ViewCompat.setBackground(mTxtLogInFailed, ThemeManager.createFeedbackItemDrawable());
        ViewCompat.setBackground(mTxtRegisterFailed, ThemeManager.createFeedbackItemDrawable());
        ViewCompat.setBackground(mTxtCantMakeCalls, ThemeManager.createFeedbackItemDrawable());
        ViewCompat.setBackground(mTxtNotReceiveCode, ThemeManager.createFeedbackItemDrawable());
        ViewCompat.setBackground(mTxtServiceUnavailable, ThemeManager.createFeedbackItemDrawable());
        ViewCompat.setBackground(mTxtAlwaysShowCalling, ThemeManager.createFeedbackItemDrawable());
        ViewCompat.setBackground(mTxtAlwaysShowConnecting, ThemeManager.createFeedbackItemDrawable());
        ViewCompat.setBackground(mTxtAlwaysShowRinging, ThemeManager.createFeedbackItemDrawable());
        ViewCompat.setBackground(mTxtNoRcsContacts, ThemeManager.createFeedbackItemDrawable());
        ViewCompat.setBackground(mTxtVolumeTooLow, ThemeManager.createFeedbackItemDrawable());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.send, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the send item is handled here; every other item falls through to the superclass.
        if (item.getItemId() == R.id.send) {
            // An empty feedback box blocks sending: the dialog asks for a description and OK puts
            // focus back in the box, while the contact fields stay unsaved.
            if (TextUtils.isEmpty(mEditTextFeedback.getText().toString())) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.Describe_the_issue_your_encountered);
                builder.setPositiveButton(R.string.OK, (dialogInterface, which) -> mEditTextFeedback.requestFocus());
                final Dialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            } else {

                String email = mEditTextEmail.getText().toString();
                String city = mEditTextCity.getText().toString();
                String carrier = mEditTextCarrier.getText().toString();

                // 保存用户信息
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                // Values are stored even when empty, so clearing a field here also clears what the
                // next onCreate restores.
                editor.putString("feedback_email", email);
                editor.putString("feedback_city", city);
                editor.putString("feedback_carrier", carrier);
                editor.apply();

                // feedback
                StringBuilder sb = new StringBuilder();
                // Each non-empty contact value goes on its own line wrapped in '#'; with feedback
                // "hi", email "E", empty city and carrier "C" the report is "hi\n\n#E#\n#C#".
                sb.append(mEditTextFeedback.getText().toString());
                if (!TextUtils.isEmpty(email)) {
                    sb.append("\n\n");
                    sb.append("#");
                    sb.append(email);
                    sb.append("#");
                }
                if (!TextUtils.isEmpty(city)) {
                    sb.append("\n");
                    sb.append("#");
                    sb.append(city);
                    sb.append("#");
                }
                if (!TextUtils.isEmpty(carrier)) {
                    sb.append("\n");
                    sb.append("#");
                    sb.append(carrier);
                    sb.append("#");
                }
                // Only the steps that skip the issue chooser (2 and 4) add the device id as a last
                // tagged line.
                if (loginStep == 2 || loginStep == 4) {
                    sb.append("\n");
                    sb.append("#");
                    sb.append(LoginManager.getDeviceId());
                    sb.append("#");
                }
                // The whole report is sent as the value of a single feedback_send event, and the
                // same string is passed to the archive upload below.
                UmengAnalytics.onEvent(this, "feedback_send", sb.toString());

                // 删掉截图
                File screenshotDir = new File(LoginManager.getScreenshotDir());
                if (screenshotDir.exists()) {
                    ActionBarUtils.deleteFile(screenshotDir);
                }

                // Upload diagnostics; the crash log is deleted once the archive commit succeeds
                DiagnosticsUploader.scheduleArchiveCommit(MtcNotify.addCallback(new MtcNotify.NotifyCallback() {
                    @Override
                    public void onNotify(String name, int id, String obj) {
                        // Only the commit-OK notification deletes the crash log; any other
                        // notification leaves it in place.
                        if ("MtcAcvCommitOkNotification".equals(name)) {
                            File crashLog = new File(LoginManager.getCrashDir());
                            if (crashLog.exists()) {
                                ActionBarUtils.deleteFile(crashLog);
                            }
                        }
                        // The callback removes itself on its first notification whatever its name,
                        // so it can act at most once per send.
                        MtcNotify.removeCallback(id, this);
                    }
                }), true, sb.toString(), null);
                // Step 2 opens the verification screen before this activity finishes, so the user
                // goes back to code entry.
                if (loginStep == 2) {
                    VerifyActivity.start(this);
                }

                // show toast
                Toasts.showResourceToast(this, R.string.Thank_you_for_your_report);
                finish();

            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        // 隐藏键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditTextFeedback.getWindowToken(), 0);
        mEditTextFeedback.postDelayed(() -> super.finish(), 100);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // Each tag id maps to its own feedback_error_type value; views with other ids log nothing
        // and are not appended.
        if (id == R.id.issue_log_in_failed) {
            UmengAnalytics.onEvent(this, "feedback_error_type", "log_in_failed");

        } else if (id == R.id.issue_not_receive_code) {
            UmengAnalytics.onEvent(this, "feedback_error_type", "not_receive_code");

        } else if (id == R.id.issue_cant_make_calls) {
            UmengAnalytics.onEvent(this, "feedback_error_type", "cant_make_calls");

        } else if (id == R.id.issue_service_unavailable) {
            UmengAnalytics.onEvent(this, "feedback_error_type", "service_unavailable");

        } else if (id == R.id.issue_volume_too_low) {
            UmengAnalytics.onEvent(this, "feedback_error_type", "volume_too_low");

        } else if (id == R.id.issue_no_rcs_contacts) {
            UmengAnalytics.onEvent(this, "feedback_error_type", "no_rcs_contacts");

        } else if (id == R.id.issue_always_show_calling) {
            UmengAnalytics.onEvent(this, "feedback_error_type", "always_show_calling");

        } else if (id == R.id.issue_always_show_connecting) {
            UmengAnalytics.onEvent(this, "feedback_error_type", "always_show_connecting");

        } else if (id == R.id.issue_always_show_ringing) {
            UmengAnalytics.onEvent(this, "feedback_error_type", "always_show_ringing");

        } else if (id == R.id.issue_register_failed) {
            UmengAnalytics.onEvent(this, "feedback_error_type", "register_failed");
        }

        // Only the ten tag views are cast to TextView here, so a click from any other view never
        // reaches the cast.
        if (id == R.id.issue_log_in_failed
                || id == R.id.issue_not_receive_code
                || id == R.id.issue_cant_make_calls
                || id == R.id.issue_service_unavailable
                || id == R.id.issue_volume_too_low
                || id == R.id.issue_no_rcs_contacts
                || id == R.id.issue_always_show_calling
                || id == R.id.issue_always_show_ringing
                || id == R.id.issue_always_show_connecting
                || id == R.id.issue_register_failed) {
            String text = ((TextView) v).getText().toString();
            String feedback = mEditTextFeedback.getText().toString();
            // The contains check stops duplicates: tapping "#X#" on an empty box gives "#X# ", and
            // tapping it again leaves the text as it is.
            if (!feedback.contains(text)) {
                mEditTextFeedback.setText(feedback + text + " ");
                Editable editable = mEditTextFeedback.getText();
                // setText resets the cursor, so it is moved to the end of the new text for further
                // typing.
                Selection.setSelection(editable, editable.length());
            }
        }
    }

}
