/*
 * Lets the user enter a country dial code and a phone number, validates the number, then asks the
 * server whether it is free to use. If it is, the number is verified either through Account Kit or
 * by an SMS code checked in VerifyActivity. The Account Kit path then requests a client auth code
 * and binds it to the number. On success the number is stored in MtcUeDb, provisioning is saved
 * and the activity finishes with RESULT_OK. Every server step registers an MtcNotify callback,
 * passes the returned cookie to an MtcUe call, and has the callback remove itself. The fields
 * dialCode, regionCode and phoneNumber are shared by those callbacks, and onContinue must set
 * phoneNumber before any of them run.
 */
package com.zenrimex.cyvabex.login.newlogin;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.facebook.accountkit.Account;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitCallback;
import com.facebook.accountkit.AccountKitError;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.PhoneNumber;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.accountkit.ui.AccountKitConfiguration;
import com.facebook.accountkit.ui.LoginType;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.zenrimex.cyvabex.CountryListActivity;
import com.zenrimex.cyvabex.FeedbackActivity;
import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.analytics.Analytics2;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.call2.CountryCodeUtil;
import com.zenrimex.cyvabex.call2.PhoneNumberFormattingWatcher;
import com.zenrimex.cyvabex.contact.PhoneUtils;
import com.zenrimex.cyvabex.login.VerifyActivity;
import com.zenrimex.cyvabex.settings.AdvancedSettingsActivity;
import com.zenrimex.cyvabex.util.ViewBackgrounds;
import com.zenrimex.cyvabex.util.Toasts;
import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcConstants;
import com.cyvabex.cloud.lemon.MtcProf;
import com.cyvabex.cloud.lemon.MtcProfDb;
import com.cyvabex.cloud.lemon.MtcUe;
import com.cyvabex.cloud.lemon.MtcUeDb;
import com.cyvabex.cloud.lemon.MtcUtil;
import com.cyvabex.ui.ActionBarUtils;
import com.cyvabex.ui.DebugLog;
import com.cyvabex.ui.DiagnosticsUploader;
import com.cyvabex.ui.KeyboardUtils;
import com.cyvabex.ui.LoginManager;
import com.cyvabex.ui.MtcNotify;
import com.cyvabex.ui.ThemeManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * Acts as its own click and focus listener for the country code field. onContinue(View) has the
 * signature a layout onClick attribute needs, and no listener for it is registered in this class.
 */
public class VerifyPhoneActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * The three request codes tell apart the child activities whose results arrive in
     * onActivityResult.
     */
    private static final int REQUEST_SELECT_COUNTRY = 1;
    private static final int REQUEST_VERIFY_PHONE = 2;
    private static final int REQUEST_ACCOUNT_KIT = 3;

    private Button continueButton;

    private EditText countryCodeInput;

    EditText phoneInput;

    /**
     * Once updateCountryCodeDisplay has run, this holds a plus-prefixed code such as "+44". It is
     * used for display, for formatting the international number and for the Account Kit prefill.
     */
    String dialCode;
    /**
     * Region such as "GB", used for the as-you-type formatter, for the country field text and as
     * the parse region for the line1 number.
     */
    private String regionCode;

    /**
     * Kept so the old watcher can be removed before a new one is attached when the region changes;
     * otherwise both would reformat the same text.
     */
    private TextWatcher phoneFormatter;

    private ProgressDialog progressDialog;

    /**
     * Number of the previous SMS request in this activity; requesting a different number resets
     * LoginManager's auth code counts.
     */
    String lastPhoneNumber;

    /**
     * International number validated in onContinue; every later callback sends or stores this
     * field, not the current text of the input.
     */
    String phoneNumber;

    /**
     * Set to "accountKit" or "phone" only after the account query reports the number as available,
     * and stays null before that; the error handlers copy it into analytics.
     */
    String verifyType;

    /**
     * Caller-supplied "extra_from" value, attached to the analytics events.
     */
    String fromSource;

    /**
     * The caller gets RESULT_OK only after a number has been verified and stored; every other exit
     * leaves the default result.
     */
    public static void start(Activity activity, String from, int requestCode) {
        Intent intent = new Intent(activity, VerifyPhoneActivity.class);
        intent.putExtra("extra_from", from);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Starting through the fragment routes the result to the fragment's own onActivityResult.
     */
    public static void start(Fragment fragment, String from, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), VerifyPhoneActivity.class);
        intent.putExtra("extra_from", from);
        fragment.startActivityForResult(intent, requestCode);
    }

    //
    // BaseActivity
    //

    @Override
    protected final int getLayoutResId() {
        return R.layout.activity_verify_phone;
    }

    @Override
    protected final String getToolbarTitle() {
        return getString(R.string.Verify_phone);
    }

    @Override
    protected final String getPageName() {
        return "VerifyPhoneActivity";
    }

    //
    // Activity
    //

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Wires the views, then prefills the dial code, region and number from the profile, the
        // SIM or the locale, in that order of preference.
        super.onCreate(savedInstanceState);
        continueButton = (Button) findViewById(R.id.btn_continue);
        ViewBackgrounds.applyDefaultBackground(continueButton);
        continueButton.setTextColor(ThemeManager.getWhiteColorStateList());
        countryCodeInput = (EditText) findViewById(R.id.et_country_code);
        countryCodeInput.setOnClickListener(this);
        countryCodeInput.setOnFocusChangeListener(this);
        phoneInput = (EditText) findViewById(R.id.et_phone);

        // StateListDrawable uses the first state set that matches, and the empty set matches every
        // state, so the focused entry must be added first. mutate() keeps the color filter off
        // other users of the same drawable resource.
        StateListDrawable sld = new StateListDrawable();
        Drawable focusedDrawable = getResources().getDrawable(R.drawable.textfield_focused).mutate();
        focusedDrawable.setColorFilter(ThemeManager.getRoseRedPrimaryColor(), PorterDuff.Mode.SRC_ATOP);
        sld.addState(new int[] { android.R.attr.state_focused }, focusedDrawable);
        sld.addState(new int[] {}, getResources().getDrawable(R.drawable.textfield_default));
        phoneInput.setBackgroundDrawable(sld);

        // The stored user name is taken to start with the dial code plus one separator character;
        // for a dial code of length 3, the first 4 characters are dropped.
        String currentUserName = MtcUeDb.Mtc_UeDbGetUserName();
        String currentPhone = null;
        if (!TextUtils.isEmpty(currentUserName)) {
            dialCode = MtcProfDb.Mtc_ProfDbGetCountryCode();
            if (!TextUtils.isEmpty(dialCode)) {
                currentPhone = currentUserName.substring(dialCode.length() + 1);
            }
        }
        // Region fallback chain: region of the profile dial code, then the SIM country ISO, then
        // the default locale's country upper-cased, and finally "US".
        if (!TextUtils.isEmpty(dialCode)) {
            regionCode = CountryCodeUtil.getRegionByDialCode(dialCode);
        }
        if (TextUtils.isEmpty(regionCode)) {
            regionCode = ActionBarUtils.getSimCountryIso(this);
            if (TextUtils.isEmpty(regionCode)) {
                regionCode = Locale.getDefault().getCountry();
                if (TextUtils.isEmpty(regionCode)) {
                    regionCode = "US";
                } else {
                    regionCode = regionCode.toUpperCase(Locale.US);
                }
            }
        }
        // With no profile number, the line1 number is parsed against the region. A success
        // overwrites dialCode with the bare numeric country code (no "+", e.g. "44") and sets the
        // national number. A parse failure is only printed, leaving both values unchanged.
        if (TextUtils.isEmpty(currentPhone)) {
            String l1n = ActionBarUtils.getLine1Number(this);
            if (!TextUtils.isEmpty(l1n)) {
                try {
                    PhoneNumberUtil util = PhoneNumberUtil.getInstance();
                    Phonenumber.PhoneNumber pn = util.parse(l1n, regionCode);
                    dialCode = String.valueOf(pn.getCountryCode());
                    currentPhone = String.valueOf(pn.getNationalNumber());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // A missing or empty profile dial code is replaced from the region.
        if (TextUtils.isEmpty(dialCode)) {
            dialCode = CountryCodeUtil.getDialCodeByRegion(regionCode);
        }
        // The text must be set before setupPhoneFormatter, which reformats whatever digits the
        // field holds; updateCountryCodeDisplay also adds the "+" to a bare code from
        // libphonenumber.
        phoneInput.setText(currentPhone);
        updateCountryCodeDisplay();
        setupPhoneFormatter(regionCode);
        fromSource = getIntent().getStringExtra("extra_from");
        Analytics2.logEvent(this, "verifyPhoneCreate", "from", fromSource);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The SMS verification cancel is logged before the RESULT_OK filter, because every non-OK
        // result returns there.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_VERIFY_PHONE && resultCode == RESULT_CANCELED) {
            Analytics2.logEvent(this, "verifyPhoneResult",
                    "type", "phone", "from", fromSource, "result", "cancel");
        }
        if (resultCode != RESULT_OK) {
            return;
        }

        // A new country rebuilds the formatter, so digits already typed are reformatted for the
        // new region at once.
        if (requestCode == REQUEST_SELECT_COUNTRY) {
            dialCode = data.getStringExtra("extra_country_code");
            regionCode = CountryCodeUtil.getRegionByDialCode(dialCode);
            updateCountryCodeDisplay();
            setupPhoneFormatter(regionCode);
            return;
        }

        // VerifyActivity confirmed the SMS code: the validated number is stored and provisioning
        // saved before finishing with RESULT_OK.
        if (requestCode == REQUEST_VERIFY_PHONE) {
            Analytics2.logEvent(this, "verifyPhoneResult",
                    "type", "phone", "from", fromSource, "result", "ok");
            MtcUeDb.Mtc_UeDbSetPhone(phoneNumber);
            MtcProf.Mtc_ProfSaveProvision();
            setResult(RESULT_OK);
            finish();
            return;
        }
        if (requestCode == REQUEST_ACCOUNT_KIT) {
            // Account Kit result: cancellation only logs, and a token leads to fetching the
            // account to check which number was verified.
            AccountKitLoginResult loginResult = AccountKit.loginResultWithIntent(data);
            // A null result, or a non-null loginResult.getError(), ends the flow with no analytics event
            // and no message.
            if (loginResult == null || loginResult.getError() != null) {
                return;
            }
            if (loginResult.wasCancelled()) {
                Analytics2.logEvent(this, "loginAccountKitResult", "result", "cancel");
                Analytics2.logEvent(this, "verifyPhoneResult",
                        "type", "accountKit", "from", fromSource, "result", "cancel");
            } else if (loginResult.getAccessToken() != null) {
                AccountKit.getCurrentAccount(new AccountKitCallback<Account>() {
                    @Override
                    public void onSuccess(Account account) {
                        PhoneNumber phoneNumber = account.getPhoneNumber();
                        String pn = VerifyPhoneActivity.this.phoneNumber;
                        // PhoneNumber.toString() must equal the number validated in onContinue. A
                        // mismatch means a different number was verified inside Account Kit, which
                        // is logged as "changed" and shown as an invalid-number toast.
                        if (TextUtils.equals(phoneNumber.toString(), pn)) {
                            Analytics2.logEvent(VerifyPhoneActivity.this, "loginAccountKitResult", "result", "ok");
                            showProgress(R.string.Verifying);
                            // Two chained requests: the client auth code first, then on its OK
                            // notification a bind call that uses that code. Both share the
                            // "Verifying" progress dialog until a final notification hides it.
                            MtcNotify.NotifyCallback callback = new MtcNotify.NotifyCallback() {
                                @Override
                                public void onNotify(String name, int complete, String data) {
                                    DebugLog.info("VerifyPhoneActivity", "mtcUeRequestClientAuthCode name:" + name + "cookie" + complete);
                                    if ("MtcUeRequestClientAuthCodeOkNotification".equals(name)) {
                                        // authCode stays null only when data is not valid JSON;
                                        // optString returns an empty string for a missing key, so
                                        // that case still goes on to the bind call.
                                        String authCode = null;
                                        try {
                                            JSONObject jsonObject = new JSONObject(data);
                                            authCode = jsonObject.optString("MtcUeAuthCodeKey");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        if (authCode == null) {
                                            handleBindFailure();
                                        } else {
                                            MtcNotify.NotifyCallback callback = new MtcNotify.NotifyCallback() {
                                                @Override
                                                public void onNotify(String name, int complete, String data) {
                                                    DebugLog.info("VerifyPhoneActivity", "mtcUeBindRelationship name:" +
                                                            name + "cookie" + complete + "info" +data);
                                                    // Same success steps as the SMS path: store the
                                                    // number, save provisioning, hide progress and
                                                    // return RESULT_OK.
                                                    if ("MtcUeBindRelationshipOkNotification".equals(name)) {
                                                        Analytics2.logEvent(VerifyPhoneActivity.this, "verifyPhoneResult",
                                                                "type", "accountKit", "from", fromSource, "result", "ok");
                                                        MtcUeDb.Mtc_UeDbSetPhone(VerifyPhoneActivity.this.phoneNumber);
                                                        MtcProf.Mtc_ProfSaveProvision();
                                                        hideProgress();
                                                        setResult(RESULT_OK);
                                                        finish();
                                                    } else if ("MtcUeBindRelationshipDidFailNotification".equals(name)) {
                                                        handleBindFailure();
                                                    }
                                                    // The callback removes itself after any
                                                    // notification, using the cookie it was registered
                                                    // under, so one notification ends it.
                                                    MtcNotify.removeCallback(complete, this);
                                                }
                                            };
                                            // The token from addCallback lets the bind
                                            // notification reach this callback. A result other
                                            // than ZOK means no notification will come, so a
                                            // runnable built from the activity, token and callback
                                            // is posted to LoginManager.handler.
                                            int token = MtcNotify.addCallback(callback);
                                            int result = MtcUe.Mtc_UeBindRelationship(token, authCode,
                                                    3, VerifyPhoneActivity.this.phoneNumber);
                                            if (result != MtcConstants.ZOK) {
                                                LoginManager.handler.post(PhoneVerifyUpdateRunnable.create(VerifyPhoneActivity.this, token, callback));
                                            }
                                        }
                                    } else if ("MtcUeRequestClientAuthCodeDidFailNotification".equals(name)) {
                                        // The failure reason comes from MtcUeReasonKey; data that
                                        // is not valid JSON is reported as reason -1004.
                                        try {
                                            JSONObject jsonObject = new JSONObject(data);
                                            int reason = jsonObject.optInt("MtcUeReasonKey");
                                            handleVerifyError(reason);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            handleVerifyError(-1004);
                                        }
                                    }
                                    MtcNotify.removeCallback(complete, this);
                                }
                            };
                            // The callback is registered first because its cookie is an argument
                            // of the request.
                            int cookie = MtcNotify.addCallback(callback);
                            int result = MtcUe.Mtc_UeRequestClientAuthCode(3,
                                    cookie, 3, VerifyPhoneActivity.this.phoneNumber, 2000);
                            if (result != MtcConstants.ZOK) {
                                LoginManager.handler.post(PhoneVerifyCancelRunnable.create(VerifyPhoneActivity.this, cookie, callback));
                            }
                        } else {
                            Analytics2.logEvent(VerifyPhoneActivity.this, "loginAccountKitResult", "result", "changed");
                            Analytics2.logEvent(VerifyPhoneActivity.this, "verifyPhoneResult",
                                    "type", "accountKit", "from", fromSource, "result", "changed");
                            Toasts.showResourceToast(VerifyPhoneActivity.this, R.string.Phone_number_is_invalid);
                        }
                    }

                    // Errors are only logged; no progress dialog has been shown yet on this
                    // branch, so none needs hiding.
                    @Override
                    public void onError(AccountKitError accountKitError) {
                        Analytics2.logEvent(VerifyPhoneActivity.this, "loginAccountKitResult",
                                "result", "fail", "error", accountKitError.toString());
                        Analytics2.logEvent(VerifyPhoneActivity.this, "verifyPhoneResult",
                                "type", "accountKit", "from", fromSource, "result", "fail",
                                "error", accountKitError.toString());
                    }
                });
            }
        }
    }

    //
    // Click Listener
    //

    @Override
    public void onClick(View v) {
        // Click and focus both open the country list: a field that is not focused yet takes focus
        // on the first tap instead of receiving a click.
        if (v.getId() == R.id.et_country_code) {
            openCountryList();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v.getId() == R.id.et_country_code && hasFocus) {
            openCountryList();
        }
    }

    /**
     * Validates the number, checks the request rate limit, then queries whether the number's
     * account is available before choosing a verification path.
     */
    public void onContinue(View v) {
        KeyboardUtils.hideKeyboard(this, v);
        // A null result means getValidPhoneNumber has already shown a toast explaining the reason.
        phoneNumber = getValidPhoneNumber();
        if (phoneNumber == null) {
            return;
        }
        // Rate-limited: the dialog shows the wait from LoginManager, and a value of 5 fills the
        // plural resource with "5".
        if (!LoginManager.canRequestAuthCode()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(VerifyPhoneActivity.this);
            builder.setTitle(R.string.Try_again_later);
            int minutes = LoginManager.getRetryAfterMinutes();
            String time = getResources().getQuantityString(R.plurals.minute_format,
                    minutes, String.valueOf(minutes));
            builder.setMessage(getString(R.string.Too_frequent_description_format, time));
            builder.setPositiveButton(R.string.OK, null);
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            return;
        }

        // query account
        showProgress(R.string.Wait_for_a_moment_please);
        // The chosen dial code is handed to JApplication before the account query is sent.
        JApplication.setCountryCode(dialCode);
        MtcNotify.NotifyCallback callback = new MtcNotify.NotifyCallback() {
            @Override
            public void onNotify(String name, int complete, String data) {
                DebugLog.info("VerifyPhoneActivity", "mtcUeQueryAccount name:" + name + "cookie" + complete + "info" + data);
                // Stays true unless an OK notification carries parseable JSON. So a failure
                // notification or bad data shows the network dialog, while an OK notification with
                // a reason other than 0 or 1 shows nothing.
                boolean failure = true;
                if ("MtcUeQueryAccountOkNotification".equals(name)) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        int reason = jsonObject.optInt("MtcUeReasonKey");
                        failure = false;
                        if (reason == 1) { // available
                            hideProgress();

                            // In test mode any non-empty dial code uses Account Kit. Otherwise the
                            // code must also not be contained in "+86": "+86" goes to the SMS path
                            // and "+44" to Account Kit.
                            boolean shouldAccountKitLogin = AdvancedSettingsActivity.isTestModeEnabled(VerifyPhoneActivity.this) ? !TextUtils.isEmpty(dialCode)
                                    : !TextUtils.isEmpty(dialCode) &&
                                    !"+86".contains(dialCode);
                            Intent intent = null;
                            if (shouldAccountKitLogin) {
                                verifyType = "accountKit";
                                AccountKit.initialize(getApplicationContext());

                                // Account Kit is prefilled with the dial code and the raw digits
                                // of the field, not with the validated international number.
                                final String p = dialCode;
                                final String n = getDigitsFromInput();
                                intent = new Intent(VerifyPhoneActivity.this, AccountKitActivity.class);
                                AccountKitConfiguration.AccountKitConfigurationBuilder configurationBuilder =
                                        new AccountKitConfiguration.AccountKitConfigurationBuilder(
                                        LoginType.PHONE, AccountKitActivity.ResponseType.TOKEN);
                                configurationBuilder.setInitialPhoneNumber(new PhoneNumber(p, n));
                                configurationBuilder.setTheme(ThemeManager.getSecondaryLevel());
                                AccountKitConfiguration configuration = configurationBuilder.build();
                                intent.putExtra(AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION, configuration);

                                startActivityForResult(intent, REQUEST_ACCOUNT_KIT);
                            } else {
                                verifyType = "phone";
                                // The confirmation shows the dial code followed by the formatted
                                // text exactly as it appears in the field.
                                String pn = dialCode + " " + phoneInput.getText().toString();
                                String message = getString(R.string.
                                        Phone_number_login_confirm_description, pn);
                                AlertDialog.Builder builder = new AlertDialog.Builder(VerifyPhoneActivity.this)
                                        .setTitle(R.string.Phone_number_verification)
                                        .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Analytics2.logEvent(VerifyPhoneActivity.this, "login_via_sms");
                                                showProgress(R.string.Receiving_verification_code);
                                                // Re-validated at click time only to compare with
                                                // lastPhoneNumber; the request itself sends the
                                                // field phoneNumber set in onContinue.
                                                final String phoneNumber = getValidPhoneNumber();
                                                if (!TextUtils.isEmpty(lastPhoneNumber) &&
                                                        !TextUtils.equals(phoneNumber, lastPhoneNumber)) {
                                                    LoginManager.resetAuthCodeCounts();
                                                }
                                                lastPhoneNumber = phoneNumber;
                                                // Post-increment: the request receives the count
                                                // before this attempt, so the first request in a
                                                // session sends 0 if the counter starts there.
                                                int count = LoginManager.smsAuthCodeCount++;
                                                // The first format argument is the literal "%s", so
                                                // the resulting text still holds a %s placeholder
                                                // next to the app label.
                                                String message = getString(R.string.Verification_code_received_description_format,
                                                        "%s", LoginManager.getAppLabel());
                                                MtcNotify.NotifyCallback callback = new MtcNotify.NotifyCallback() {
                                                    @Override
                                                    public void onNotify(String name, int complete, String data) {
                                                        DebugLog.info("VerifyPhoneActivity", "mtcUeRequestAuthCode name:" + name + "cookie" + complete + "info" + data);
                                                        // The code was sent, so VerifyActivity is opened
                                                        // with extra_from "bind" and the number; its outcome
                                                        // returns as REQUEST_VERIFY_PHONE.
                                                        if ("MtcUeRequestAuthCodeOkNotification".equals(name)) {
                                                            hideProgress();
                                                            Intent verifyIntent = new Intent(VerifyPhoneActivity.this, VerifyActivity.class);
                                                            verifyIntent.putExtra("extra_from", "bind");
                                                            verifyIntent.putExtra("extra_phone", VerifyPhoneActivity.this.phoneNumber);
                                                            startActivityForResult(verifyIntent, REQUEST_VERIFY_PHONE);
                                                        } else if ("MtcUeRequestAuthCodeDidFailNotification".equals(name)) {
                                                            try {
                                                                JSONObject jsonObject = new JSONObject(data);
                                                                int reason = jsonObject.optInt("MtcUeReasonKey");
                                                                handleVerifyError(reason);
                                                            } catch (JSONException e) { e.printStackTrace(); handleVerifyError(-1004); }
                                                        }
                                                        MtcNotify.removeCallback(complete, this);
                                                    }
                                                };
                                                int token = MtcNotify.addCallback(callback);
                                                int result = MtcUe.Mtc_UeRequestAuthCode(0,
                                                        token, 1, VerifyPhoneActivity.this.phoneNumber, 2000, count, "sms", message);
                                                // Only a request accepted with ZOK is recorded for
                                                // rate limiting; a rejected one is reported through
                                                // the posted runnable.
                                                if (result != MtcConstants.ZOK) {
                                                    LoginManager.handler.post(PhoneVerifyHideRunnable.create(VerifyPhoneActivity.this, token, callback));
                                                } else {
                                                    LoginManager.recordAuthCodeRequest();
                                                }
                                            }
                                        })
                                        .setNegativeButton(getString(R.string.Change_number),
                                                (dialog, which) -> {
                                                    // Choosing to change the number logs a cancel and
                                                    // returns focus to the phone field; the cancel
                                                    // listener below logs the same event for back press
                                                    // or outside touch.
                                                    Analytics2.logEvent(VerifyPhoneActivity.this, "verifyPhoneResult",
                                                            "type", "phone", "from", fromSource, "result", "cancel");
                                                    phoneInput.requestFocus();
                                                })
                                        .setOnCancelListener((DialogInterface.OnCancelListener) dialog ->
                                                Analytics2.logEvent(VerifyPhoneActivity.this, "verifyPhoneResult",
                                                        "type", "phone", "from", fromSource, "result", "cancel"));
                                builder.setMessage(message);
                                builder.show();
                            }
                        } else if (reason == 0) {
                            // Reason 0 means the number is already signed up; showMessageDialog
                            // hides the progress dialog first.
                            showMessageDialog(getString(R.string.The_phone_number_have_signed_up));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (failure) {
                    showMessageDialog(getString(R.string.Please_check_the_network_and_try_again));
                }
                MtcNotify.removeCallback(complete, this);
            }
        };
        int cookie = MtcNotify.addCallback(callback);
        int result = MtcUe.Mtc_UeQueryAccount(cookie, 3, phoneNumber);
        if (result != MtcConstants.ZOK) {
            // The query was rejected at once, so no notification will arrive; the posted runnable
            // is built from the activity, cookie and callback.
            LoginManager.handler.post(PhoneVerifyShowRunnable.create(this, cookie, callback));
        }
    }

    /**
     * Logs the outcome, hides progress, then picks a message. With no network it always shows the
     * generic network text. Otherwise the reason selects the text, and reason 5 shows its own
     * dialog instead.
     */
    private void handleVerifyError(int reason) {
        // 57603 is logged as "wrongPassword"; every other reason is logged as "fail" with the
        // reason as the error value.
        if (reason == 57603) {
            Analytics2.logEvent(this, "verifyPhoneResult", "type", verifyType,
                    "from", fromSource, "result", "wrongPassword");
        } else {
            Analytics2.logEvent(this, "verifyPhoneResult", "type", verifyType,
                    "from", fromSource, "result", "fail", "error", String.valueOf(reason));
        }
        hideProgress();
        String message = getString(R.string.Please_check_the_network_and_try_again);
        if (!LoginManager.checkNetwork()) {
            showErrorDialog(message);
        } else {
            switch (reason) {
                case -1002:
                case 57606:
                case 57611:
                    // These three reasons also schedule a diagnostics archive tagged with the
                    // reason, MtcUtil's last error and the login state, then fall through to the
                    // default message.
                    String verifyTypeReason = String.valueOf(reason) +
                            MtcUtil.Mtc_GetLastError() + LoginManager.getState();
                    DiagnosticsUploader.scheduleArchiveCommit(0, false,
                            "login_fail" + ":" + verifyTypeReason, "login_fail");
                    // fall through
                default:
                    // When the login state is 16 the network text is kept; otherwise reason 7
                    // would read as the service-unavailable text followed by " (code:7)". The -5
                    // and -1004 values produced in this class land here.
                    message = LoginManager.getState() == 16 ?
                            message : getString(R.string.Service_temporarily_unavailable)
                            + " (code:" + reason + ")";
                    break;
                case 57603:
                    message = getString(R.string.Password_error_description);
                    break;
                case 2:
                    message = getString(R.string.Incorrect_verification_code);
                    break;
                case 3:
                case 4:
                    message = getString(R.string.Verification_code_expired_description);
                    break;
                case 5:
                    // Reason 5 shows a dialog with a Feedback button that opens FeedbackActivity
                    // with extra_login_step 4. The return skips the generic error dialog.
                    Analytics2.logEvent(this, "login_block");
                    AlertDialog.Builder builder9 = new AlertDialog.Builder(this);
                    builder9.setTitle(R.string.Service_unavailable);
                    // While LoginManager still blocks requests, the message includes the remaining
                    // minutes; otherwise a fixed description is shown.
                    if (!LoginManager.canRequestAuthCode()) {
                        int minutes = LoginManager.getRetryAfterMinutes();
                        String time = getResources().getQuantityString(R.plurals.minute_format,
                                minutes, String.valueOf(minutes));
                        builder9.setMessage(getString(R.string.Service_unavailable_description_format, time));
                    } else {
                        builder9.setMessage(R.string.Service_unavailable_description);
                    }
                    builder9.setNegativeButton(R.string.Feedback, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Analytics2.logEvent(VerifyPhoneActivity.this, "login_problem_block");
                            Intent intent = new Intent(VerifyPhoneActivity.this, FeedbackActivity.class);
                            intent.putExtra("extra_login_step", 4);
                            startActivity(intent);
                        }
                    });
                    builder9.setPositiveButton(R.string.OK, null);
                    AlertDialog dialog = builder9.create();
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                    return;
            }
            showErrorDialog(message);
        }
    }

    /**
     * Unlike handleVerifyError, no reason code is logged or shown. Network type -2 gets the
     * network text, and any other type gets the service-unavailable text.
     */
    final void handleBindFailure() {
        Analytics2.logEvent(this, "verifyPhoneResult",
                "type", verifyType, "from", fromSource, "result", "fail");
        hideProgress();
        String message = getString(R.string.Please_check_the_network_and_try_again);
        if (LoginManager.getNetworkType() == -2) {
            showErrorDialog(message);
        } else {
            message = getString(R.string.Service_temporarily_unavailable);
            showErrorDialog(message);
        }
    }

    /**
     * Touching outside does not close this dialog, unlike the other dialogs in this class; only OK
     * dismisses it.
     */
    private void showErrorDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.Verify_number_failed);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.OK, null);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Expects dialCode to be non-null. It normalizes "44" to "+44" and shows "GB +44";
     * getValidPhoneNumber and the +86 checks rely on the "+" this adds.
     */
    private void updateCountryCodeDisplay() {
        if (!dialCode.startsWith("+")) {
            dialCode = "+".concat(dialCode);
        }
        countryCodeInput.setText(regionCode + " " + dialCode);
    }

    /**
     * Replaces the as-you-type watcher for a region. If the constructor throws, phoneFormatter
     * keeps the earlier watcher, and that one is attached again.
     */
    private void setupPhoneFormatter(String region) {
        if (phoneFormatter != null) {
            phoneInput.removeTextChangedListener(phoneFormatter);
        }

        try {
            phoneFormatter = new PhoneNumberFormattingWatcher(region);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (phoneFormatter != null) {
            phoneInput.addTextChangedListener(phoneFormatter);
        }

        // Reformats the digits already in the field for the region and puts the cursor at the end,
        // so typing continues after the last digit.
        phoneInput.setText(PhoneUtils.formatAsYouType(region, getDigitsFromInput()));
        phoneInput.setSelection(phoneInput.getText().length());
    }

    /**
     * An empty "extra_country_code" is sent; the chosen code comes back under the same key in
     * onActivityResult.
     */
    private void openCountryList() {
        Intent intent = new Intent(this, CountryListActivity.class);
        intent.putExtra("extra_country_code", "");
        startActivityForResult(intent, REQUEST_SELECT_COUNTRY);
    }


    /**
     * If the phone number is valid, return international format number.
     *
     * @return A valid phone number in international format, if the phone number is invalid, return null.
     */
    protected final String getValidPhoneNumber() {
        // Works on digits only, so the leading "+" typed by the user is already gone here. Only a
        // leading 0 is actually removed before formatting.
        String digits = getDigitsFromInput();

        if (digits.length() == 0) {
            Toasts.showToast2(this, R.string.Enter_your_phone_number);
            return null;
        }

        if (digits.startsWith(dialCode)) {
            digits = digits.substring(dialCode.length());
        }
        if (digits.startsWith("+")) {
            digits = digits.substring(1);
        }
        if (digits.startsWith("0")) {
            // Remove heading 0
            digits = digits.substring(1);
        }

        // For "+44" the formatted result needs at least 3 + 5 = 8 characters to pass the
        // short-number check.
        String internationalNumber = PhoneUtils.formatNumber(dialCode, digits);
        int length = internationalNumber.length();
        if (length < dialCode.length() + 5) {
            Toasts.showToast2(this, R.string.Phone_number_too_short);
            return null;
        }

        // China
        if (dialCode.equals("+86")) {
            // Validate phone number
            if (length < 12 || length > 14) {
                Toasts.showToast2(this, R.string.Phone_number_is_invalid);
                return null;
            }
            if ((length == 14 && !internationalNumber.startsWith("+861"))
                    || (length == 13 && !internationalNumber.startsWith("+86574"))
                    || (length == 12 && !internationalNumber.startsWith("+8610"))) {
                Toasts.showToast2(this, R.string.Phone_number_is_invalid);
                return null;
            }
        } else {
            // "CN" is the region libphonenumber falls back to only when the text has no leading
            // plus. The number must be both possible and valid, and any parse exception counts as
            // invalid.
            try {
                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                Phonenumber.PhoneNumber number = phoneUtil.parse(internationalNumber, "CN");
                if (!phoneUtil.isPossibleNumber(number) || !phoneUtil.isValidNumber(number)) {
                    Toasts.showToast2(this, R.string.Phone_number_is_invalid);
                    return null;
                }
            } catch (Exception e) {
                Toasts.showToast2(this, R.string.Phone_number_is_invalid);
                return null;
            }
        }

        return internationalNumber;
    }

    /**
     * Keeps only ASCII digits, dropping spaces, dashes, parentheses and "+": "+1 (555) 010-0199"
     * becomes "15550100199".
     */
    final String getDigitsFromInput() {
        String phoneWithNoise = phoneInput.getText().toString();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < phoneWithNoise.length(); i++) {
            char c = phoneWithNoise.charAt(i);
            if (c >= '0' && c <= '9') {
                sb.append(phoneWithNoise.charAt(i));
            }
        }
        return sb.toString();
    }

    /**
     * Disables Continue. If a progress dialog is already showing, only its text changes, so
     * chained steps swap the message without stacking dialogs.
     */
    private void showProgress(int messageResId) {
        continueButton.setEnabled(false);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage(getString(messageResId));
        } else {
            progressDialog = ProgressDialog.show(this, null, getString(messageResId), true);
        }
    }

    /**
     * Re-enables Continue and drops the dialog reference, so the next showProgress creates a fresh
     * dialog.
     */
    final void hideProgress() {
        continueButton.setEnabled(true);
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * The message is used as the dialog title; the progress dialog is hidden first so it does not
     * cover the result.
     */
    private void showMessageDialog(String message) {
        hideProgress();
        new AlertDialog.Builder(this).setTitle(message).setPositiveButton(R.string.OK, null).show();
    }

    //
    // Request rejected at once: each drops the request's callback, then reports the failure
    //

    static void updatePhoneVerify(VerifyPhoneActivity activity, int cookie, MtcNotify.NotifyCallback callback) {
        // Reports like a failed bind: a generic analytics fail and the network or
        // service-unavailable dialog, depending on the network type.
        MtcNotify.removeCallback(cookie, callback);
        activity.handleBindFailure();
    }

    /**
     * Reason -5 matches no case, so with a network and a login state other than 16 it shows the
     * service-unavailable text with " (code:-5)".
     */
    static void cancelPhoneVerify(VerifyPhoneActivity activity, int cookie, MtcNotify.NotifyCallback callback) {
        MtcNotify.removeCallback(cookie, callback);
        activity.handleVerifyError(-5);
    }

    /**
     * Same handling as cancelPhoneVerify, reason -5, used with the SMS auth code request.
     */
    static void hidePhoneVerify(VerifyPhoneActivity activity, int cookie, MtcNotify.NotifyCallback callback) {
        MtcNotify.removeCallback(cookie, callback);
        activity.handleVerifyError(-5);
    }

    /**
     * Used with the account query. Only the network dialog is shown, nothing is logged and
     * verifyType is not consulted.
     */
    static void showPhoneVerify(VerifyPhoneActivity activity, int cookie, MtcNotify.NotifyCallback callback) {
        MtcNotify.removeCallback(cookie, callback);
        activity.showMessageDialog(activity.getString(R.string.Please_check_the_network_and_try_again));
    }
}
