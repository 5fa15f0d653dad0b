/*
 * Runs the phone-number login screen: a country code box, a country name label, a formatted phone
 * box, a password field with a show/hide button, a terms checkbox whose text links to the terms
 * and privacy pages, and an SMS code area. onCreate fills in the country code and number, from the
 * stored user name and profile, then the default phone number, then the default country or locale,
 * and finally "US". Each change to the code box passes through countryCodeWatcher and
 * updatePhoneCountry, which set the country label and validCountry, replace the phone formatter
 * and reformat the digits. getFullPhoneNumber later checks the label, code and digits and returns
 * the full number or null after a toast; showProgress and hideProgress lock and unlock Next around
 * work. The activity is registered on the EventBus from onCreate until onDestroy, so pasted
 * country and phone pairs arrive in onEditTextPaste.
 */
package com.zenrimex.cyvabex.login;

import com.cyvabex.R;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff.Mode;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.zenrimex.cyvabex.CountryListActivity;
import com.zenrimex.cyvabex.FeedbackActivity;
import com.zenrimex.cyvabex.WebViewActivity;
import com.zenrimex.cyvabex.analytics.Analytics2;
import com.zenrimex.cyvabex.call2.CountryCodeUtil;
import com.zenrimex.cyvabex.call2.PhoneNumberFormattingWatcher;
import com.zenrimex.cyvabex.contact.PhoneUtils;
import com.zenrimex.cyvabex.data.PairHolder;
import com.zenrimex.cyvabex.util.PasswordToggle;
import com.zenrimex.cyvabex.util.ViewBackgrounds;
import com.zenrimex.cyvabex.util.Toasts;
import com.zenrimex.cyvabex.common.BaseActionBarActivity;
import com.zenrimex.cyvabex.view.LoginPhoneEditText;
import com.cyvabex.cloud.lemon.MtcProfDb;
import com.cyvabex.cloud.lemon.MtcUeDb;
import com.cyvabex.ui.ActionBarUtils;
import com.cyvabex.ui.LoginManager;
import com.cyvabex.ui.ThemeManager;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseLoginActivity extends BaseActionBarActivity implements OnFocusChangeListener {

    /**
     * Written only by updatePhoneCountry: false when the code maps to no region or the region has
     * no name, true once a named country is shown.
     */
    protected boolean validCountry = true;

    protected EditText countryCodeEdit;
    protected TextView countryNameText;
    protected LoginPhoneEditText phoneEdit;
    protected EditText passwordEdit;
    protected ImageButton showPasswordButton;
    protected CheckBox termsCheckBox;
    protected Button nextButton;
    protected TextView loginHelpText;
    protected TextView loginOptionText;

    protected RelativeLayout passwordLayout;
    protected RelativeLayout smsLayout;
    protected EditText smsCodeEdit;
    protected Button getSmsCodeButton;

    protected ProgressDialog progressDialog;
    /**
     * Keeps the code box starting with "+". Typing "86" into an empty box becomes "+86"; that
     * setText fires this watcher again, and the second pass looks up the region for "+86". A box
     * holding only "+" gives a null region, which shows the select-your-country prompt.
     */
    protected TextWatcher countryCodeWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String input = s.toString();
            // The setText below re-enters onTextChanged before this call returns, so the region
            // lookup runs in that nested call and not here.
            if (!input.startsWith("+")) {
                countryCodeEdit.setText("+" + input);
                Editable text = countryCodeEdit.getText();
                if (text != null) {
                    // Puts the cursor at the end. For example, typing "4" into an empty box gives
                    // "+4" with the cursor at 2.
                    Selection.setSelection((Spannable) text, text.length());
                }
            } else {
                String newRegion = null;
                if (input.length() > 1) {
                    String newCode = input;
                    newRegion = CountryCodeUtil.getRegionByDialCode(newCode);
                }
                updatePhoneCountry(newRegion);
            }
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    /**
     * Formatter for the current region, replaced by updatePhoneCountry each time the country
     * changes.
     */
    protected TextWatcher phoneWatcher;
    protected View termsPrivacyLayout;

    /**
     * A null region shows the select prompt, and an empty region or one with no country name shows
     * the invalid prompt; each of these clears validCountry. getFullPhoneNumber compares the label
     * against these same strings, so the label text also acts as validation state. Only a named
     * country swaps in a new formatter and reformats the number.
     */
    protected final void updatePhoneCountry(String newRegion) {
        if (newRegion == null) {
            countryNameText.setText(R.string.Select_your_country_region);
            validCountry = false;
        } else if (TextUtils.isEmpty(newRegion)) {
            countryNameText.setText(R.string.Invalid_country_region);
            validCountry = false;
        } else {
            String newCountry = CountryCodeUtil.getCountryName(newRegion);
            if (TextUtils.isEmpty(newCountry)) {
                countryNameText.setText(R.string.Invalid_country_region);
                validCountry = false;
            } else {
                countryNameText.setText(newCountry);
                validCountry = true;
                // Update phone input box
                if (phoneWatcher != null) {
                    // Detaches the old formatter first, so only one formatter is on the phone box
                    // at a time.
                    phoneEdit.removeTextChangedListener(phoneWatcher);
                }
                // If the constructor throws, phoneWatcher still points to the previous watcher, so
                // the previous watcher is attached again below.
                try {
                    phoneWatcher = new PhoneNumberFormattingWatcher(newRegion);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (phoneWatcher != null) {
                    phoneEdit.addTextChangedListener(phoneWatcher);
                }
                // Reformats from bare digits so the old region's separators do not carry over. The
                // cursor then goes to the end of the new text.
                String phone = PhoneUtils
                        .formatAsYouType(newRegion, getPhoneDigits());
                phoneEdit.setText(phone);
                phoneEdit.setSelection(phone.length());
            }
        }
    }

    /**
     * Opens the country picker with request code 1; onActivityResult reads the chosen code back
     * from the same extra key.
     */
    public void onCountry(View v) {
        Intent intent = new Intent(BaseLoginActivity.this, CountryListActivity.class);
        intent.putExtra("extra_country_code", "");
        startActivityForResult(intent, 1);
    }

    /**
     * The button's selected state means the password is hidden; onCreate starts it selected. Each
     * tap flips the state and moves the cursor to the end of the password.
     */
    public void onPasswordSwitch(View v) {
        v.setSelected(!v.isSelected());
        PasswordToggle.setPasswordVisible(passwordEdit, !v.isSelected());
        Selection.setSelection(passwordEdit.getEditableText(), passwordEdit.getText().length());
    }

    @Override
    protected final String getPageName() {
        return "BaseLoginActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ActionBarUtils.setupActionBar(this);

        countryNameText = (TextView) findViewById(R.id.tv_country_name);
        countryNameText.setTextColor(ThemeManager.getPrimaryColor());
        countryCodeEdit = (EditText) findViewById(R.id.et_country_code);
        countryCodeEdit.addTextChangedListener(countryCodeWatcher);

        // The code box keeps its own background, tinted, for the focused state; every other state
        // uses the default text field drawable.
        StateListDrawable countryCodeBackground = new StateListDrawable();
        Drawable countryFocused = countryCodeEdit.getBackground();
        countryFocused.setColorFilter(ThemeManager.getPrimaryColor(), Mode.SRC_ATOP);
        countryCodeBackground.addState(new int[]{android.R.attr.state_focused}, countryFocused);
        countryCodeBackground.addState(new int[]{},
                getResources().getDrawable(R.drawable.textfield_default));
        countryCodeEdit.setBackgroundDrawable(countryCodeBackground);

        phoneEdit = (LoginPhoneEditText) findViewById(R.id.et_phone);
        StateListDrawable phoneBackground = new StateListDrawable();
        // mutate() gives this drawable its own state, so the color filter does not reach other
        // uses of textfield_focused. The password box below does the same.
        Drawable phoneFocused = getResources().getDrawable(R.drawable.textfield_focused).mutate();
        phoneFocused.setColorFilter(ThemeManager.getPrimaryColor(), Mode.SRC_ATOP);
        phoneBackground.addState(new int[]{android.R.attr.state_focused}, phoneFocused);
        phoneBackground.addState(new int[]{},
                getResources().getDrawable(R.drawable.textfield_default));
        phoneEdit.setBackgroundDrawable(phoneBackground);

        passwordEdit = (EditText) findViewById(R.id.et_password);
        passwordEdit.setOnFocusChangeListener(this);
        StateListDrawable passwordBackground = new StateListDrawable();
        Drawable passwordFocused = getResources().getDrawable(R.drawable.textfield_focused).mutate();
        passwordFocused.setColorFilter(ThemeManager.getPrimaryColor(), Mode.SRC_ATOP);
        passwordBackground.addState(new int[]{android.R.attr.state_focused}, passwordFocused);
        passwordBackground.addState(new int[]{},
                getResources().getDrawable(R.drawable.textfield_default));
        passwordEdit.setBackgroundDrawable(passwordBackground);

        showPasswordButton = (ImageButton) findViewById(R.id.btn_show_password);
        // The show/hide button is visible only while the password field has focus; onFocusChange
        // keeps this in step afterwards.
        showPasswordButton.setVisibility(passwordEdit.hasFocus() ? View.VISIBLE : View.INVISIBLE);
        showPasswordButton.setSelected(true);
        showPasswordButton.setColorFilter(ThemeManager.getPrimaryColor(), Mode.SRC_ATOP);
        showPasswordButton.setBackgroundDrawable(ThemeManager.createNullRippleDrawable());

        termsCheckBox = (CheckBox) findViewById(R.id.cb_terms_privacy);
        termsPrivacyLayout = findViewById(R.id.ll_terms_privacy);
        TextView termsText = (TextView) findViewById(R.id.tv_terms_privacy);
        // Builds the accept sentence with the Terms and Privacy policy words inserted, then finds
        // each word's position so only that word becomes a tappable link.
        String i_have_read_and_accept_terms_privacy_policy = getString(R.string.I_have_read_and_accept_terms_privacy_policy, getString(R.string.Terms), getString(R.string.Privacy_policy));
        int termsIndex = i_have_read_and_accept_terms_privacy_policy.indexOf(getString(R.string.Terms));
        int privacyIndex = i_have_read_and_accept_terms_privacy_policy.indexOf(getString(R.string.Privacy_policy));
        SpannableString spannableString = new SpannableString(i_have_read_and_accept_terms_privacy_policy);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ThemeManager.getPrimaryColor());
            }
            @Override
            public void onClick(View widget) {
                WebViewActivity.open(BaseLoginActivity.this, getString(R.string.terms_url), getString(R.string.Terms));
            }
        }, termsIndex, termsIndex + getString(R.string.Terms).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ThemeManager.getPrimaryColor());
            }
            @Override
            public void onClick(View widget) {
                WebViewActivity.open(BaseLoginActivity.this, getString(R.string.privacy_url), getString(R.string.Privacy_policy));
            }
        }, privacyIndex, privacyIndex + getString(R.string.Privacy_policy).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        termsText.setText(spannableString);
        termsText.setMovementMethod(LinkMovementMethod.getInstance());
        // A highlight color of 0 is fully transparent, so tapping a link leaves no colored box
        // behind.
        termsText.setHighlightColor(0);

        nextButton = (Button) findViewById(R.id.btn_next);

        loginHelpText = (TextView) findViewById(R.id.tv_login_help);
        loginOptionText = (TextView) findViewById(R.id.tv_login_option);

        passwordLayout = (RelativeLayout) findViewById(R.id.password_layout);
        smsLayout = (RelativeLayout) findViewById(R.id.sms_layout);
        smsCodeEdit = (EditText) findViewById(R.id.et_sms_code);
        getSmsCodeButton = (Button) findViewById(R.id.get_sms_code_button);

        // Restores a previous login. The number is the stored user name minus the country code and
        // one character before it; with code "86" and name "+8613812345678" it becomes
        // "13812345678". Without a stored code, no number is taken from the name.
        String rawLoginName = MtcUeDb.Mtc_UeDbGetUserName();
        String loginPhoneCC = null;
        String loginPhoneNumber = null;
        if (!TextUtils.isEmpty(rawLoginName)) {
            loginPhoneCC = MtcProfDb.Mtc_ProfDbGetCountryCode();
            if (!TextUtils.isEmpty(loginPhoneCC)) {
                loginPhoneNumber = rawLoginName.substring(loginPhoneCC.length() + 1);
            }
        }

        // Country and code from country code
        // Get country
        String country = null;
        // The region is found by the first of these that is not empty: the stored code, the app's
        // default country, the device locale (upper-cased), then "US".
        if (!TextUtils.isEmpty(loginPhoneCC)) {
            country = CountryCodeUtil.getRegionByDialCode(loginPhoneCC);
        }
        if (TextUtils.isEmpty(country)) {
            country = ActionBarUtils.getDefaultCountry(BaseLoginActivity.this);
            if (TextUtils.isEmpty(country)) {
                // Get country from phone settings
                String regionFromPhone = Locale.getDefault().getCountry();
                if (TextUtils.isEmpty(regionFromPhone)) {
                    country = "US";
                } else {
                    country = regionFromPhone.toUpperCase(Locale.US);
                }
            }
        }

        // With no stored number, the default phone number is parsed with the region found above as
        // the default region. For example, "+44 20 7946 0000" gives code "44" and national number
        // "2079460000". A parse failure is printed and leaves both values unset.
        if (TextUtils.isEmpty(loginPhoneNumber)) {
            String number = ActionBarUtils.getDefaultPhoneNumber(BaseLoginActivity.this);
            if (!TextUtils.isEmpty(number)) {
                try {
                    Phonenumber.PhoneNumber phoneNumber = PhoneNumberUtil.getInstance().parse(number, country);
                    loginPhoneCC = String.valueOf(phoneNumber.getCountryCode());
                    loginPhoneNumber = String.valueOf(phoneNumber.getNationalNumber());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        // By default
        if (TextUtils.isEmpty(loginPhoneCC)) {
            // Falls back to the region's own dial code when neither the stored profile nor the
            // parsed number gave one.
            loginPhoneCC = CountryCodeUtil.getDialCodeByRegion(country);
        }

        String countryName = CountryCodeUtil.getCountryName(country);

        // The phone box is filled before the code box on purpose. Setting the code box fires
        // countryCodeWatcher, which adds "+" if needed and calls updatePhoneCountry, and that
        // replaces the country name set on the next line and reformats the number set here. An
        // empty code ends as "+" with the select prompt.
        phoneEdit.setText(loginPhoneNumber);
        countryNameText.setText(countryName);
        countryCodeEdit.setText(loginPhoneCC);

        // When a number is already known, focus goes straight to the password field.
        if (!TextUtils.isEmpty(loginPhoneNumber)) {
            passwordEdit.requestFocus();
        }

        ViewBackgrounds.applyDefaultBackground(nextButton);
        nextButton.setTextColor(ThemeManager.getWhiteColorStateList());
        findViewById(R.id.country_region).setBackgroundDrawable(ThemeManager.accentRippleDrawable());
        findViewById(R.id.phone_number).setBackgroundDrawable(ThemeManager.accentRippleDrawable());

        loginHelpText.setTextColor(ThemeManager.getRoseRedPrimaryColor());
        loginHelpText.setBackgroundDrawable(ThemeManager.createRaisedDrawable(getResources().getColor(R.color.background)));
        loginOptionText.setBackgroundDrawable(ThemeManager.createRaisedDrawable(getResources().getColor(R.color.background)));

        // Turns 10 dp into whole pixels for the screen's density and uses it as left padding on
        // the three input boxes.
        int paddingPixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                10, getResources().getDisplayMetrics());
        findViewById(R.id.et_country_code).setPadding(paddingPixel, 0, 0, 0);
        findViewById(R.id.et_phone).setPadding(paddingPixel, 0, 0, 0);
        findViewById(R.id.et_password).setPadding(paddingPixel, 0, 0, 0);

        // Needed for onEditTextPaste to receive events; onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Dismisses any progress dialog still open so it does not outlive the activity.
        hideProgress();
        // The watcher is removed and set to null, so later text changes on the box do nothing.
        if (countryCodeWatcher != null) {
            countryCodeEdit.removeTextChangedListener(countryCodeWatcher);
            countryCodeWatcher = null;
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the country picker. The watcher is detached while the code is set, so it
        // cannot add "+" or update the country; updatePhoneCountry is then called once, directly.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                String code = data.getStringExtra("extra_country_code");
                countryCodeEdit.removeTextChangedListener(countryCodeWatcher);
                countryCodeEdit.setText(code);
                countryCodeEdit.addTextChangedListener(countryCodeWatcher);

                updatePhoneCountry(CountryCodeUtil.getRegionByDialCode(code));
            }
        } else if (requestCode == 4
                || requestCode == 3
                || requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK);
            } else if (resultCode == 3) {
                setResult(3);
            }
            finish();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        showPasswordButton.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
    }


    /**
     * Does nothing once the activity is finishing. When LoginManager says a code cannot be
     * requested yet, the message includes the wait in minutes with the plural wording chosen for
     * that count (for example, 5 selects the plural form for five). Otherwise the generic message
     * is shown.
     */
    protected final void showServiceUnavailableDialog() {
        if (isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(BaseLoginActivity.this);
        builder.setTitle(R.string.Service_unavailable);
        String timePrompt = null;
        if (!LoginManager.canRequestAuthCode()) {
            int minute = LoginManager.getRetryAfterMinutes();
            timePrompt = getResources().getQuantityString(R.plurals.minute_format, minute, String.valueOf(minute));
            builder.setMessage(getString(R.string.Service_unavailable_description_format, timePrompt));
        } else {
            builder.setMessage(R.string.Service_unavailable_description);
        }
        // Feedback logs an analytics event and opens the feedback screen with login step 4; OK
        // only closes the dialog.
        builder.setNegativeButton(R.string.Feedback, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Analytics2.logEvent(BaseLoginActivity.this, "login_problem_block", new String[0]);
                Intent intent = new Intent(BaseLoginActivity.this, FeedbackActivity.class);
                intent.putExtra("extra_login_step", 4);
                startActivity(intent);
            }
        });
        builder.setPositiveButton(R.string.OK, null);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
    /**
     * Disables Next while work runs. An open dialog has its message changed in place, so repeated
     * calls never stack dialogs. The dialog is indeterminate.
     */
    protected final void showProgress(int messageId) {
        if (isFinishing()) {
            return;
        }
        nextButton.setEnabled(false);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage(getString(messageId));
        } else {
            progressDialog = ProgressDialog.show(this, null, getString(messageId), true);
        }
    }

    /**
     * Re-enables Next and drops the dialog. Like showProgress, it does nothing once the activity
     * is finishing, unless a dialog is still open.
     */
    protected final void hideProgress() {
        if (isFinishing() && progressDialog == null) {
            return;
        }
        nextButton.setEnabled(true);
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Posted to the view's queue, so the keyboard is hidden after pending work on that view has
     * run; it uses the view's window token.
     */
    protected final void hideKeyboard(final View v) {
        v.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getApplicationContext()
                        .getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
    }

    /**
     * Returns the full number to log in with, or null after a toast explaining why. The checks run
     * in this order: no country chosen (the label shows the prompt, or the box holds only "+"),
     * invalid country, no digits, too short, then a number-plan check.
     */
    protected final String getFullPhoneNumber() {
        String fullPhoneNumber;
        String countryName = countryNameText.getText().toString();
        String cc = countryCodeEdit.getText().toString();
        if (TextUtils.equals(countryName, getString(R.string.Select_your_country_region))
                || cc.length() == 1) {
            Toasts.showToast2(BaseLoginActivity.this, R.string.Select_your_country_region);
            fullPhoneNumber = null;
        } else if (TextUtils.equals(countryName,
                getString(R.string.Invalid_country_region))) {
            Toasts.showToast2(BaseLoginActivity.this, R.string.Invalid_country_region);
            fullPhoneNumber = null;
        } else {
            String digits = getPhoneDigits();
            if (digits.length() == 0) {
                Toasts.showToast2(BaseLoginActivity.this, R.string.Enter_your_phone_number);
                fullPhoneNumber = null;
            } else {
                String phone = digits;
                if (phone.startsWith(cc)) {
                    phone = phone.substring(cc.length());
                }
                if (phone.startsWith("+")) {
                    phone = phone.substring(1);
                }
                // A leading trunk "0" is dropped before formatting. For example, "07911123456"
                // becomes "7911123456", and the flag lets a rejected result be retried with the
                // zero kept.
                boolean containsTrunk = false;
                String nationalNumber = phone;
                if (phone.startsWith("0")) {
                    nationalNumber = phone.substring(1);
                    containsTrunk = true;
                }
                fullPhoneNumber = PhoneUtils.formatNumber(cc, nationalNumber);
                int len = fullPhoneNumber.length();
                // The formatted number must be at least five characters longer than the code box
                // text; with "+44" that means 8 characters or more.
                if (len < 5 + cc.length()) {
                    fullPhoneNumber = null;
                    Toasts.showToast2(BaseLoginActivity.this, R.string.Phone_number_too_short);
                } else if (cc.equals("+86")) {
                    // special case for China
                    if (len < 12 || len > 14
                            || (len == 14 && !fullPhoneNumber.startsWith("+861"))
                            || (len == 13 && !fullPhoneNumber.startsWith("+86574"))
                            || (len == 12 && !fullPhoneNumber.startsWith("+8610"))) {
                        fullPhoneNumber = null;
                        Toasts.showToast2(BaseLoginActivity.this, R.string.Phone_number_is_invalid);
                    }
                } else {
                    // Other codes are parsed with "CN" as the default region, and the number must
                    // pass both the possible-number and the valid-number checks.
                    try {
                        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
                        Phonenumber.PhoneNumber parsePhoneNumber = phoneNumberUtil
                                .parse(fullPhoneNumber, "CN");
                        if (!phoneNumberUtil.isPossibleNumber(parsePhoneNumber) ||
                                !phoneNumberUtil.isValidNumber(parsePhoneNumber)) {
                            if (containsTrunk) {
                                // try again with the leading zero kept
                                fullPhoneNumber = PhoneUtils.formatNumber(cc, cc + phone);
                                parsePhoneNumber = phoneNumberUtil.parse(fullPhoneNumber, "CN");
                                if (!phoneNumberUtil.isPossibleNumber(parsePhoneNumber) ||
                                        !phoneNumberUtil.isValidNumber(parsePhoneNumber)) {
                                    Toasts.showToast2(BaseLoginActivity.this, R.string
                                            .Phone_number_is_invalid);
                                    fullPhoneNumber = null;
                                }
                            } else {
                                Toasts.showToast2(BaseLoginActivity.this, R.string
                                        .Phone_number_is_invalid);
                                fullPhoneNumber = null;
                            }
                        }
                    } catch (Exception ignored) {
                        Toasts.showToast2(BaseLoginActivity.this, R.string
                                .Phone_number_is_invalid);
                        fullPhoneNumber = null;
                    }
                }
            }
        }
        return fullPhoneNumber;
    }

    /**
     * Keeps only the ASCII digits 0 to 9, so "(415) 555-0100" gives "4155550100"; text with no
     * digits gives "".
     */
    protected final String getPhoneDigits() {
        String inputPhoneNumber = phoneEdit.getText().toString();
        String phoneNumber = inputPhoneNumber;
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < phoneNumber.length(); i++) {
            char digit = phoneNumber.charAt(i);
            if (digit >= '0' && digit <= '9') {
                stringBuilder.append(phoneNumber.charAt(i));
            }
        }
        return stringBuilder.toString();
    }
    /**
     * Does nothing once finishing. The dialog cannot be closed by touching outside it, and any
     * exception while showing it is printed and swallowed.
     */
    protected final void showLoginFailed(String msg) {
        if (isFinishing()) {
            return;
        }
        try {
            AlertDialog.Builder failedBuilder = new AlertDialog.Builder(this);
            failedBuilder.setTitle(R.string.Log_in_failed);
            failedBuilder.setMessage(msg);
            failedBuilder.setPositiveButton(R.string.OK, null);
            AlertDialog failedDialog = failedBuilder.create();
            failedDialog.setCanceledOnTouchOutside(false);
            failedDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Handles a pasted pair on the main thread: first is the country code, second is the phone
     * number. As in onCreate, the phone is set first, so the code box's watcher then reformats it
     * for the pasted country.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditTextPaste(PairHolder pairHolder) {
        phoneEdit.setText(pairHolder.second);
        countryCodeEdit.setText(pairHolder.first);
    }
}
