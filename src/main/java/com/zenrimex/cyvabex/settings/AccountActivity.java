/*
 * Shows and edits the signed-in user's account and profile settings, and uploads a newly picked
 * avatar. The activity binds a remote service in onCreate and unbinds it in onDestroy. It adds the
 * preference fragment only on a fresh start. The fragment registers with LoginManager, EventBus
 * and MtcNotify in initPreferences and removes all three in onDestroy. Between those calls,
 * profile events and onResume redraw summaries through refreshProfileInfo, while login states and
 * bind notifications pick the visible account rows through refreshAccountLayout and the
 * show*Layout methods. Edits are saved through ProfileManager.setProperty, except the name, which
 * goes out as an HTTP post whose callback saves it.
 */
package com.zenrimex.cyvabex.settings;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceScreen;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import com.aidl.server.IRemoteService;
import com.zenrimex.cyvabex.CountryListActivity;
import com.zenrimex.cyvabex.FeedbackActivity;
import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.MainActivity;
import com.zenrimex.cyvabex.MyQRActivity;
import com.zenrimex.cyvabex.PickCyvabexIdActivity;
import com.zenrimex.cyvabex.account.ProfileManager;
import com.zenrimex.cyvabex.analytics.Analytics2;
import com.zenrimex.cyvabex.avatar.ImageCropActivity;
import com.zenrimex.cyvabex.avatar.MediaItem;
import com.zenrimex.cyvabex.avatar.MediaPickActivity;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.call2.CountryCodeUtil;
import com.zenrimex.cyvabex.call2.UmengAnalytics;
import com.zenrimex.cyvabex.cloud.FileUploader;
import com.zenrimex.cyvabex.cloud.RemoveOkNotify;
import com.zenrimex.cyvabex.common.BasePreferenceFragment;
import com.zenrimex.cyvabex.login.PasswordActivity;
import com.zenrimex.cyvabex.login.VerifyActivity;
import com.zenrimex.cyvabex.relation.RelationManager;
import com.zenrimex.cyvabex.tax.api.ApiClient;
import com.zenrimex.cyvabex.tax.api.params.RequestParams;
import com.zenrimex.cyvabex.transform.CropCircleTransformation;
import com.zenrimex.cyvabex.util.DialogUtil;
import com.zenrimex.cyvabex.util.ShowKeyboardRunnable;
import com.zenrimex.cyvabex.util.Toasts;
import com.zenrimex.cyvabex.util.UsernameValidator;
import com.zenrimex.cyvabex.view.AvatarView;
import com.cyvabex.R;
import com.cyvabex.cloud.lemon.Mtc;
import com.cyvabex.cloud.lemon.MtcFs2;
import com.cyvabex.cloud.lemon.MtcProf;
import com.cyvabex.cloud.lemon.MtcProfDb;
import com.cyvabex.cloud.lemon.MtcUeDb;
import com.cyvabex.ui.LanguageUtils;
import com.cyvabex.ui.LoginManager;
import com.cyvabex.ui.MtcNotify;
import com.cyvabex.view.CustomAvatarPreference;
import com.cyvabex.view.CustomListPreference;
import com.cyvabex.view.CustomPreference;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.ThreadMode;

public class AccountActivity extends BaseActivity {
    /**
     * Each listener interface it implements is wired in initPreferences, either on a preference or
     * through a static registry, so clicks, list changes, date picks, login states and native
     * notifications all arrive on this one object.
     */
    public static class AccountPreferenceFragment extends BasePreferenceFragment implements DatePickerDialog.OnDateSetListener, Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener, MtcNotify.NotifyCallback, LoginManager.StateListener {

        /**
         * These keys must match the preference keys in R.xml.account, since findPreference returns
         * null for an unknown key and the next call on that preference would then throw.
         */
        private static final String KEY_AVATAR = "avatar";
        private static final String KEY_ACCOUNT_SCREEN = "account_screen";
        private static final String KEY_NAME = "name";
        private static final String KEY_CYVABEX_ID = "justalkid";
        private static final String KEY_MOBILE = "mobile_phone";
        private static final String KEY_BIRTHDAY = "birthday";
        private static final String KEY_GENDER = "gender";
        private static final String KEY_COUNTRY_CODE = "countrycode";
        private static final String KEY_QR_CODE = "qrcode";
        private static final String KEY_VERIFY_NUMBER = "verify_number";
        private static final String KEY_LOG_OUT = "log_out";
        private static final String KEY_PASSWORD = "password";
        private static final String KEY_ANONYMOUS_ACCOUNT = "anonymous_account";

        private static final String EMPTY_STRING = "";

        /**
         * Request code for CountryListActivity. It differs from 2, which is used for
         * VerifyActivity, so onActivityResult can tell the two results apart.
         */
        private static final int REQ_CODE_SELECT_COUNTRY_CODE = 1;

        private CustomAvatarPreference avatarPref;
        private PreferenceScreen accountScreen;
        private CustomPreference namePref, cyvabexIdPref, mobilePhonePref, countryCodePref,
                qrCodePref, anonymousAccountPref, passwordPref;
        private Preference verifyNumberPref;
        private CustomPreference birthdayPref;
        private CustomListPreference genderPref;
        /**
         * Filled from the tax helper by refreshProfileInfo and used to prefill the name dialog, so
         * it reflects the last refresh, not the dialog's edits.
         */
        private String nickName;

        /**
         * Id returned by MtcNotify.addCallback, kept because removeCallback in onDestroy needs it
         * along with this object.
         */
        private int notifyCallbackId;
        private DateFormat dateFormat;
        /**
         * Single progress dialog shared by the logout and auth-code flows. It is null whenever
         * nothing is showing, which dismissLoadingDialog relies on and restores.
         */
        ProgressDialog loadingDialog;
        /**
         * True only when both the linked-account value and the user name are non-empty. Set here
         * at init and recomputed after a login reaches state 16.
         */
        private boolean facebookLinked;

        @Override
        public void initPreferences() {
            // Each registration here is undone in onDestroy. Without that, login states, events
            // and notifications would keep calling into a destroyed fragment.
            LoginManager.addListener(this);
            org.greenrobot.eventbus.EventBus.getDefault().register(this);
            notifyCallbackId = MtcNotify.addCallback(this);
            facebookLinked = !TextUtils.isEmpty(MtcUeDb.Mtc_UeDbGetFacebook())
                  && !TextUtils.isEmpty(MtcUeDb.Mtc_UeDbGetUserName());
            addPreferencesFromResource(R.xml.account);
            accountScreen = (PreferenceScreen) findPreference((CharSequence) KEY_ACCOUNT_SCREEN);
            verifyNumberPref = findPreference((CharSequence) KEY_VERIFY_NUMBER);
            verifyNumberPref.setOnPreferenceClickListener(this);
            anonymousAccountPref = (CustomPreference) findPreference((CharSequence) KEY_ANONYMOUS_ACCOUNT);
            countryCodePref = (CustomPreference) findPreference((CharSequence) KEY_COUNTRY_CODE);
            countryCodePref.setOnPreferenceClickListener(this);
            countryCodePref.setIconSpaceReserved(false);
            passwordPref = (CustomPreference) findPreference((CharSequence) KEY_PASSWORD);
            passwordPref.setOnPreferenceClickListener(this);
            passwordPref.setIconSpaceReserved(false);
            avatarPref = (CustomAvatarPreference) findPreference((CharSequence) KEY_AVATAR);
            avatarPref.avatarClickListener = this;

            namePref = (CustomPreference) findPreference((CharSequence) KEY_NAME);
            namePref.setOnPreferenceClickListener(this);
            // An admin user type makes the name row unselectable, so the name dialog in
            // onPreferenceClick cannot be opened for that account.
            if (TextUtils.equals(JApplication.instance.getTaxHelper().getUserType(), "user_admin")) {
                namePref.setSelectable(false);
            } else {
                namePref.setSelectable(true);
            }

            cyvabexIdPref = (CustomPreference) findPreference((CharSequence) KEY_CYVABEX_ID);
            cyvabexIdPref.setOnPreferenceClickListener(this);
            cyvabexIdPref.setIconSpaceReserved(false);

            mobilePhonePref = (CustomPreference) findPreference((CharSequence) KEY_MOBILE);
            mobilePhonePref.setOnPreferenceClickListener(this);
            qrCodePref = (CustomPreference) findPreference((CharSequence) KEY_QR_CODE);
            qrCodePref.setOnPreferenceClickListener(this);
            qrCodePref.setIconSpaceReserved(false);
            birthdayPref = (CustomPreference) findPreference((CharSequence) KEY_BIRTHDAY);
            birthdayPref.setOnPreferenceClickListener(this);
            birthdayPref.setIconSpaceReserved(false);
            // Medium date style in the app's chosen locale. It must be set before
            // refreshProfileInfo runs at the end of this method, because that call formats the
            // birthday with it.
            dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, LanguageUtils.getLocale(getActivity()));
            birthdayPref.setIconSpaceReserved(false);

            genderPref = (CustomListPreference) findPreference((CharSequence) KEY_GENDER);
            genderPref.setOnPreferenceChangeListener(this);
            // Entries and values come from the same array, so newValue in onPreferenceChange is
            // the shown label itself. That is why it is compared with the Female and Male strings.
            genderPref.setEntries(R.array.profile_gender_array);
            genderPref.setEntryValues(R.array.profile_gender_array);
            genderPref.setIconSpaceReserved(false);
            findPreference((CharSequence) KEY_LOG_OUT).setOnPreferenceClickListener(this);
            // The first render happens here. onResume repeats both calls so changes made in other
            // activities show up when the user returns.
            refreshAccountLayout();
            refreshProfileInfo();
        }

        @Override
        public void onDestroy() {
            // Closes any open progress dialog before unregistering so it does not outlive the
            // fragment's window.
            dismissLoadingDialog();
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
            LoginManager.removeListener(this);
            MtcNotify.removeCallback(notifyCallbackId, this);
            super.onDestroy();

        }

        @Override
        public void onResume() {
            super.onResume();
            refreshAccountLayout();
            refreshProfileInfo();
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            // Dispatches on the preference key and returns true when the click was handled. The
            // Cyvabex id row with a valid user name and the QR row fall through to false.
            final String key = preference.getKey();
            if (key.equals(KEY_AVATAR)) {
                FragmentActivity activity = getActivity();
                ImageCropActivity.CropParams options = new ImageCropActivity.CropParams();
                options.width = AvatarView.DEFAULT_SIZE;
                options.height = AvatarView.DEFAULT_SIZE;
                // The activity is passed as the caller, so the picked image comes back to
                // AccountActivity.onActivityResult with REQ_CODE_PICK_AVATAR, not to this
                // fragment.
                MediaPickActivity.start(activity, AccountActivity.REQ_CODE_PICK_AVATAR, true, true, options);
                return true;
            } else if (key.equals(KEY_LOG_OUT)) {
                UmengAnalytics.onEvent(getActivity(), "account_logout_start", null);
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.Log_out_confirm)
                        .setPositiveButton(R.string.Log_out, (dialog, which) -> {
                            UmengAnalytics.onEvent(getActivity(), "account_logout", null);
                            // Registers again before logging out, because the state 6 branch may
                            // have removed this listener. State 1 must reach onStateChanged to
                            // restart MainActivity.
                            LoginManager.addListener(this);
                            // The indeterminate dialog stays up until onDestroy or
                            // dismissLoadingDialog clears it. The state 1 path does not dismiss
                            // it.
                            loadingDialog = ProgressDialog.show(getActivity(), null,
                                    getResources().getString(R.string.Logging_out), true);
                            // Logout is posted to LoginManager's handler, so it runs on that
                            // handler's thread after the click returns, not inside the dialog
                            // callback.
                            LoginManager.handler.post(LoginManager::logout);
                        })
                        .setNegativeButton(R.string.Cancel, (dialog, which) -> {
                        }).setCancelable(true)
                        .show();
                return true;
            } else if (key.equals(KEY_VERIFY_NUMBER)) {
                // When LoginManager refuses a new code, the else branch shows the wait time
                // instead of offering SMS or call.
                if (LoginManager.canRequestAuthCode()) {
                    UmengAnalytics.onEvent(getActivity(), "account_verify_number", null);
                    // Listening is needed for states 6 and 7, which report whether the code
                    // request worked.
                    LoginManager.addListener(this);
                    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.Send_code_via);
                    builder.setItems(R.array.get_code_via, (_dialog, which) -> {
                        String codeViaSms = null;
                        // The index follows the order of R.array.get_code_via. Index 0 sends
                        // "sms", 1 sends "call", and any other index passes null to
                        // requestAuthCode.
                        if (which == 0) {
                            UmengAnalytics.onEvent(getActivity(), "account_verify_get_code", "sms");
                            codeViaSms = "sms";
                        } else if (which == 1) {
                            UmengAnalytics.onEvent(getActivity(), "account_verify_get_code", "call");
                            codeViaSms = "call";
                        }
                        int message = R.string.Receiving_verification_code;
                        // Reuses a dialog that is already showing by changing its text, so a
                        // repeated choice does not stack a second progress dialog.
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.setMessage(getString(message));
                        } else {
                            loadingDialog = ProgressDialog.show(getActivity(), null,
                                    getString(message), true);
                        }
                        LoginManager.requestAuthCode(codeViaSms);
                    });
                    AlertDialog dialog = builder.create();
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                } else {
                    final AlertDialog.Builder tooFrequentBuilder = new AlertDialog.Builder(getActivity());
                    // Picks the plural form by the count and passes the count as the text
                    // argument. For example, 5 uses the quantity form for 5 with "5" filled in.
                    int minutes = LoginManager.getRetryAfterMinutes();
                    String retryAfterTime = getResources()
                            .getQuantityString(R.plurals.minute_format, minutes, String.valueOf(minutes));
                    tooFrequentBuilder.setTitle(R.string.Try_again_later);
                    tooFrequentBuilder.setMessage(getString(R.string.Too_frequent_description_format,
                            retryAfterTime));
                    tooFrequentBuilder.setPositiveButton(R.string.OK, null);
                    AlertDialog dialog = tooFrequentBuilder.create();
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                }
                return true;
            } else if (key.equals(KEY_COUNTRY_CODE)) {
                UmengAnalytics.onEvent(getActivity(), "account_countrycode", null);
                startActivityForResult(
                        new Intent(getActivity(), CountryListActivity.class), REQ_CODE_SELECT_COUNTRY_CODE);
                return true;
            } else if (key.equals(KEY_PASSWORD)) {
                UmengAnalytics.onEvent(getActivity(), "account_password", null);
                startActivity(new Intent(getActivity(), PasswordActivity.class));
                return true;
            } else if (KEY_BIRTHDAY.equals(key)) {
                long birthday = ProfileManager.getInstance().getBirthday();
                // A stored birthday of -1 means none is set, so the picker opens at
                // ProfileManager.defaultBirthday.
                if (birthday == -1) {
                    birthday = ProfileManager.defaultBirthday;
                }
                Calendar defaultDate = Calendar.getInstance();
                defaultDate.clear();
                defaultDate.setTimeInMillis(birthday);
                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this,
                        defaultDate.get(Calendar.YEAR), defaultDate.get(Calendar.MONTH),
                        defaultDate.get(Calendar.DAY_OF_MONTH));
                // The lower bound applies only on the kids channel; the upper bound always stops
                // future dates.
                if (JApplication.isKidsChannel()) {
                    datePickerDialog.getDatePicker().setMinDate(1136044800000L);
                }
                // The upper bound is the current moment, so today is the latest day that can be
                // picked.
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                datePickerDialog.show();
                return true;
            } else if (KEY_NAME.equals(key)) {
                // Builds the name dialog from a layout containing edit_text. The positive button
                // posts the new name rather than saving it locally.
                View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_dialog_edit, null);
                EditText editText = (EditText) view.findViewById(R.id.edit_text);
                final AlertDialog editDialog = new AlertDialog.Builder(getActivity())
                        .setView(view)
                        .setTitle(R.string.Edit_name)
                        .setPositiveButton(R.string.OK, (dialog, which) -> {
                            // Checks again for empty text, because the button can be enabled
                            // before any text change has run the watcher. In that case the toast
                            // is shown and nothing is sent.
                            if (!TextUtils.isEmpty(editText.getText().toString())) {
                                String name = editText.getText().toString();
                                RequestParams params = new RequestParams();
                                params.put("name", name);
                                // Sends the name as field "name" to /company/profile. The local
                                // name is updated only in the callback's onSuccess when the
                                // response reports success.
                                ApiClient.post(getActivity(), "/company/profile", params,
                                        new AccountActivity$AccountPreferenceFragment$3(this, name));
                            } else {
                                Toasts.showToast(getActivity(), "\u8bf7\u8f93\u5165\u59d3\u540d");
                            }
                        })
                        .setNegativeButton(R.string.Cancel, (dialog, which) -> dialog.cancel())
                        .setOnCancelListener((DialogInterface.OnCancelListener) dialog -> Analytics2.logEvent(getContext(), "setName",
                                new String[]{"from", "account", "result", "cancel"}))
                        .create();
                // Shows the dialog before attaching the watcher, because an AlertDialog's buttons
                // do not exist until it is shown. getButton in the watcher would fail without this
                // order.
                editDialog.show();
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {
                        editDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(!TextUtils.isEmpty(s));
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
                editText.setHint(R.string.Name);
                // Setting the text after the watcher is attached lets the change notification set
                // the OK button's state for the prefilled name.
                editText.setText(nickName);
                editText.requestFocus();
                editText.setSelection(editText.getText().length());
                // The keyboard request is posted so it runs after the view is laid out and has
                // taken focus.
                editText.post(ShowKeyboardRunnable.create(editText));
                return true;
            } else if (KEY_CYVABEX_ID.equals(key)) {
                String cyvabexUsername = MtcUeDb.Mtc_UeDbGetUserName();
                // Only an invalid or missing user name opens the id picker. A valid one leaves the
                // click unhandled.
                if (!UsernameValidator.getInstance().validate(cyvabexUsername)) {
                    startActivity(new Intent(getActivity(), PickCyvabexIdActivity.class));
                    return true;
                }
            } else if (KEY_QR_CODE.equals(key)) {
                // Launches the QR screen but still returns false at the end.
                MyQRActivity.launch(getActivity(), 0);
            }
            return false;
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            final String key = preference.getKey();
            // Maps the chosen label to a stored code: Female to "F" and Male to "M". Any other
            // label only changes the summary. Returning true accepts the value.
            if (KEY_GENDER.equals(key)) {
                String s = (String) newValue;
                genderPref.setSummary((CharSequence) s);
                if (getString(R.string.Female).equals(s)) {
                    ProfileManager.getInstance().setProperty("Basic.Gender", "F");
                } else if (getString(R.string.Male).equals(s)) {
                    ProfileManager.getInstance().setProperty("Basic.Gender", "M");
                }
                return true;
            }
            return false;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Cancelled or failed results are ignored for every request code.
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == REQ_CODE_SELECT_COUNTRY_CODE) {
                    CountryCodeUtil.Country country = data.getParcelableExtra("extra_country");
                    String phoneRegion = country.regionCode;
                    // A country without a region code leaves both the summary and the stored
                    // country unchanged.
                    if (!TextUtils.isEmpty(phoneRegion)) {
                        countryCodePref.setSummary(country.displayName);
                        ProfileManager.getInstance().setProperty("Basic.Country", phoneRegion);
                    }
                } else if (requestCode == 2) {
                    refreshAccountLayout();
                    if (PasswordActivity.isPasswordNotSet()) {
                        Intent intent = new Intent(getActivity(), PasswordActivity.class);
                        startActivity(intent);
                    }
                }
            }
        }

        /**
         * MAIN thread mode delivers on the UI thread, so the preference updates in
         * refreshProfileInfo can run directly.
         */
        @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
        public void onProfileRefreshedEvent(ProfileManager.ProfileSyncEvent event) {
            refreshProfileInfo();
        }

        @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
        public void onProfileChangedEvent(ProfileManager.ProfileUpdateEvent event) {
            refreshProfileInfo();
        }

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // getInstance starts from the current time, and set only changes the date fields. The
            // stored millis therefore keep the current time of day on the picked date.
            Calendar selected = Calendar.getInstance();
            // monthOfYear is zero-based, the same as Calendar's month field, so it is passed
            // unchanged.
            selected.set(year, monthOfYear, dayOfMonth);
            Date selectedTime = selected.getTime();
            birthdayPref.setSummary(dateFormat.format(selectedTime));
            ProfileManager.getInstance().setBirthday(selectedTime.getTime());
        }

        @Override
        public void onStateChanged(int state, int reason) {
            // State 1 is handled before the switch and returns. MainActivity is started through
            // the application context with fromManualLogout set to true.
            if (state == 1) {
                Bundle extras = new Bundle();
                extras.putBoolean("fromManualLogout", true);
                MainActivity.startWithExtras(getActivity().getApplicationContext(), extras);
                return;
            }
            switch (state) {
            // State 6 stops listening and opens VerifyActivity with request code 2. The CLEAR_TOP
            // and SINGLE_TOP flags reuse an instance of it already on the stack.
            case 6:
                UmengAnalytics.onEvent(getActivity(), "account_request_ok", null);
                dismissLoadingDialog();
                LoginManager.removeListener(this);
                Intent intent = new Intent(getActivity(), VerifyActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(intent, 2);
                break;
            case 7:
                UmengAnalytics.onEvent(getActivity(), "account_request_fail2", String.valueOf(reason));
                dismissLoadingDialog();
                String title = getString(R.string.Please_check_the_network_and_try_again);
                // A network type of -2 keeps the network-check message whatever the reason code
                // is.
                if (LoginManager.getNetworkType() == -2) {
                    showVerifyFailure(title);
                    break;
                }
                // Reason codes choose the message: 2 means wrong code, 3 and 4 mean expired, 5
                // opens a service-unavailable dialog with feedback, and 57603 means a password
                // error.
                switch (reason) {
                case 2:
                    title = getString(R.string.Incorrect_verification_code);
                    showVerifyFailure(title);
                    break;
                case 3:
                case 4:
                    title = getString(R.string.Verification_code_expired_description);
                    showVerifyFailure(title);
                    break;
                case 5:
                    UmengAnalytics.onEvent(getActivity(), "login_block", null);
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.Service_unavailable);
                    // When retries are blocked, the message includes the wait in minutes.
                    // Otherwise it shows the plain description.
                    if (!LoginManager.canRequestAuthCode()) {
                        int minutes = LoginManager.getRetryAfterMinutes();
                        String retryAfterTime = getResources()
                                .getQuantityString(R.plurals.minute_format, minutes, String.valueOf(minutes));
                        builder.setMessage(getString(R.string.Service_unavailable_description_format,
                                retryAfterTime));
                    } else {
                        builder.setMessage(R.string.Service_unavailable_description);
                    }
                    builder.setPositiveButton(R.string.OK, null);
                    builder.setNegativeButton(R.string.Feedback, (dialogInterface, which) -> {
                        UmengAnalytics.onEvent(getActivity(), "login_problem_block", null);
                        Intent i = new Intent(getActivity(), FeedbackActivity.class);
                        i.putExtra("extra_login_step", 4);
                        startActivity(i);
                    });
                    AlertDialog dialog = builder.create();
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                    break;
                case 57603:
                    title = getString(R.string.Password_error_description);
                    showVerifyFailure(title);
                    break;
                default:
                    // Other reasons append the code, such as reason 9 giving "… (code:9)". This
                    // happens unless LoginManager is in state 16, which keeps the network message.
                    if (LoginManager.getState() != 16) {
                        title = getString(R.string.Service_temporarily_unavailable) + " (code:" + reason + ")";
                    }
                    showVerifyFailure(title);
                    break;
                }
                break;
            // State 16 reloads all relations before choosing a layout, because the linked flag
            // depends on values that may have changed.
            case 16: {
                dismissLoadingDialog();
                LoginManager.isGuestAllowed();
                RelationManager.getInstance().getAllRelations2(new RelationManager.RelationsCallback() {
                    @Override
                    public void onResult(boolean success) {
                        // isAdded guards the callback, which may arrive after the fragment is
                        // detached. A failed reload leaves the current rows as they are.
                        if (isAdded() && success) {
                            facebookLinked = !TextUtils.isEmpty(MtcUeDb.Mtc_UeDbGetFacebook())
                                    && !TextUtils.isEmpty(MtcUeDb.Mtc_UeDbGetUserName());
                            // This is the same three-way choice as refreshAccountLayout, written
                            // with the linked condition negated.
                            if (!(facebookLinked && !JApplication.instance.getProfileHelper().isEnabled())) {
                                if (MtcUeDb.Mtc_UeDbGetIdType() == 5) {
                                    showPhoneAccountLayout();
                                } else {
                                    showPasswordAccountLayout();
                                }
                            } else {
                                showFacebookAccountLayout();
                            }
                        }
                    }
                });
            }
            }
        }

        @Override
        public void onNetworkChanged(int networkType) {
        }

        @Override
        public void onNotify(String notify, int wparam, String lparam) {
            // A successful bind sets id type 1, saves the provision, marks the phone as verified
            // with "0", and redraws the rows. It then asks for a password if none is set.
            if ("MtcUeBindRelationshipOkNotification".equals(notify)) {
                UmengAnalytics.onEvent(getActivity(), "account_verifycall_bind_ok", null);
                dismissLoadingDialog();
                MtcUeDb.Mtc_UeDbSetIdType(1);
                MtcProf.Mtc_ProfSaveProvision();
                LoginManager.savePhoneNotVerified("0");
                refreshAccountLayout();
                if (PasswordActivity.isPasswordNotSet()) {
                    Intent intent = new Intent(getActivity(), PasswordActivity.class);
                    startActivity(intent);
                }
            } else if ("MtcUeBindRelationshipDidFailNotification".equals(notify)) {
                UmengAnalytics.onEvent(getActivity(), "account_verifycall_bind_fail", null);
                dismissLoadingDialog();
                String title = getString(R.string.Please_check_the_network_and_try_again);
                // A failed bind shows the network message only when the network type is -2.
                // Otherwise it shows the service message without a code.
                if (LoginManager.getNetworkType() == -2) {
                    showVerifyFailure(title);
                } else {
                    showVerifyFailure(getString(R.string.Service_temporarily_unavailable));
                }
            }
        }

        /**
         * Shows a dismissable alert with a fixed title and the given message as its body.
         */
        private void showVerifyFailure(String failure) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.Verify_number_failed);
            builder.setMessage(failure);
            builder.setPositiveButton(R.string.OK, null);
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }

        /**
         * Clears the field after dismissing, so the auth-code flow's isShowing check and later
         * shows start from no dialog.
         */
        private void dismissLoadingDialog() {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }

        /**
         * The linked layout wins only while the profile helper is disabled. Then id type 5 picks
         * the phone layout, and every other type picks the password layout.
         */
        private void refreshAccountLayout() {
            LoginManager.isGuestAllowed();
            if (facebookLinked && !JApplication.instance.getProfileHelper().isEnabled()) {
                showFacebookAccountLayout();
            } else if (MtcUeDb.Mtc_UeDbGetIdType() == 5) {
                showPhoneAccountLayout();
            } else {
                showPasswordAccountLayout();
            }
        }

        /**
         * Ends with the password and verify rows removed, the anonymous row removed, and the
         * country row shown. The stored dial code is mapped to a region, then to a name, for its
         * summary.
         */
        private void showPhoneAccountLayout() {
            accountScreen.removePreference(anonymousAccountPref);
            accountScreen.addPreference(passwordPref);
            accountScreen.addPreference(verifyNumberPref);
            accountScreen.addPreference(countryCodePref);
            String country = MtcProfDb.Mtc_ProfDbGetCountryCode();
            String phoneRegion = CountryCodeUtil.getRegionByDialCode(country);
            country = CountryCodeUtil.getCountryName(phoneRegion);
            countryCodePref.setSummary(country);
            accountScreen.removePreference(passwordPref);
            accountScreen.removePreference(verifyNumberPref);
        }

        private void showPasswordAccountLayout() {
            accountScreen.removePreference(anonymousAccountPref);
            accountScreen.addPreference(passwordPref);
            accountScreen.removePreference(verifyNumberPref);
            accountScreen.addPreference(countryCodePref);
            // With no password set, the row shows a dot and the set-password title. Otherwise it
            // shows the change-password title without a dot.
            if (PasswordActivity.isPasswordNotSet()) {
                passwordPref.setDotVisible(true);
                passwordPref.setTitle(R.string.Set_password);
            } else {
                passwordPref.setDotVisible(false);
                passwordPref.setTitle(R.string.Change_password);
            }
        }

        /**
         * Id type 1 keeps the password row, marked the same way as in the password layout, and
         * removes the verify row. Other id types remove both rows.
         */
        private void showFacebookAccountLayout() {
            accountScreen.addPreference(passwordPref);
            accountScreen.addPreference(verifyNumberPref);
            if (MtcUeDb.Mtc_UeDbGetIdType() == 1) {
                accountScreen.addPreference(passwordPref);
                accountScreen.removePreference(verifyNumberPref);
                if (PasswordActivity.isPasswordNotSet()) {
                    passwordPref.setDotVisible(true);
                    passwordPref.setTitle(R.string.Set_password);
                } else {
                    passwordPref.setDotVisible(false);
                    passwordPref.setTitle(R.string.Change_password);
                }
            } else {
                accountScreen.removePreference(passwordPref);
                accountScreen.removePreference(verifyNumberPref);
            }
            accountScreen.addPreference(countryCodePref);
            accountScreen.removePreference(anonymousAccountPref);
        }

        /**
         * Redraws every profile summary from ProfileManager, the tax helper and the native user
         * database. It is called at init, on resume and on both profile events.
         */
        private void refreshProfileInfo() {
            ProfileManager profileManager = ProfileManager.getInstance();
            nickName = JApplication.instance.getTaxHelper().getUserName();
            // The avatar's label falls back to the native user name when the nickname is empty.
            avatarPref.setAvatar(profileManager.getThumbnailUrl(), profileManager.getThumbnailLocal(),
                    TextUtils.isEmpty(nickName) ? MtcUeDb.Mtc_UeDbGetUserName() : nickName);
            // A missing nickname shows the Not_set text in the missed-call color instead of an
            // empty summary.
            if (!TextUtils.isEmpty(nickName)) {
                namePref.setSummary(nickName);
                namePref.setSummaryColor(getResources().getColor(R.color.text_color_primary));
            } else {
                namePref.setSummary(R.string.Not_set);
                namePref.setSummaryColor(getResources().getColor(R.color.call_log_item_name_missed_text_color));
            }
            String cyvabexUsername = MtcUeDb.Mtc_UeDbGetUserName();
            // The same validator as the click handler decides between showing the id and showing
            // Not_set with a dot.
            if (UsernameValidator.getInstance().validate(cyvabexUsername)) {
                cyvabexIdPref.setSummary(cyvabexUsername);
                cyvabexIdPref.setSummaryColor(getResources().getColor(R.color.text_color_primary));
                cyvabexIdPref.setDotVisible(false);
            } else {
                cyvabexIdPref.setSummary(R.string.Not_set);
                cyvabexIdPref.setSummaryColor(getResources().getColor(R.color.call_log_item_name_missed_text_color));
                cyvabexIdPref.setDotVisible(true);
            }
            mobilePhonePref.setSummary(MtcUeDb.Mtc_UeDbGetUserName());
            long time = profileManager.getBirthday();
            String birthday = EMPTY_STRING;
            // A birthday of -1 leaves the summary empty instead of formatting -1 as a date.
            if (time != -1) {
                birthday = dateFormat.format(time);
            }
            birthdayPref.setSummary(birthday);
            String gender = profileManager.profile.optString("Basic.Gender");
            // Stored codes "F" and "M" become labels, and any other stored value is shown as it
            // is.
            if ("F".equals(gender)) {
                gender = getString(R.string.Female);
            } else if ("M".equals(gender)) {
                gender = getString(R.string.Male);
            }
            genderPref.setSummary((CharSequence) gender);
            genderPref.setSummary(gender);
            String countryCode = profileManager.getCountry();
            String country = EMPTY_STRING;
            // An empty country code gives an empty summary without calling the name lookup.
            if (!TextUtils.isEmpty(countryCode)) {
                country = CountryCodeUtil.getCountryName(countryCode);
            }
            countryCodePref.setSummary(country);
        }
    }

    /**
     * Checked in the activity's own onActivityResult, because the fragment passes the activity to
     * MediaPickActivity.start.
     */
    private static final int REQ_CODE_PICK_AVATAR = 3;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_account;
    }

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.Account);
    }

    @Override
    protected String getPageName() {
        return "AccountActivity";
    }

    /**
     * Static, so it is shared across instances. It is set when the service connects and set to
     * null on disconnect.
     */
    private static IRemoteService remoteService;

    /**
     * Created in onPreExecute and dismissed by the upload callback's onSuccess or onError.
     */
    Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = new Intent();
        // Binds by explicit package and class name. BIND_AUTO_CREATE starts the service if it is
        // not already running.
        intent.setComponent(new ComponentName("com.aidl.server", "com.aidl.server.IRemoteService"));
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

        // On recreation the fragment manager restores the existing fragment, so adding again would
        // stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content, new AccountPreferenceFragment())
                    .commitAllowingStateLoss();
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with bindService in onCreate, so the connection does not outlive the activity.
        unbindService(serviceConnection);
        super.onDestroy();
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            remoteService = IRemoteService.Stub.asInterface(service);
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            remoteService = null;
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == REQ_CODE_PICK_AVATAR) {
            // out_media carries the picked item. Its path is used both for the cache fetch and for
            // the upload.
            final MediaItem item = data.getParcelableExtra("out_media");

            final String localPath = item.path;
            // The background step has Picasso fetch the image circle-cropped at the avatar size.
            // The upload starts only after that finishes, in onPostExecute.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    Picasso.with(AccountActivity.this)
                            .load(new File(localPath))
                            .transform(new CropCircleTransformation())
                            .resize(AvatarView.DEFAULT_SIZE, AvatarView.DEFAULT_SIZE)
                            .fetch();
                    return null;
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    progressDialog = DialogUtil.showProgressDialog(AccountActivity.this, R.string.Loading);
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    FileUploader.uploadFile(localPath, -1, new FileUploader.UploadCallback() {

                        @Override
                        public void onSuccess(String url) {
                            // On success, an existing thumbnail URL is removed from remote storage
                            // first. Then the new URL and local path are saved as profile
                            // properties.
                            ProfileManager profileManager = ProfileManager.getInstance();
                            String tempThumbnailUrl = profileManager.getThumbnailUrl();
                            progressDialog.dismiss();
                            if (!TextUtils.isEmpty(tempThumbnailUrl)) {
                                // The removal gets a fresh MtcNotify callback id for a new
                                // RemoveOkNotify.
                                MtcFs2.Mtc_Fs2Remove(
                                        MtcNotify.addCallback(new RemoveOkNotify()), tempThumbnailUrl);
                                int status = Mtc.ZFAILED;
                            }
                            profileManager.setProperty("thumbnailUrl", url);
                            profileManager.setProperty("thumbnailLocal", localPath);
                        }

                        @Override
                        public void onError(String error) {
                            // On failure the dialog closes and a toast is shown. The profile keeps
                            // its previous thumbnail.
                            progressDialog.dismiss();
                            Toasts.showToast2(AccountActivity.this, R.string.profile_save_failed);
                        }

                        @Override
                        public void onStart2() {
                        }

                        @Override
                        public void onFinish() {
                        }
                    });
                }
            }.executeOnExecutor(Executors.newCachedThreadPool());
        }
    }

}
