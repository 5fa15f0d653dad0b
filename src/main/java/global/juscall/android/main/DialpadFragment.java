/*
 * Runs the dial pad screen, where the user types a number, sees which country it belongs to and
 * who owns it, and starts app voice or video calls or paid outbound calls to it. Each key press
 * plays a DTMF tone and is sent to the number field as a key event. afterTextChanged then reworks
 * the country label, the flag, countryValid, the shown name and contact. The call buttons read
 * that shared state: onClickVoiceVideoFab resolves a user before calling, and onClickOutFab checks
 * support, account type and verification first. Typed text survives pause and resume through
 * savedNumber, and the last dialled prefix is stored in preferences as the default prefix.
 */
package global.juscall.android.main;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.TextViewCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.cyvabex.R;

import com.zenrimex.cyvabex.BasicConfirmActivity;
import com.zenrimex.cyvabex.CountryListActivity;
import com.zenrimex.cyvabex.InfoActivity;
import com.zenrimex.cyvabex.PermissionHelper;
import com.zenrimex.cyvabex.base.BaseFragment;
import com.zenrimex.cyvabex.call2.CountryCodeUtil;
import com.zenrimex.cyvabex.call2.Person;
import com.zenrimex.cyvabex.cloud.MtcUserManager;
import com.zenrimex.cyvabex.cloud.UserInfo;
import com.zenrimex.cyvabex.contact.Contact;
import com.zenrimex.cyvabex.contact.ContactManager;
import com.zenrimex.cyvabex.contact.PhoneUtils;
import com.zenrimex.cyvabex.discover.out.CountryPrice;
import com.zenrimex.cyvabex.discover.out.CreditManager;
import com.zenrimex.cyvabex.discover.out.OutCountryManager;
import com.zenrimex.cyvabex.friend.ServerFriend;
import com.zenrimex.cyvabex.friend.ServerFriendManager;
import com.zenrimex.cyvabex.friend.UidManager;
import com.zenrimex.cyvabex.login.newlogin.VerifyPhoneActivity;
import com.zenrimex.cyvabex.share2.InviteText;
import com.zenrimex.cyvabex.share2.ShareInfo;
import com.zenrimex.cyvabex.share2.ShareSheet;
import com.zenrimex.cyvabex.util.DialogUtil;
import com.zenrimex.cyvabex.util.DrawableTint;
import com.zenrimex.cyvabex.util.SdkVersion;
import com.zenrimex.cyvabex.util.Toasts;
import com.zenrimex.cyvabex.util.UserIds;
import com.zenrimex.cyvabex.util.ViewBackgrounds;
import com.zenrimex.cyvabex.util.WindowFlagUtils;
import com.zenrimex.cyvabex.view.DigitsEditText;
import com.cyvabex.cloud.lemon.MtcProfDb;
import com.cyvabex.cloud.lemon.MtcUeDb;
import com.cyvabex.cloud.lemon.MtcUser;
import com.cyvabex.ui.ActionBarUtils;
import com.cyvabex.ui.CallDelegate;
import com.cyvabex.ui.DebugLog;
import com.cyvabex.ui.LoginManager;
import com.cyvabex.ui.ThemeManager;
import global.juscall.android.phone.PhoneNumberFormatter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DialpadFragment extends BaseFragment implements TextWatcher {

    @BindView(R.id.dialpad_txt)
    DigitsEditText mEdtPhoneNumber;
    @BindView(R.id.dialpad_delete)
    ImageView mIvDelete;
    @BindView(R.id.dialpad_country)
    TextView mTvPriceCountry;
    @BindView(R.id.fab_out)
    ImageView mOutCallFab;
    @BindView(R.id.fab_voice)
    ImageView mVoiceCallFab;
    @BindView(R.id.fab_video)
    ImageView mVideoCallFab;
    @BindView(R.id.dialpad_layout_country)
    View mViewCountry;
    @BindView(R.id.keyboard_layout)
    RelativeLayout mParentLayout;
    @BindView(R.id.tv_name)
    TextView mTvName;
    @BindView(R.id.dialpad_flag)
    ImageView mIvFlag;

    /**
     * Created in onViewCreated only when the system dial-tone setting is on, and released in
     * onDestroyView; while null, key presses are silent.
     */
    private ToneGenerator toneGenerator;

    /**
     * Text of the number field captured in onPause and put back in onResume; null until the first
     * pause, so the first resume shows the default prefix instead.
     */
    private String savedNumber;
    /**
     * Country name picked in the country list; while set, afterTextChanged keeps it as the label
     * instead of the detected name. Cleared when the field holds only "+" and when the view is
     * destroyed.
     */
    private String selectedCountryName;
    /**
     * True only while afterTextChanged could map the number's prefix to a named region; both call
     * buttons refuse to dial and show a toast while it is false.
     */
    private boolean countryValid = false;

    /**
     * Shown while a user id lookup runs in onClickVoiceVideoFab, and dismissed by whichever
     * callback ends that lookup.
     */
    Dialog progressDialog;
    /**
     * Person resolved for the current number, or null; set or cleared on each text change and by
     * the lookup callbacks, then used for app calls and the info screen.
     */
    Person contact;

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_dialpad;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Pads the top of the layout by the status bar height so the keypad is not drawn under the
        // status bar.
        if (SdkVersion.isSdkAtLeast(Build.VERSION_CODES.KITKAT)) {
            int statusBarHeight = WindowFlagUtils.getStatusBarHeight(getContext());
            mParentLayout.setPadding(0, statusBarHeight, 0, 0);
        }

        // The formatter is added before this fragment, so it gets each text change first.
        mEdtPhoneNumber.addTextChangedListener(new PhoneNumberFormatter());
        mEdtPhoneNumber.addTextChangedListener(this);
        mEdtPhoneNumber.setOnSelectionChangedListener(selStart -> {
            // Keep the cursor from being placed at the very start of the number
            if (selStart == 0 && mEdtPhoneNumber.isFocused() && mEdtPhoneNumber.length() > 0) {
                mEdtPhoneNumber.setSelection(1);
            }
        });

        mIvDelete.setImageDrawable(ThemeManager.createThemedDrawable(R.drawable.ic_dialpad_delete, ThemeManager.getPrimaryColor()));

        Drawable[] drawables = TextViewCompat.getCompoundDrawablesRelative(mTvPriceCountry);
        // Index 2 of the relative compound drawables is the end drawable, tinted to the primary
        // text colour; the other three are passed back unchanged.
        drawables[2] = DrawableTint.tintDrawable(drawables[2], getResources().getColor(R.color.text_color_primary));
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(mTvPriceCountry, drawables[0], drawables[1], drawables[2], drawables[3]);

        mTvName.setTextColor(ThemeManager.getPrimaryColor());

        ViewBackgrounds.applyDefaultBackground(mVideoCallFab);
        ViewBackgrounds.applyAlphaBackground(mVoiceCallFab, ThemeManager.getPrimaryColor(), 1.5f);
        ViewBackgrounds.applyAlphaBackground(mOutCallFab, ThemeManager.getPrimaryColor(), 1.5f);

        mVoiceCallFab.setImageDrawable(DrawableTint.tintDrawable(getResources().getDrawable(R.drawable.ic_cyvabex_voice_call), ThemeManager.getPrimaryColor()));
        mOutCallFab.setImageDrawable(DrawableTint.tintDrawable(getResources().getDrawable(R.drawable.ic_dialpad_out), ThemeManager.getPrimaryColor()));

        // The out-call button starts disabled and invisible; nothing in this fragment shows it
        // again.
        mOutCallFab.setEnabled(false);
        mOutCallFab.setVisibility(View.INVISIBLE);

        View[] dialpads = new View[] {
                view.findViewById(R.id.dialpad_0),
                view.findViewById(R.id.dialpad_1),
                view.findViewById(R.id.dialpad_2),
                view.findViewById(R.id.dialpad_3),
                view.findViewById(R.id.dialpad_4),
                view.findViewById(R.id.dialpad_5),
                view.findViewById(R.id.dialpad_6),
                view.findViewById(R.id.dialpad_7),
                view.findViewById(R.id.dialpad_8),
                view.findViewById(R.id.dialpad_9),
                view.findViewById(R.id.dialpad_star),
                view.findViewById(R.id.dialpad_pound),
        };

        for (View dialpad : dialpads) {
            dialpad.setBackgroundDrawable(ThemeManager.createPlainRippleDrawable());
        }

        int raisedColor = Color.parseColor("#F5F5F5");
        mViewCountry.setBackgroundDrawable(ThemeManager.createRaisedDrawable(raisedColor));
        mIvDelete.setBackgroundDrawable(ThemeManager.createRaisedDrawable(raisedColor));

        // Fills the field with the stored or profile dial prefix, which also runs afterTextChanged
        // for the first time.
        setNumber(getDefaultCountryCode());

        try {
            // A missing setting counts as 1, so tones stay on by default; any failure here,
            // including from creating the generator, leaves toneGenerator null.
            int touchTone = Settings.System.getInt(getActivity().getContentResolver(), Settings.System.DTMF_TONE_WHEN_DIALING, 1);
            if (touchTone == 1) toneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, 80);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        if (toneGenerator != null) {
            toneGenerator.stopTone();
            toneGenerator.release();
            toneGenerator = null;
        }

        // Dropping the picked name lets a recreated view show the detected country name again.
        selectedCountryName = null;

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restores the number typed before the pause, or falls back to the default prefix the
        // first time.
        String number = savedNumber != null ? savedNumber : getDefaultCountryCode();
        setNumber(number);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Kept so the number can be restored in onResume.
        savedNumber = mEdtPhoneNumber.getText().toString();
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Result from the country list started by startCountryListActivity: swaps the number's
            // dial prefix for the chosen one. For example, "+447911" with chosen prefix "+33"
            // becomes "+337911", and "7911" without a "+" becomes "+337911".
            if (requestCode == 2) {
                CountryCodeUtil.Country code = data.getParcelableExtra("extra_country");
                String countryPrefix = code.dialCode;

                // Set before setNumber below so the text change keeps the chosen name instead of
                // replacing it with the detected one.
                selectedCountryName = code.displayName;
                String number = getPhoneNumber();

                savedNumber = number.startsWith("+")
                        ? number.replace(CountryCodeUtil.getDialPrefix(number), countryPrefix)
                        : countryPrefix + number;

                mTvPriceCountry.setText(selectedCountryName);
                mIvFlag.setVisibility(View.VISIBLE);
                mIvFlag.setImageResource(CountryCodeUtil.getFlagResId(code.regionCode));
                setNumber(savedNumber);

            } else if (requestCode == 1) {
                String number = getPhoneNumber();
                String title = getString(R.string.Invite) + " " + number;
                ShareSheet.show(getActivity(), title,
                        new ShareInfo.Builder(2, "dialpad",
                                new InviteText.Builder(InviteText.getAddMeTitle(), InviteText.getInviteUrl()).inviteText)
                                .setText(number).shareInfo, null, null);

            } else if (requestCode == 3) {
                String phoneNumber = getPhoneNumber();
                if (PermissionHelper.hasPermissions(getContext(), false)) {
                    startCall(phoneNumber);
                } else {
                    LoginManager.handler.postDelayed(DialpadInputRunnable.create(this, phoneNumber), 200);
                }
            }
        }
    }

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }

    @Override
    public void afterTextChanged(Editable s) {
        String number = PhoneUtils.sanitizeNumber(s.toString());
        // An empty field or a lone "+" has no prefix yet, so a prompt is shown rather than an
        // error.
        if (TextUtils.isEmpty(number) || "+".equals(number)) {
            mIvFlag.setVisibility(View.GONE);
            mTvPriceCountry.setText(R.string.Select_country_region);
            countryValid = false;
        } else {
            FragmentActivity activity = getActivity();
            String dialPrefix = CountryCodeUtil.getDialPrefix(number);
            String countryRegion;
            boolean is_1_CountryCode = TextUtils.equals("+1", dialPrefix);
            // Worked example for "+12125551234": the digits are "12125551234", including the
            // leading 1. Each "+1" entry tries prefixes of length 11, then 10, down to 1, against
            // every carrier number, and the first match in list order sets the region and ends all
            // loops. With no match the region stays empty and the number counts as invalid.
            if (is_1_CountryCode) {
                // "+1" is shared by several regions; pick the first one whose carrier prefix matches
                countryRegion = "";
                List<CountryPrice> countryPrices = OutCountryManager.getInstance().getCountryPrices(activity);
                countryLoop:
                for (CountryPrice countryPrice : countryPrices) {
                    if (TextUtils.equals("+1", countryPrice.code)) {
                        String digits = number;
                        // Only a leading "+" is stripped before extracting digits; a number
                        // without "+" is compared as it stands.
                        if (digits.startsWith("+")) {
                            digits = PhoneUtils.extractDigits(digits.substring(1));
                        }
                        List<CountryPrice.CarrierPrice> carrierPrices = countryPrice.carriers;
                        for (int prefixLen = digits.length(); prefixLen > 0; prefixLen--) {
                            String prefix = digits.substring(0, prefixLen);
                            for (CountryPrice.CarrierPrice carrierPrice : carrierPrices) {
                                for (String carrierNumber : carrierPrice.infos) {
                                    if (TextUtils.equals(carrierNumber, prefix)) {
                                        countryRegion = countryPrice.iso;
                                        break countryLoop;
                                    }
                                }
                            }
                        }
                    }
                }

            } else {
                countryRegion = CountryCodeUtil.getRegionByDialCode(dialPrefix);
            }

            // An unknown prefix or a region with no name both mark the number invalid and hide the
            // flag.
            if (TextUtils.isEmpty(countryRegion)) {
                mIvFlag.setVisibility(View.GONE);
                mTvPriceCountry.setText(R.string.Invalid_country_region);
                countryValid = false;
            } else {
                String countryName = CountryCodeUtil.getCountryName(countryRegion);
                if (TextUtils.isEmpty(countryName)) {
                    mIvFlag.setVisibility(View.GONE);
                    mTvPriceCountry.setText(R.string.Invalid_country_region);
                    countryValid = false;

                } else {
                    mIvFlag.setVisibility(View.VISIBLE);

                    mIvFlag.setImageResource(CountryCodeUtil.getFlagResId(countryRegion));
                    if (TextUtils.isEmpty(selectedCountryName)) {
                        mTvPriceCountry.setText(countryName);
                    }

                    countryValid = true;
                }
            }
        }

        // The owner lookup runs on every number, whether the country was valid or not.
        if (ActionBarUtils.isPhoneNumber(number)) {
            // Looks in the fragment's realm for a stored contact whose value equals the sanitized
            // number.
            Contact contactEntry = realm.where(Contact.class).equalTo("value", number).findFirst();

            if (contactEntry != null && !TextUtils.isEmpty(contactEntry.getDisplayName())) {
                mTvName.setText(contactEntry.getDisplayName());
                // contact is replaced only when the resolved name is a valid user id. Otherwise
                // the name shown changes and contact is cleared.
                if (UserIds.isValidUserId(contactEntry.getUidOrValue())) {
                    contact = Person.fromEntry(contactEntry);
                } else {
                    contact = null;
                }
            } else {
                // No named contact, so a server-friend relation is looked up or created for the
                // phone URI with no uid; if none comes back, the name and contact are cleared.
                ServerFriend serverFriend = ServerFriendManager.getOrCreateRelation(realm, null,
                        MtcUser.Mtc_UserFormUriX("phone", number), number);
                if (serverFriend != null) {
                    mTvName.setText(serverFriend.getDisplayName());
                    contact = Person.fromServerFriend(serverFriend);
                } else {
                    clearContact();
                }
            }

        } else {
            clearContact();
        }

        // Checks the raw field text, not the sanitized number: once the user clears back to "+", a
        // picked country no longer applies.
        if ("+".equals(mEdtPhoneNumber.getText().toString())) {
            selectedCountryName = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // Starts empty for each call; only the camera and microphone branch fills it.
        Map<String, Integer> perms = new HashMap<>();
        switch (requestCode) {
            // Microphone-only result: starts a voice call to contact, or shows the microphone
            // rationale.
            case 1000:
                if (PermissionHelper.isGranted(grantResults)) {
                    // All Permissions Granted
                    CallDelegate.startCall(this, contact, false, "dialpad");
                } else {
                    // Permission Denied
                    PermissionHelper.showMicrophoneRationale(getActivity());
                }
                break;
            // Camera and microphone result; empty results end here with no call and no rationale.
            case 1001:
                if (grantResults.length == 0) {
                    break;
                }
                // Both permissions are entered as granted first, and the loop then overwrites them
                // with each result actually returned.
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.RECORD_AUDIO, PackageManager.PERMISSION_GRANTED);
                // Fill with results
                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }
                // Check for permissions
                boolean cameraPermission = perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
                boolean microPhonePermission = perms.get(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
                if (cameraPermission && microPhonePermission) {
                    // All Permissions Granted
                    CallDelegate.startCall(this, contact, true, "dialpad");
                } else {
                    // Permission Denied
                    PermissionHelper.showVideoCallRationale(getActivity(), cameraPermission, microPhonePermission);
                }
                break;
            default:
                break;
        }
        // Runs for every request code after the cases above, so AudioPermissionHelper sees results
        // from this fragment too.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AudioPermissionHelper.handlePermissionResult(requestCode, grantResults);
    }

    /**
     * Returning true consumes the long press, so holding a key inserts "+" and no plain click
     * follows.
     */
    @OnLongClick boolean keyPressPlus() {
        sendKeyEvent(KeyEvent.KEYCODE_PLUS);
        return true;
    }

    @OnLongClick boolean clearNumber() {
        // Replaces the whole number with the dialpad_add string, not with an empty field.
        String oldNumber = getResources().getString(R.string.dialpad_add);
        setNumber(oldNumber);
        return true;
    }

    @OnClick void startCountryListActivity() {
        Intent intent = new Intent(getActivity(), CountryListActivity.class);
        // Request code 2 sends the chosen country back to onActivityResult.
        intent.putExtra("extra_country_code", "");
        startActivityForResult(intent, 2);
    }

    @OnClick void onClickDialpad(View view) {
        final int viewId = view.getId();
        // Ignores taps when the field has no editable text, so no haptic feedback or tone is given
        // either.
        if (mEdtPhoneNumber.getEditableText() == null) return;

        view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);

        if (viewId == R.id.dialpad_delete) {
            sendKeyEvent(KeyEvent.KEYCODE_DEL);

        } else if (viewId == R.id.dialpad_star) {
            sendKeyEvent(KeyEvent.KEYCODE_STAR);

        } else if (viewId == R.id.dialpad_pound) {
            sendKeyEvent(KeyEvent.KEYCODE_POUND);

        } else {
            // Relies on dialpad_0 to dialpad_9 having consecutive ids in order: dialpad_4 is
            // dialpad_0 plus 4, which maps to KEYCODE_0 plus 4, the KEYCODE_4 code.
            final int keyCode = viewId - R.id.dialpad_0 + KeyEvent.KEYCODE_0;
            sendKeyEvent(keyCode);
        }
    }

    @OnClick void onClickVoiceVideoFab(View v) {
        // Shared handler for the voice and video buttons; the pressed view's id decides whether
        // the call is video.
        if (!countryValid) {
            Toast.makeText(getActivity(), R.string.Invalid_country_region, Toast.LENGTH_SHORT).show();
        } else {
            String number = getPhoneNumber();
            String dialPrefix = CountryCodeUtil.getDialPrefix(number);
            // A number that is only its dial prefix, such as "+44", does nothing.
            if (!TextUtils.equals(number, dialPrefix)) {
                boolean isVideo = v.getId() == R.id.fab_video;

                // Non-phone input, or a stored contact that ContactManager rejects, gets an invite
                // instead of a call.
                if (!ActionBarUtils.isPhoneNumber(number) ||
                        (ContactManager.hasContact(number) && !ContactManager.isValidContact(number))) {
                    showInviteDialog(isVideo);
                } else {
                    // Calls at once when afterTextChanged already resolved the owner; otherwise
                    // the owner is looked up on the server first.
                    if (contact != null) {
                        CallDelegate.startCall(this, contact, isVideo, "dialpad");
                    } else {
                        progressDialog = DialogUtil.showProgressDialog(getContext(), R.string.Wait_for_a_moment_please);
                        String call_to = getPhoneNumber();
                        String userUri = MtcUser.Mtc_UserFormUriX("phone", call_to);
                        // Finds the uid for the phone URI, then gets or creates a server-friend
                        // relation; if that fails, the user profile is queried by uid. Each path
                        // dismisses the progress dialog and ends in a call, an invite dialog or a
                        // network toast.
                        UidManager.findUid(userUri, new UidManager.FindUidListener() {
                            @Override
                            public void onSuccess(Map<String, String> result) {
                                // The uid is read from the result map by the same URI that was
                                // looked up.
                                String uid = result.get(userUri);
                                ServerFriend serverFriend = ServerFriendManager.getOrCreateRelation(realm, uid, userUri, call_to);
                                DebugLog.info("DialpadFragment", "findUid success serverFriend " + (serverFriend != null ? serverFriend.toString() : "null"));
                                if (serverFriend != null) {
                                    progressDialog.dismiss();
                                    mTvName.setText(serverFriend.getDisplayName());
                                    contact = Person.fromServerFriend(serverFriend);
                                    CallDelegate.startCall(DialpadFragment.this, contact, isVideo, "dialpad");
                                } else {
                                    MtcUserManager.queryMtcUser(uid, new MtcUserManager.UserQueryCallback() {
                                        @Override
                                        public void onStart2() {
                                        }

                                        @Override
                                        public void onError(String error) {
                                            DebugLog.info("DialpadFragment", "findUid queryMtcUser fail " + error);
                                            progressDialog.dismiss();
                                            clearContact();
                                            showInviteDialog(isVideo);
                                        }

                                        @Override
                                        public void onResult(UserInfo userInfo) {
                                            DebugLog.info("DialpadFragment", "findUid queryMtcUser success " + userInfo.toString());
                                            progressDialog.dismiss();
                                            mTvName.setText(userInfo.nickName);
                                            contact = Person.createWithAvatar(userUri, userInfo.uid, userInfo.nickName, userInfo.avatarSmall);
                                            CallDelegate.startCall(DialpadFragment.this, contact, isVideo, "dialpad");
                                        }

                                        @Override
                                        public void onFinish() {
                                        }
                                    }, false);
                                }
                            }

                            @Override
                            public void onFailure(int reason, Map<String, String> failMap) {
                                DebugLog.info("DialpadFragment", "findUid fail reason " + reason);
                                progressDialog.dismiss();
                                clearContact();
                                // Failure reason 5 gets a retry toast; every other reason offers
                                // an invite instead.
                                if (reason == 5) {
                                    Toasts.showToast2(getContext(), R.string.Please_check_the_network_and_try_again);
                                } else {
                                    showInviteDialog(isVideo);
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    @OnClick void onClickOutFab() {
        // Paid outbound call: the number must have a valid country, more than its prefix, and a
        // prefix OutCountryManager supports.
        if (!countryValid) {
            Toast.makeText(getActivity(), R.string.Invalid_country_region, Toast.LENGTH_SHORT).show();

        } else {
            String number = getPhoneNumber();
            String dialPrefix = CountryCodeUtil.getDialPrefix(number);

            if (!TextUtils.equals(number, dialPrefix)) {
                if (!OutCountryManager.getInstance().isCountryCodeSupported(getContext(), dialPrefix)) {
                    Toasts.showToast2(getContext(), R.string.Out_call_to_this_country_is_coming_soon);
                } else {
                    String userType = CreditManager.getUserType();
                    // User type "2" gets CreditManager's dialog instead of a call.
                    if (TextUtils.equals("2", userType)) {
                        CreditManager.showFakeUserDialog(getContext());
                    } else if (TextUtils.isEmpty(MtcUeDb.Mtc_UeDbGetUserName())) {
                        VerifyPhoneActivity.start(this, "outDialpadCall", 3);
                    } else {
                        // Verified users dial through AudioPermissionHelper, which gets the result
                        // of any permission request it makes in onRequestPermissionsResult.
                        AudioPermissionHelper.dialWithPermission(this, number);
                    }
                }
            }
        }
    }

    @OnClick void onClickName() {
        // Opens the info screen only when a name is shown and contact is resolved; a shown name
        // with a null contact does nothing.
        if (!TextUtils.isEmpty(mTvName.getText().toString()) && contact != null) {
            InfoActivity.start(getContext(), contact, "dialpad", "DialpadFragment");
        }
    }

    /**
     * Places an outbound call to the given number. The number's dial prefix is stored first, so
     * getDefaultCountryCode offers it next time.
     */
    final void startCall(String userId) {
        String call_to = userId;
        String dialPrefix = CountryCodeUtil.getDialPrefix(call_to);

        Context context = getContext();
        if (context != null) {
            context.getSharedPreferences("DialpadFragment", Context.MODE_PRIVATE)
                    .edit().putString("dialpad_country_code", dialPrefix).apply();
        }

        // Only the call target is turned into a URI; the raw number is still used below as the
        // fallback name and uid.
        call_to = MtcUser.Mtc_UserFormUri(3, call_to);

        String name = mTvName.getText().toString();
        // Falls back to the raw number when no owner name is shown, and to the number as uid when
        // no contact is resolved.
        name = TextUtils.isEmpty(name) ? userId : name;
        String uid = contact != null ? contact.uid : userId;
        Person person = Person.create(call_to, uid, name);
        CallDelegate.placeCall(getActivity(), person);

        long delayMillis = 200;
        // 200 ms after the call starts, a DialNumberRunnable is posted on the field with the
        // stored prefix.
        mEdtPhoneNumber.postDelayed(DialNumberRunnable.create(this, dialPrefix), delayMillis);
    }

    final void setNumber(String number) {
        mEdtPhoneNumber.setText(number);
        // Moves the cursor to the end so keys typed next are appended.
        mEdtPhoneNumber.setSelection(mEdtPhoneNumber.getText().length());
    }

    final void clearContact() {
        mTvName.setText("");
        contact = null;
    }

    /**
     * Returns the last prefix stored by startCall, or "+" plus the profile country code when none
     * is stored; returns "" when the fragment has no context.
     */
    private String getDefaultCountryCode() {
        Context context = getContext();
        String defPrefix = "";
        if (context != null) {
            defPrefix = context.getSharedPreferences("DialpadFragment", Context.MODE_PRIVATE)
                    .getString("dialpad_country_code", "");
            if (TextUtils.isEmpty(defPrefix)) {
                defPrefix = "+" + MtcProfDb.Mtc_ProfDbGetCountryCode();
            }
        }
        return defPrefix;
    }

    /**
     * Plays the given tone for 150 milliseconds, unless the ringer is silent or set to vibrate.
     * Nothing is played when no tone generator was created.
     *
     * @param tone a tone code from {@link ToneGenerator}
     */
    private void playDtmfTone(int tone) {
        if (toneGenerator != null) {
            AudioManager audioManager = (AudioManager) getActivity().getApplication().getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                int ringerMode = audioManager.getRingerMode();
                if ((ringerMode != AudioManager.RINGER_MODE_SILENT) && (ringerMode != AudioManager.RINGER_MODE_VIBRATE)) {
                    toneGenerator.startTone(tone, 150);
                }
            }
        }
    }

    /**
     * Plays the matching DTMF tone, then feeds only a key-down event to the field, which inserts
     * or deletes as a real key would. Digit codes map in order onto the digit tones, so KEYCODE_7
     * plays TONE_DTMF_0 plus 7; plus plays the A tone, and delete plays nothing.
     */
    private void sendKeyEvent(int keyCode) {
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            playDtmfTone(keyCode - KeyEvent.KEYCODE_0 + ToneGenerator.TONE_DTMF_0);
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_STAR:
                playDtmfTone(ToneGenerator.TONE_DTMF_S);
                break;

            case KeyEvent.KEYCODE_POUND:
                playDtmfTone(ToneGenerator.TONE_DTMF_P);
                break;

            case KeyEvent.KEYCODE_PLUS:
                playDtmfTone(ToneGenerator.TONE_DTMF_A);
                break;

            default:
                break;
        }

        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
        mEdtPhoneNumber.onKeyDown(keyCode, event);
    }

    private String getPhoneNumber() {
        // Every lookup and call uses this sanitized form, never the formatted text on screen.
        return PhoneUtils.sanitizeNumber(mEdtPhoneNumber.getText().toString());
    }

    /**
     * Asks for confirmation before an invite; the title names the shown person, or the number when
     * no name is shown. Request code 1 opens the share sheet in onActivityResult once confirmed.
     */
    private void showInviteDialog(boolean isVideo) {
        int titleRes = isVideo ? R.string.title_invite_friend_for_video_call : R.string.title_invite_friend_for_voice_call;
        String name = mTvName.getText().toString();
        BasicConfirmActivity.startFromFragment(this,
                getString(titleRes, TextUtils.isEmpty(name) ? getPhoneNumber() : name),
                getString(R.string.Invite), 1);
    }

}
