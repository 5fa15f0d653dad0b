/*
 * Base screen for phone-and-password login. It builds the shared form, pre-fills the dial code and
 * phone number, and keeps the region name and the phone formatting in step with the typed dial
 * code through countryCodeWatcher and applyCountryCode. Values come first from the stored profile,
 * then from the device, then from the locale. Subclasses supply onLogin and onLoginHelp, and they
 * use the validation, progress and dialog helpers. Country picks return through onActivityResult.
 * Pasted pairs arrive through an EventBus subscription that is registered in onCreateView and
 * dropped in onDestroy.
 */
package com.zenrimex.cyvabex.login.newlogin;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.zenrimex.cyvabex.CountryListActivity;
import com.zenrimex.cyvabex.FeedbackActivity;
import com.zenrimex.cyvabex.analytics.Analytics2;
import com.zenrimex.cyvabex.call2.CountryCodeUtil;
import com.zenrimex.cyvabex.call2.PhoneNumberFormattingWatcher;
import com.zenrimex.cyvabex.common.BaseFragment;
import com.zenrimex.cyvabex.contact.PhoneUtils;
import com.zenrimex.cyvabex.data.PairHolder;
import com.zenrimex.cyvabex.util.PasswordToggle;
import com.zenrimex.cyvabex.util.Toasts;
import com.zenrimex.cyvabex.util.ViewBackgrounds;
import com.zenrimex.cyvabex.view.LoginPhoneEditText;
import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcProfDb;
import com.cyvabex.cloud.lemon.MtcUeDb;
import com.cyvabex.ui.ActionBarUtils;
import com.cyvabex.ui.LoginManager;
import com.cyvabex.ui.ThemeManager;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The instance itself is the click listener for the next, help, show-password and country-region
 * views, and the focus listener for the password field.
 */
public abstract class BaseLoginFragment extends BaseFragment implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Shows a region name or one of two prompt strings; validatePhoneNumber compares this text
     * with those prompts to tell which state the form is in.
     */
    protected TextView countryName;
    protected EditText countryCodeEdit;
    protected LoginPhoneEditText phoneEdit;
    protected EditText passwordEdit;
    protected ImageButton showPasswordButton;
    protected Button nextButton;
    protected TextView loginHelpView;
    /**
     * Written by applyCountryCode: false when there is no region, or when the region is empty or
     * has no known name; true once a name is found.
     */
    protected boolean countryValid = true;
    /**
     * Rebuilt for each region that is applied; the previous one is detached first, so phoneEdit
     * carries one formatter at a time.
     */
    protected TextWatcher phoneFormatWatcher;
    protected TextWatcher countryCodeWatcher = new TextWatcher() {
        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
            String countryCode = s.toString();
            // Writing the text from inside the watcher runs the watcher again. On that second pass
            // the text starts with "+", so it reaches the else branch. Typing "8" into an empty
            // field gives "+8", with the cursor placed at the end.
            if (!countryCode.startsWith("+")) {
                countryCodeEdit.setText("+" + countryCode);
                Editable text = countryCodeEdit.getText();
                if (text != null)
                    Selection.setSelection((Spannable) text, text.length());
            } else {
                // A lone "+" gives null, which applyCountryCode shows as the select-region prompt;
                // longer text is looked up, and an empty result is shown as invalid.
                String regionCode = countryCode.length() > 1 ? CountryCodeUtil.getRegionByDialCode
                        (countryCode) : null;
                applyCountryCode(regionCode);
            }
        }

        @Override
        public final void afterTextChanged(Editable s) {

        }
    };
    /**
     * Non-null only between showProgress and hideProgress.
     */
    protected ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Builds the form, styles it, pre-fills it and attaches listeners; the dial-code watcher
        // must be attached before the dial code is set, so that setting it also resolves the
        // region.
        View view = inflater.inflate(R.layout.fragment_base_phone, container,
                false);
        countryName = view.findViewById(R.id.tv_country_name);
        countryName.setTextColor(ThemeManager.getRoseRedPrimaryColor());
        countryCodeEdit = view.findViewById(R.id.et_country_code);

        countryCodeEdit.setTextColor(ThemeManager.getRoseRedPrimaryColor());
        countryCodeEdit.addTextChangedListener(countryCodeWatcher);

        // The focused state reuses the field's own background, tinted; every other state uses
        // textfield_default.
        StateListDrawable stateListDrawable = new StateListDrawable();
        Drawable drawable = countryCodeEdit.getBackground();
        drawable.setColorFilter(ThemeManager.getRoseRedPrimaryColor(), PorterDuff.Mode.SRC_ATOP);
        stateListDrawable.addState(new int[]{android.R.attr.state_focused}, drawable);
        stateListDrawable.addState(new int[]{}, getResources().getDrawable(R.drawable
                .textfield_default));
        countryCodeEdit.setBackgroundDrawable(stateListDrawable);

        phoneEdit = view.findViewById(R.id.et_phone);

        StateListDrawable stateListDrawable2 = new StateListDrawable();
        // mutate() gives this drawable its own state, so the tint does not spread to other users
        // of the textfield_focused resource.
        Drawable drawable1 = getResources().getDrawable(R.drawable
                .textfield_focused).mutate();
        drawable1.setColorFilter(ThemeManager.getRoseRedPrimaryColor(), PorterDuff.Mode.SRC_ATOP);
        stateListDrawable2.addState(new int[]{android.R.attr.state_focused}, drawable1);
        stateListDrawable2.addState(new int[]{}, getResources().getDrawable(R.drawable
                .textfield_default));
        phoneEdit.setBackgroundDrawable(stateListDrawable2);

        passwordEdit = view.findViewById(R.id.et_password);
        passwordEdit.setOnFocusChangeListener(this);
        StateListDrawable stateListDrawable3 = new StateListDrawable();
        Drawable drawable2 = getResources().getDrawable(R.drawable
                .textfield_focused).mutate();
        drawable2.setColorFilter(ThemeManager.getRoseRedPrimaryColor(), PorterDuff.Mode.SRC_ATOP);
        stateListDrawable3.addState(new int[]{android.R.attr.state_focused}, drawable2);
        stateListDrawable3.addState(new int[]{}, getResources().getDrawable(R.drawable
                .textfield_default));
        passwordEdit.setBackgroundDrawable(stateListDrawable3);

        showPasswordButton = view.findViewById(R.id.btn_show_password);
        // Starts in step with the password focus; onFocusChange keeps it in step afterwards.
        showPasswordButton.setVisibility(passwordEdit.hasFocus() ? View.VISIBLE : View.INVISIBLE);
        // Selected means the password is hidden: onClick flips the flag and passes its negation to
        // PasswordToggle.
        showPasswordButton.setSelected(true);
        showPasswordButton.setColorFilter(ThemeManager.getRoseRedPrimaryColor(), PorterDuff.Mode
                .SRC_ATOP);
        showPasswordButton.setBackgroundDrawable(ThemeManager.createNullRippleDrawable());
        nextButton = view.findViewById(R.id.btn_next);

        loginHelpView = view.findViewById(R.id.tv_login_help);

        // Pre-fill order: the stored user name and profile country code first, then the device's
        // own number.
        String userName = MtcUeDb.Mtc_UeDbGetUserName();
        String countryCode = null;
        String phoneNumber = null;
        if (!TextUtils.isEmpty(userName)) {
            countryCode = MtcProfDb.Mtc_ProfDbGetCountryCode();
            if (!TextUtils.isEmpty(countryCode)) {
                // Skips the dial code plus one more character; with a two-character country code,
                // the first three characters of the user name are dropped.
                phoneNumber = userName.substring(countryCode.length() + 1);
            }
        }
        String regionCode = null;
        if (!TextUtils.isEmpty(countryCode))
            regionCode = CountryCodeUtil.getRegionByDialCode(countryCode);
        // Region fallback chain: lookup of the stored dial code, then the device country, then the
        // default locale's country upper-cased, and finally "US".
        if (TextUtils.isEmpty(regionCode)) {
            regionCode = ActionBarUtils.getDeviceCountry(getContext());
            if (TextUtils.isEmpty(regionCode)) {
                regionCode = Locale.getDefault().getCountry();
                if (TextUtils.isEmpty(regionCode))
                    regionCode = "US";
                else
                    regionCode = regionCode.toUpperCase(Locale.US);
            }
        }
        if (TextUtils.isEmpty(phoneNumber)) {
            String phoneNumberE164 = ActionBarUtils.getDevicePhoneNumber(getContext());
            if (!TextUtils.isEmpty(phoneNumberE164)) {
                // libphonenumber parses the device number with regionCode as the default region;
                // on success both the dial code and the national number are replaced.
                // getNationalNumber is a long, so the result has no "+" and no leading zeros.
                try {
                    PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
                    Phonenumber.PhoneNumber parse = phoneNumberUtil.parse(phoneNumberE164, regionCode);
                    countryCode = String.valueOf(parse.getCountryCode());
                    phoneNumber = String.valueOf(parse.getNationalNumber());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        String countryName = CountryCodeUtil.getCountryName(regionCode);
        // The dial code is derived from the region only when neither the profile nor the device
        // parse supplied one.
        if (TextUtils.isEmpty(countryCode))
            countryCode = CountryCodeUtil.getDialCodeByRegion(regionCode);
        // The phone is set before the dial code because setting the dial code fires the watcher.
        // When that text lacks "+", the watcher rewrites it, and on its second pass it calls
        // applyCountryCode, which reformats the number already in place.
        phoneEdit.setText(phoneNumber);
        this.countryName.setText(countryName);
        countryCodeEdit.setText(countryCode);
        // Moving focus to the password also shows the show-password button through onFocusChange.
        if (!TextUtils.isEmpty(phoneNumber)) {
            passwordEdit.requestFocus();
        }
        ViewBackgrounds.applyBackground(nextButton, ThemeManager.getRoseRedPrimaryColor());
        nextButton.setTextColor(ThemeManager.getWhiteColorStateList());

        view.findViewById(R.id.country_region).setBackgroundDrawable
                (ThemeManager.accentRippleDrawable());
        view.findViewById(R.id.phone_number).setBackgroundDrawable(ThemeManager
                .accentRippleDrawable());
        loginHelpView.setTextColor(ThemeManager.getRoseRedPrimaryColor());
        loginHelpView.setBackgroundDrawable(ThemeManager.createRaisedDrawable(getResources()
                .getColor(R.color.background)));

        // Converts 10dp to pixels for the left padding of the three fields.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                getResources().getDisplayMetrics());
        view.findViewById(R.id.et_country_code).setPadding(padding, 0, 0, 0);
        view.findViewById(R.id.et_phone).setPadding(padding, 0, 0, 0);
        view.findViewById(R.id.et_password).setPadding(padding, 0, 0, 0);
        nextButton.setOnClickListener(this);
        loginHelpView.setOnClickListener(this);
        showPasswordButton.setOnClickListener(this);
        view.findViewById(R.id.country_region).setOnClickListener(this);
        // EventBus rejects a second registration of the same subscriber, and the view may be
        // created more than once for one fragment, while unregistering happens only in onDestroy.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        return view;
    }

    /**
     * null gives the select prompt and an empty string gives the invalid prompt. A region with no
     * name is also invalid. A named region swaps the phone formatter and reformats the digits
     * already typed.
     */
    protected final void applyCountryCode(String regionCode) {
        if (regionCode == null) {
            countryName.setText(R.string.Select_your_country_region);
            countryValid = false;
        } else if (TextUtils.isEmpty(regionCode)) {
            countryName.setText(R.string.Invalid_country_region);
            countryValid = false;
        } else {
            String countryName = CountryCodeUtil.getCountryName(regionCode);
            if (TextUtils.isEmpty(countryName)) {
                this.countryName.setText(R.string.Invalid_country_region);
                countryValid = false;
            } else {
                this.countryName.setText(countryName);
                countryValid = true;

                if (phoneFormatWatcher != null)
                    phoneEdit.removeTextChangedListener(phoneFormatWatcher);
                // If construction throws, the field still holds the previous watcher, and 243
                // re-attaches it, so the earlier region's formatting stays.
                try {
                    phoneFormatWatcher = new PhoneNumberFormattingWatcher(regionCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (phoneFormatWatcher != null)
                    phoneEdit.addTextChangedListener(phoneFormatWatcher);
                // Only the digits are kept, then regrouped for the new region, and the cursor goes
                // to the end. setText also passes through the newly attached watcher.
                String formatAsYouType = PhoneUtils.formatAsYouType(regionCode, getPhoneDigits());
                phoneEdit.setText(formatAsYouType);
                phoneEdit.setSelection(formatAsYouType.length());
            }
        }
    }

    @Override
    public void onDestroy() {
        // Dismisses any open progress dialog and detaches the dial-code watcher before the
        // EventBus subscription is dropped.
        hideProgress();
        if (countryCodeWatcher != null) {
            countryCodeEdit.removeTextChangedListener(countryCodeWatcher);
            countryCodeWatcher = null;
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the country list started from onClick.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                String countryCode = data.getStringExtra("extra_country_code");
                // The watcher is detached around setText so the returned code is written as it is,
                // without the "+" rewrite; the region is then applied once, directly.
                countryCodeEdit.removeTextChangedListener(countryCodeWatcher);
                countryCodeEdit.setText(countryCode);
                countryCodeEdit.addTextChangedListener(countryCodeWatcher);
                String regionCode = CountryCodeUtil.getRegionByDialCode(countryCode);
                applyCountryCode(regionCode);
            }
        } else if ((requestCode == 4 || requestCode == 3 || requestCode == 2) && resultCode == Activity.RESULT_OK) {
            // A successful result for request 2, 3 or 4 ends the host activity with RESULT_OK.
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; ids not listed here are ignored.
        int id = v.getId();
        if (id == R.id.btn_show_password) {
            v.setSelected(!v.isSelected());
            PasswordToggle.setPasswordVisible(passwordEdit, !v.isSelected());
            // Puts the cursor back at the end of the password after the visibility toggle.
            Selection.setSelection(passwordEdit.getEditableText(), passwordEdit.getText().length());
        } else if (id == R.id.country_region) {
            Intent intent = new Intent(getActivity(), CountryListActivity.class);
            intent.putExtra("extra_country_code", "");
            startActivityForResult(intent, 1);
        } else if (id == R.id.btn_next) {
            onLogin();
        } else if (id == R.id.tv_login_help) {
            onLoginHelp();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Registered only on passwordEdit, so the show-password button appears only while the
        // password has focus.
        showPasswordButton.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Called when the next button is tapped.
     */
    protected abstract void onLogin();

    /**
     * Called when the login help text is tapped.
     */
    protected abstract void onLoginHelp();

    protected final void showServiceUnavailable() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.Service_unavailable);
        // While auth code requests are rate-limited, the retry minutes are put into a plural
        // string. Otherwise the message gives no retry time.
        if (!LoginManager.canRequestAuthCode()) {
            int minute = LoginManager.getRetryAfterMinutes();
            // minute selects the plural form, and its string fills the format argument; for
            // example, 5 picks the "other" form and inserts "5".
            String format = getResources().getQuantityString(R.plurals
                    .minute_format, minute, String.valueOf(minute));
            builder.setMessage(getString(R.string.Service_unavailable_description_format,
                    format));
        } else {
            builder.setMessage(R.string.Service_unavailable_description);
        }
        // Feedback logs an analytics event and then opens FeedbackActivity; OK only closes the
        // dialog.
        builder.setNegativeButton(R.string.Feedback, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Analytics2.logEvent(getActivity(), "login_problem_block", new String[0]);
                Intent intent = new Intent(getActivity(), FeedbackActivity.class);
                intent.putExtra("extra_login_step", 4);
                startActivity(intent);
            }
        });
        builder.setPositiveButton(R.string.OK, null);
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    protected final void showTooFrequentDialog() {
        // Unlike showServiceUnavailable, this dialog always states the retry time.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.Try_again_later);
        int minute = LoginManager.getRetryAfterMinutes();
        String format = getResources().getQuantityString(R.plurals
                .minute_format, minute, String.valueOf(minute));
        builder.setMessage(getString(R.string.Too_frequent_description_format, format));
        builder.setPositiveButton(R.string.OK, null);
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    protected final void showProgress(int messageResId) {
        // The next button stays disabled until hideProgress. A dialog that is already showing gets
        // the new message instead of a second dialog.
        nextButton.setEnabled(false);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage(getString(messageResId));
        } else {
            // Shows an indeterminate ProgressDialog with no title.
            progressDialog = ProgressDialog.show(getActivity(), null, getString(messageResId), true);
        }
    }

    protected final void hideProgress() {
        // With no dialog open, this only re-enables the next button.
        nextButton.setEnabled(true);
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    protected final void hideKeyboard(final View view) {
        // Posted to the view's message queue, so it runs on the UI thread after work already
        // queued there; the keyboard is closed for the view's window token.
        view.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager manager = (InputMethodManager) getActivity()
                        .getApplicationContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        });
    }

    /**
     * Returns the formatted number, or null after a toast naming the first failed check: the
     * region is missing or invalid, the number is empty, too short, or invalid for its dial code.
     */
    protected final String validatePhoneNumber() {
        String countryName = this.countryName.getText().toString();
        String countryCode = this.countryCodeEdit.getText().toString();
        // A dial-code field holding one character, such as a lone "+", counts as no region chosen.
        if (TextUtils.equals(countryName, getString(R.string
                .Select_your_country_region)) || countryCode.length() == 1) {
            Toasts.showToast2(getActivity(), R.string
                    .Select_your_country_region);
            return null;
        }
        if (TextUtils.equals(countryName, getString(R.string
                .Invalid_country_region))) {
            Toasts.showToast2(getActivity(), R.string.Invalid_country_region);
            return null;
        }
        String rawPhoneDigit = getPhoneDigits();
        if (rawPhoneDigit.length() == 0) {
            Toasts.showToast2(getActivity(), R.string.Enter_your_phone_number);
            return null;
        }
        if (rawPhoneDigit.startsWith(countryCode)) {
            rawPhoneDigit = rawPhoneDigit.substring(countryCode.length());
        }
        if (rawPhoneDigit.startsWith("+")) {
            rawPhoneDigit = rawPhoneDigit.substring(1);
        }
        // A leading zero is stripped but remembered, so the check below can retry with it kept.
        boolean haveZeroPrefix = false;
        if (rawPhoneDigit.startsWith("0")) {
            haveZeroPrefix = true;
            rawPhoneDigit = rawPhoneDigit.substring(1);
        }
        String formatNumber = PhoneUtils.formatNumber(countryCode, rawPhoneDigit);
        int length = formatNumber.length();
        // The formatted number must be at least five characters longer than the dial code; with
        // "+44" that means at least 8 characters.
        if (length < countryCode.length() + 5) {
            Toasts.showToast2(getActivity(), R.string.Phone_number_too_short);
            return null;
        }

        if (countryCode.equals("+86")) {
            // +86 numbers: 12 to 14 characters, each length with its expected prefix
            if (length < 12 ||
                    length > 14 ||
                    (length == 14 && !formatNumber.startsWith("+861")) ||
                    (length == 13 && !formatNumber.startsWith("+86574")) ||
                    (length == 12 && !formatNumber.startsWith("+8610"))) {
                Toasts.showToast2(getActivity(), R.string.Phone_number_is_invalid);
                return null;
            }
        } else {
            // Other dial codes are parsed by libphonenumber with "CN" as the default region and
            // must pass both isPossibleNumber and isValidNumber; a parse exception is also
            // reported as invalid.
            try {
                PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
                Phonenumber.PhoneNumber number = phoneNumberUtil.parse(formatNumber, "CN");
                if (!phoneNumberUtil.isPossibleNumber(number) || !phoneNumberUtil.isValidNumber(number)) {
                    if (haveZeroPrefix) {
                        // retry with the leading zero kept
                        formatNumber = PhoneUtils.formatNumber(countryCode, countryCode + "0" + rawPhoneDigit);
                        number = phoneNumberUtil.parse(formatNumber, "CN");
                        if (!phoneNumberUtil.isPossibleNumber(number) || !phoneNumberUtil.isValidNumber(number)) {
                            Toasts.showToast2(getActivity(), R.string.Phone_number_is_invalid);
                            return null;
                        }
                    } else {
                        Toasts.showToast2(getActivity(), R.string.Phone_number_is_invalid);
                        return null;
                    }
                }
            } catch (Exception e) {
                Toasts.showToast2(getActivity(), R.string.Phone_number_is_invalid);
                return null;
            }
        }
        return formatNumber;
    }

    protected final String getPhoneDigits() {
        // Keeps only the ASCII digits, so "12-34 5" gives "12345" and an empty field gives "".
        String string = phoneEdit.getText().toString();
        StringBuilder sb = new StringBuilder();
        for (int i = 0, l = string.length(); i < l; i++) {
            char ch = string.charAt(i);
            if (ch >= '0' && ch <= '9')
                sb.append(string.charAt(i));
        }
        return sb.toString();
    }

    protected final void showLoginFailed(String cause) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(R.string.Log_in_failed);
        dialog.setMessage(cause);
        dialog.setPositiveButton(R.string.OK, null);
        Dialog alertDialog = dialog.create();
        // Unlike the other two dialogs, this one stays open when touched outside and closes only
        // through OK.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Runs on the main thread. The phone is set before the dial code, so the watcher on the dial
     * code reformats the pasted number for its region.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditTextPaste(PairHolder onEditTextPaste) {
        phoneEdit.setText(onEditTextPaste.second);
        countryCodeEdit.setText(onEditTextPaste.first);
    }
}
