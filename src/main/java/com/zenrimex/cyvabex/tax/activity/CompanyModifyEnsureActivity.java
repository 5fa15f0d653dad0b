/*
 * Checks the user's phone with an SMS code, then either adds a company member or transfers the
 * company to another person, depending on the action type passed in the intent. onClick is the
 * single entry point for four buttons. The SMS button requests a code and starts a one-second
 * countdown on the button. The next button looks up the user for the typed phone and fills and
 * shows the confirmation dialog. The dialog's OK button posts the code with the member or transfer
 * data, and cancel closes the dialog. modifyDialog, timer and countdownTask are shared between
 * these steps, so OK and cancel can only work after the next step has built the dialog.
 */
package com.zenrimex.cyvabex.tax.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenrimex.cyvabex.common.BaseActionBarActivity;
import com.zenrimex.cyvabex.tax.api.ApiCallback;
import com.zenrimex.cyvabex.tax.api.ApiClient;
import com.zenrimex.cyvabex.tax.api.model.ApiResponse;
import com.zenrimex.cyvabex.tax.api.model.StaffMember;
import com.zenrimex.cyvabex.tax.api.params.RequestParams;
import com.zenrimex.cyvabex.util.ViewBackgrounds;
import com.zenrimex.cyvabex.util.Toasts;
import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcUeDb;
import com.cyvabex.ui.ActionBarUtils;
import com.cyvabex.ui.ThemeManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 验证信息
 */
public class CompanyModifyEnsureActivity extends BaseActionBarActivity implements View.OnClickListener {
    private Button nextButton;
    private String companyId;
    private String userType;
    /**
     * Serves both as the request trigger and as the countdown display, so its text, enabled state
     * and colour are all driven from the timer task.
     */
    Button smsCodeButton;
    /**
     * Seconds left before the SMS button is usable again: set to 60 on a successful request and
     * decremented once per tick.
     */
    int countdown;
    /**
     * Built by the next-button branch and set to null after cancel or a failed user lookup; the OK
     * and cancel branches dereference it without creating it.
     */
    private CompanyModifyDialog modifyDialog;
    /**
     * The first Timer is created with the activity but gets no task until a code request succeeds;
     * onDestroy cancels whichever Timer is current.
     */
    Timer timer = new Timer();
    private TextView phoneText;
    /**
     * Read once in onCreate; 11 selects the member path in both the SMS action parameter and the
     * OK handler, and any other value selects the transfer path.
     */
    private int actionType;
    //动作的类型，增加成员还是切换法人

    TimerTask countdownTask = createCountdownTask();

    /**
     * Returns a new task each time because a successful code request replaces both the Timer and
     * its task before scheduling again.
     */
    private TimerTask createCountdownTask() {
        return new TimerTask() {
            @Override
            public final void run() {
                // Timer runs tasks on its own background thread, so the button update is posted to
                // the main thread, where views may be touched.
                runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        // The value is decremented before it is shown, so starting from 60 the
                        // first tick shows 59 and the 60th tick shows 0.
                        countdown--;
                        smsCodeButton.setText(String.valueOf(countdown));
                        // On the 61st tick countdown reaches -1: the timer stops and the "-1" just
                        // set is replaced at once by the original label, with the button enabled
                        // again.
                        if (countdown < 0) {
                            timer.cancel();
                            smsCodeButton.setText("获取验证码");
                            smsCodeButton.setEnabled(true);
                            smsCodeButton.setTextColor(getResources().getColor(R.color.theme_rosered_primary));
                        }
                    }
                });
            }
        };
    }

    /**
     * Wires the buttons and reads the three intent extras; companyId and userType are not used
     * here and are forwarded unchanged in the OK requests.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_modify_ensure);
        nextButton = (Button) findViewById(R.id.btn_next);
        smsCodeButton = (Button) findViewById(R.id.get_sms_code_button);
        phoneText = (TextView) findViewById(R.id.et_phone);
        nextButton.setOnClickListener(this);
        smsCodeButton.setOnClickListener(this);
        companyId = getIntent().getStringExtra("param_company_id");
        userType = getIntent().getStringExtra("param_user_type");
        // A missing activity-type extra defaults to 11, so callers that omit it get the member
        // path.
        actionType = getIntent().getIntExtra("param_activity_type", 11);
        ViewBackgrounds.applyDefaultBackground(nextButton);
        nextButton.setTextColor(ThemeManager.getWhiteColorStateList());
        findViewById(R.id.phone_number).setBackgroundDrawable(ThemeManager.accentRippleDrawable());
        ActionBarUtils.setTitle(this, "修改信息");
    }

    /**
     * Handles clicks from the activity and also from the dialog, because the next branch registers
     * this same listener on the dialog's cancel and OK buttons.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.get_sms_code_button) {
            //点击获取验证码
            RequestParams requestParams = new RequestParams();
            // Spaces are stripped before sending, so a typed "123 456" goes out as "123456".
            requestParams.put("phone", phoneText.getText().toString().replace(" ", ""));
            if (actionType == 11) {
                requestParams.put("action", "editCompany");
            } else {
                requestParams.put("action", "transfer");
            }
            // If the request fails or the response is unsuccessful, nothing changes: the button
            // stays enabled and no countdown starts.
            ApiClient.get(this, "/code/sms?", requestParams, R.string.request_empty_string, new ApiCallback() {
                @Override
                public final void onSuccess(ApiResponse response) {
                    if (response.isSuccess()) {
                        Toasts.showToast(CompanyModifyEnsureActivity.this, "验证码获取成功");
                        // Disabling the button here blocks repeat requests until the countdown
                        // task enables it again.
                        smsCodeButton.setEnabled(false);
                        smsCodeButton.setTextColor(getResources().getColor(R.color.black_with_alpha));
                        countdown = 60;
                        //已取消的计时器和任务不能再次调度，每次重新创建
                        timer.cancel();
                        timer = new Timer();
                        countdownTask = createCountdownTask();
                        // The first tick runs 1000 ms after scheduling and then repeats every 1000
                        // ms, so the button is disabled for about 61 seconds.
                        timer.schedule(countdownTask, 1000, 1000);
                    }
                }

                @Override
                public final void onFailure() {

                }
            });
        } else if (id == R.id.btn_next) {
            RequestParams requestParams = new RequestParams();
            // Unlike the SMS request, the phone is sent exactly as typed, spaces included.
            requestParams.put("phone", ((EditText) findViewById(R.id.et_phone)).getText().toString());
            // A new dialog is built on every press and replaces any earlier reference.
            modifyDialog = new CompanyModifyDialog(this, R.layout.company_modify_dialog);
            modifyDialog.findViewById(R.id.cancel_button).setOnClickListener(this);
            modifyDialog.findViewById(R.id.ok_button).setOnClickListener(this);
            Display display = getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams layoutParams = modifyDialog.getWindow().getAttributes();
            // The dialog takes 90% of the display width, for example 972 px on a 1080 px wide
            // screen.
            layoutParams.width = (int) (display.getWidth() * 0.9);
            modifyDialog.getWindow().setAttributes(layoutParams);
            //如果有人名，则显示
            //如果没有人名，则空着
            ApiClient.get(this, "/company/user_company?", requestParams, R.string.request_empty_string, new ApiCallback() {
                @Override
                public final void onSuccess(ApiResponse response) {
                    // The dialog is shown only after a successful lookup; on an unsuccessful
                    // response the reference is cleared and the dialog is never shown.
                    if (response.isSuccess()) {
                        StaffMember companyTransfer = new StaffMember(response.getDataObject());
                        // When the lookup returns a name, both fields hold the returned values and
                        // are locked; otherwise only the phone is filled, from the activity's own
                        // field, and the name stays editable for input.
                        if (!TextUtils.isEmpty(companyTransfer.name)) {
                            modifyDialog.nameEdit.setText(companyTransfer.name);
                            modifyDialog.phoneEdit.setText(companyTransfer.phone);
                            // Both focusability and the enabled state are turned off so the field
                            // can neither take focus nor accept input.
                            modifyDialog.nameEdit.setFocusable(false);
                            modifyDialog.phoneEdit.setFocusable(false);
                            modifyDialog.nameEdit.setEnabled(false);
                            modifyDialog.phoneEdit.setEnabled(false);
                        } else {
                            modifyDialog.phoneEdit.setText(phoneText.getText().toString());
                            modifyDialog.phoneEdit.setFocusable(false);
                            modifyDialog.phoneEdit.setEnabled(false);

                        }
                        modifyDialog.show();
                    } else {
                        modifyDialog = null;
                    }
                }


                @Override
                public final void onFailure() {

                }
            });

        } else if (id == R.id.ok_button) {
            //点击按钮的动作
            if (actionType == 11) {
                //增加成员的时候
                String code = ((EditText) findViewById(R.id.et_sms_code)).getText().toString();
                // The phone query parameter comes from MtcUeDb.Mtc_UeDbGetPhone(), while the typed
                // number is sent separately as userPhone.
                String phone = MtcUeDb.Mtc_UeDbGetPhone();
                // The code and phone go in the URL-encoded query string; the remaining fields go
                // in the POST parameters.
                String url = "/company/member?code=" + Uri.encode(code) + "&phone=" + Uri.encode(phone);
                RequestParams requestParams = new RequestParams();
                requestParams.put("companyId", companyId);
                // The name is whatever the dialog holds: the looked-up name, or the text the user
                // typed when the lookup returned none.
                requestParams.put("name", modifyDialog.nameEdit.getText().toString());
                requestParams.put("userPhone", ((EditText) findViewById(R.id.et_phone)).getText().toString());
                requestParams.put("type", userType);
                ApiClient.post(this, url, requestParams, R.string.request_empty_string, new ApiCallback() {
                    @Override
                    public final void onSuccess(ApiResponse response) {
                        if (response.isSuccess()) {
                            // RESULT_OK tells the caller the change went through; the dialog is
                            // dismissed before finish so no window stays attached to the finished
                            // activity.
                            setResult(RESULT_OK);
                            if (modifyDialog != null) {
                                modifyDialog.dismiss();
                            }
                            finish();
                        }
                    }


                    @Override
                    public final void onFailure() {

                    }
                });
            } else {
                //切换法人
                String code = ((EditText) findViewById(R.id.et_sms_code)).getText().toString();
                // In the transfer path, the receiver's phone and name both come from the dialog,
                // not from the activity's phone field.
                String newUserPhone = modifyDialog.phoneEdit.getText().toString();
                String newUserName = modifyDialog.nameEdit.getText().toString();
                // An empty name stops the request, and the dialog stays open so the user can fill
                // it in.
                if (TextUtils.isEmpty(newUserName)) {
                    Toasts.showResourceToast(this, R.string.name_should_not_be_empty);
                } else {
                    // Here the phone query parameter is the receiver's number, unlike the member
                    // path.
                    String url = "/company/transfer?code=" + Uri.encode(code) + "&phone=" + Uri.encode(newUserPhone);
                    RequestParams requestParams = new RequestParams();
                    requestParams.put("companyId", companyId);
                    requestParams.put("receiverName", newUserName);
                    requestParams.put("receiverPhone", newUserPhone);
                    requestParams.put("type", userType);

                    ApiClient.post(this, url, requestParams, R.string.request_empty_string, new ApiCallback() {
                        @Override
                        public final void onSuccess(ApiResponse response) {
                            if (response.isSuccess()) {
                                setResult(RESULT_OK);
                                if (modifyDialog != null) {
                                    modifyDialog.dismiss();
                                }
                                Toasts.showToast(CompanyModifyEnsureActivity.this, "公司转移成功！");
                                finish();
                            }
                        }


                        @Override
                        public final void onFailure() {

                        }
                    });
                }

            }
        } else if (id == R.id.cancel_button) {
            // After cancel the reference is null, so pressing next again is the only way to get a
            // new dialog.
            modifyDialog.dismiss();
            modifyDialog = null;
        }
    }


    /**
     * A non-cancelable dialog with name and phone fields whose underline is tinted with the
     * theme's primary colour while the field has focus.
     */
    private final class CompanyModifyDialog extends Dialog {
        private EditText nameEdit;
        private EditText phoneEdit;

        public CompanyModifyDialog(Context context, int layout) {
            super(context, R.style.company_modify_dialog);
            setContentView(layout);
            // Back presses and outside touches do not close the dialog; only the cancel button, or
            // a successful OK request, dismisses it.
            setCancelable(false);
            nameEdit = (EditText) findViewById(R.id.name_edit_text_view);
            phoneEdit = (EditText) findViewById(R.id.phone_number_edit_text_view);
            // The phone starts disabled here, and the next-button callback also disables it in
            // both of its branches.
            phoneEdit.setEnabled(false);
            StateListDrawable stateListDrawable = new StateListDrawable();
            // mutate() gives this drawable its own state, so the colour filter does not tint other
            // users of the same resource.
            Drawable focusedState = getResources().getDrawable(R.drawable.textfield_focused).mutate();
            focusedState.setColorFilter(ThemeManager.getPrimaryColor(), PorterDuff.Mode.SRC_ATOP);
            stateListDrawable.addState(new int[]{android.R.attr.state_focused}, focusedState);
            Drawable defaultState = getResources().getDrawable(R.drawable.textfield_default);
            // The empty state set matches every state, so it must be added after the focused
            // entry, since a StateListDrawable uses the first entry that matches.
            stateListDrawable.addState(new int[]{}, defaultState);
            nameEdit.setBackgroundDrawable(stateListDrawable);

            // A second, separate set of drawables is built for the phone field, because a drawable
            // instance holds state for a single view.
            StateListDrawable stateListDrawable2 = new StateListDrawable();
            Drawable focusedState2 = getResources().getDrawable(R.drawable.textfield_focused).mutate();
            focusedState2.setColorFilter(ThemeManager.getPrimaryColor(), PorterDuff.Mode.SRC_ATOP);
            stateListDrawable2.addState(new int[]{android.R.attr.state_focused}, focusedState2);
            Drawable defaultState2 = getResources().getDrawable(R.drawable.textfield_default);
            stateListDrawable2.addState(new int[]{}, defaultState2);
            phoneEdit.setBackgroundDrawable(stateListDrawable2);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops any running countdown so no task posts button updates after the activity is
        // destroyed.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    protected final String getCustomTitle() {
        return null;
    }

    @Override

    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button finishes without calling setResult, so the caller receives the default
        // RESULT_CANCELED.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
