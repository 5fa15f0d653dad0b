/*
 * Lets the user type a phone number with a separate country code, then looks the number up and
 * offers to add it, invite it or open it. The two text watchers store countryCode and phoneNumber,
 * and they call search on the two joined together whenever the code is valid. search fills the
 * shared numberBean either from a stored relation or by asking UidManager for a uid and then
 * querying the user profile, whose callbacks arrive in onResult or onError. updateResultView turns
 * numberBean into visible state. Invites go through invite: directly, after the name editor
 * returns in onActivityResult, or after a share reaches onShared.
 */
package com.zenrimex.cyvabex;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.zenrimex.cyvabex.analytics.Analytics;
import com.zenrimex.cyvabex.analytics.EventTracker;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.bean.InfoHelpers;
import com.zenrimex.cyvabex.bean.MtcFailedInfo;
import com.zenrimex.cyvabex.call2.CountryCodeUtil;
import com.zenrimex.cyvabex.call2.Person;
import com.zenrimex.cyvabex.call2.UmengAnalytics;
import com.zenrimex.cyvabex.cloud.MtcUserManager;
import com.zenrimex.cyvabex.cloud.UserInfo;
import com.zenrimex.cyvabex.contact.ContactInfo;
import com.zenrimex.cyvabex.contact.SystemContactReader;
import com.zenrimex.cyvabex.common.WeakHandler;
import com.zenrimex.cyvabex.data.FriendInfoChangedEvent;
import com.zenrimex.cyvabex.friend.ServerFriend;
import com.zenrimex.cyvabex.friend.ServerFriendManager;
import com.zenrimex.cyvabex.friend.ServerFriendStorage;
import com.zenrimex.cyvabex.friend.UidManager;
import com.zenrimex.cyvabex.share2.InviteText;
import com.zenrimex.cyvabex.share2.ShareInfo;
import com.zenrimex.cyvabex.share2.ShareSheet;
import com.zenrimex.cyvabex.util.UserIds;
import com.zenrimex.cyvabex.view.AvatarView;
import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcConstants;
import com.cyvabex.cloud.lemon.MtcProfDb;
import com.cyvabex.cloud.lemon.MtcUser;
import com.cyvabex.ui.ActionBarUtils;
import com.cyvabex.ui.LoginManager;
import com.cyvabex.ui.ThemeManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Map;

/**
 * Serves as the profile query callback for queryMtcUser and as the share callback for the sheet
 * opened by the Add/Invite button.
 */
public class SearchPhoneActivity extends BaseActivity implements View.OnClickListener, MtcUserManager.UserQueryCallback, ShareSheet.ShareCallback {

    /**
     * Handler message that repeats the search one second after the retry button is pressed.
     */
    private static final int MSG_RETRY_SHOW_LOADING = 1;

    @BindView(R.id.search_view)
    EditText mSearchView;
    @BindView(R.id.text_invalid_country_code)
    TextView mTextInvalidCountryCode;
    @BindView(R.id.item_common_with_action)
    View mNumberView;
    @BindView(R.id.text_primary)
    TextView mTextPrimary;
    @BindView(R.id.text_secondary)
    TextView mTextSecondary;
    @BindView(R.id.avatar)
    AvatarView mThumb;
    @BindView(R.id.text_result)
    TextView tvStatus;
    @BindView(R.id.button)
    TextView mButton;
    @BindView(R.id.search_clear)
    View mSearchClear;
    @BindView(R.id.item_invite_friend)
    View mInviteView;
    @BindView(R.id.search_result)
    View mSearchResult;
    @BindView(R.id.et_country_code)
    EditText mETCountryCode;
    @BindView(R.id.progress_bar_loading)
    ProgressBar mProgressBarLoading;
    @BindView(R.id.retry_view)
    View mRetryView;
    @BindView(R.id.button_retry)
    Button mButtonRetry;

    /**
     * Delivers the delayed retry message; onDestroy empties its queue, so no search runs after the
     * activity is gone.
     */
    private Handler handler = new ActivityHandler(this);
    /**
     * Text currently in the search field, stored by phoneWatcher before each search.
     */
    private String phoneNumber;
    /**
     * Current country code text; it is only assigned once the field starts with "+", so it always
     * carries that prefix.
     */
    private String countryCode;
    /**
     * False while the country code maps to no region; both watchers then skip searching.
     */
    private boolean countryCodeValid;
    /**
     * Result for the current input, or null for an invalid number. Async callbacks compare it by
     * reference with the bean they started with, so answers for older input are dropped.
     */
    NumberBean numberBean;

    @Override
    protected final int getLayoutResId() {
        return R.layout.activity_search;
    }

    @Override
    protected final String getToolbarTitle() {
        return getString(R.string.Add_by_phone_number);
    }

    @Override
    protected final String getPageName() {
        return "SearchPhoneActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar();
        EventBus.getDefault().register(this);

        mButton.setTextColor(ThemeManager.getPrimaryColor());
        mButton.setBackgroundDrawable(ThemeManager.createAccentRaisedDrawable());
        mButton.setOnClickListener(this);

        // Rewrites every insertion into the search field. A pasted international number is split,
        // and anything else keeps only its digits, so "555-12 34" is stored as "5551234".
        mSearchView.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                // A number entered with its country code: move the code into the country code field
                String s = source.toString();
                if (s.startsWith("+")) {
                    try {
                        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                        Phonenumber.PhoneNumber number = phoneUtil.parse(s, null);
                        if (phoneUtil.isValidNumber(number)) {
                            // For a number parsed with country code 44 this gives "+44", and rest
                            // is everything after the first three characters. Setting the code
                            // field runs countryCodeWatcher, which searches with the previous
                            // phoneNumber before the search field receives rest.
                            String countryCode = "+" + number.getCountryCode();
                            String rest = s.substring(countryCode.length());
                            mETCountryCode.setText(countryCode);
                            return rest;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Also reached when parsing throws or the number is not valid; the "+" is then
                // dropped with the other non-digits.
                return s.replaceAll("\\D", "");
            }
        }});

        mSearchView.addTextChangedListener(phoneWatcher);
        mSearchView.requestFocus();

        mETCountryCode.addTextChangedListener(countryCodeWatcher);
        // Filling the field runs countryCodeWatcher, which adds a missing "+" and sets
        // countryCode.
        String defaultCode = MtcProfDb.Mtc_ProfDbGetCountryCode();
        mETCountryCode.setText(defaultCode);
        mETCountryCode.setTextColor(ThemeManager.getPrimaryColor());
        // Set after setText, so the default code counts as valid whatever the watcher's region
        // lookup decided.
        countryCodeValid = true;

        mSearchClear.setOnClickListener(this);

        mInviteView.setBackgroundDrawable(ThemeManager.accentRippleDrawable());
        mInviteView.setOnClickListener(this);

        Analytics.refresh();
        UmengAnalytics.onEvent(SearchPhoneActivity.this, "friend_search_phone_show", (String) null);
    }

    @Override
    protected void onDestroy() {
        // Unregistering and clearing the handler here stop event-driven and delayed searches once
        // the activity is destroyed.
        EventBus.getDefault().unregister(this);
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result for request code 1 is handled. It carries the name typed in the
        // editor, and an empty name falls back to the number.
        if (resultCode == RESULT_OK && requestCode == 1) {
            String name = UserNameEditActivity.getNameExtra(data);
            if (numberBean == null) {
                return;
            }
            if (TextUtils.isEmpty(name)) {
                numberBean.name = numberBean.number;
            } else {
                numberBean.name = name;
            }
            invite(numberBean, false);
        }
    }

    /**
     * Any friend-info change re-runs the search for the current input, so the status and button
     * follow the new relation.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInfoFriendChanged(FriendInfoChangedEvent event) {
        search(countryCode + phoneNumber);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Every action except clearing needs a current result; while numberBean is null those
        // clicks do nothing.
        if (numberBean != null) {
            if (id == R.id.button) {
                // A CyvaBex user with no name is sent to the name editor first. Its result returns
                // through onActivityResult, which then invites.
                if (numberBean.isCyvaBex) {
                    if (numberBean.name == null) {
                        UserNameEditActivity.startFromActivity(SearchPhoneActivity.this, numberBean.number);
                    } else {
                        invite(numberBean, false);
                    }
                } else {
                    // Non-users get a share sheet with this activity as callback, so a completed
                    // share reaches onShared and records the invite.
                    ShareInfo shareInfo = new ShareInfo.Builder(2, "addSearchPhoneButton", new InviteText.Builder(InviteText.getAddMeTitle(), InviteText.getInviteUrl()).inviteText).setText(numberBean.number).shareInfo;
                    ShareSheet.show(this, getString(R.string.Invite) + " " + numberBean.name, shareInfo, null, this);
                }
            } else if (id == R.id.item_invite_friend) {
                // This sheet is opened without a callback, so sharing from the invite item does
                // not call invite.
                ShareInfo shareInfo = new ShareInfo.Builder(2, "addSearchPhoneItem", new InviteText.Builder(InviteText.getAddMeTitle(), InviteText.getInviteUrl()).inviteText).setText(numberBean.number).shareInfo;
                ShareSheet.show(this, getString(R.string.Invite) + " " + numberBean.name, shareInfo, null);
            } else if (id == R.id.item_common_with_action) {
                InfoActivity.start(this, Person.create(numberBean.uri, numberBean.uid, numberBean.name), "search_phone", "SearchPhoneActivity");
            } else if (id == R.id.button_retry) {
                // Hides the result and shows progress; the handler repeats the search after 1000
                // ms, and a retry that is already pending is not queued twice.
                mSearchResult.setVisibility(View.GONE);
                mProgressBarLoading.setVisibility(View.VISIBLE);
                if (!handler.hasMessages(MSG_RETRY_SHOW_LOADING)) {
                    handler.sendEmptyMessageDelayed(MSG_RETRY_SHOW_LOADING, 1000);
                }
            }
        }

        if (id == R.id.search_clear) {
            mSearchView.setText("");
        }
    }

    @Override
    public final void onShared() {
        invite(numberBean, true);
    }

    /**
     * Stores a relation for the number and adds it as a friend. fromShare is false for direct adds
     * and true after a share, and the tracker receives its negation.
     */
    private void invite(NumberBean numberBean, boolean fromShare) {
        EventTracker.logAddFriend(this, "searchPhone", !fromShare);

        // After sharing, an already invited number is not invited again
        if (fromShare && numberBean.isInvited()) {
            return;
        }
        // The stored relation is copied before it goes to the async resolver; resolveAsync gets
        // null when no relation exists.
        ServerFriend sf = ServerFriendManager.getOrCreateRelation(realm, numberBean.uid, numberBean.uri, false, numberBean.name, numberBean.avatarSmall, false);
        ServerFriend.resolveAsync(sf != null ? sf.copy() : sf, numberBean.uid, numberBean.uri, numberBean.name, numberBean.avatarSmall, numberBean.number, null, (resolved, isNew) -> {
            final ServerFriend finalResolved = resolved;
            finalResolved.setName(numberBean.name);
            finalResolved.setSortKey(ServerFriendStorage.toSortKey(numberBean.name));
            // 13 is the same value NumberBean.isInvited tests.
            finalResolved.setRelationType(13);
            MtcUserManager.addFriend(realm, finalResolved, new MtcUserManager.FriendAddCallback() {

                @Override
                public final void onStart2() {

                }

                @Override
                public final void onFinish() {
                    // The bean passed in is updated even if the screen has moved on. The view is
                    // redrawn only when that bean is still the one on screen; NumberBean does not
                    // override equals, so this compares identity.
                    numberBean.relationType = 13;
                    if (SearchPhoneActivity.this.numberBean != null && SearchPhoneActivity.this.numberBean.equals(numberBean)) {
                        updateResultView();
                    }
                }

                @Override
                public final void onFailure(String json) {
                    MtcFailedInfo failedInfo = InfoHelpers.fromJson(json, MtcFailedInfo.class);
                    if (failedInfo != null) {
                        // For failure reason key 2007 the resolved friend is sent through
                        // updateFriend; other failures and unparsable JSON are ignored.
                        if (failedInfo.getMtcBuddyReasonKey() == 2007) {
                            MtcUserManager.updateFriend(finalResolved, (MtcUserManager.FriendUpdateCallback) null);
                        }
                    }
                }
            });
        });
    }

    /**
     * Looks up fullNumber, which is the country code followed by the digits. A stored relation
     * gives an immediate result. Otherwise the uid lookup and profile query finish asynchronously,
     * and the progress bar shown by the caller stays until updateResultView runs.
     */
    private void search(final String fullNumber) {
        if (ActionBarUtils.isValidNumber(fullNumber)) {
            String phone = fullNumber;
            final ContactInfo contactInfo = SystemContactReader.findContactByNumber(phone);
            // Builds the uri of id type 3 from the number; that uri is the key for both the
            // relation and the uid lookup.
            String uri = MtcUser.Mtc_UserFormUri(3, phone);
            String contactName = contactInfo != null ? contactInfo.displayName : null;
            ServerFriend sf = ServerFriendManager.getOrCreateRelation(realm, null, uri, false, contactName, null, phone);
            // Without a matching system contact the id is MtcConstants.INVALIDID.
            long contactId = contactInfo != null ? contactInfo.androidContactId : MtcConstants.INVALIDID;
            if (sf == null) {
                String name = contactInfo != null ? contactInfo.displayName : null;
                final String finalPhone = phone;
                // A fresh bean starts with relation type 0 and isCyvaBex false until the uid
                // lookup answers.
                numberBean = new NumberBean(contactId, finalPhone, uri, name, 0, null);
                final NumberBean requestBean = numberBean;
                UidManager.findUid(numberBean.uri, new UidManager.FindUidListener() {

                    @Override
                    public final void onSuccess(Map<String, String> idUriUidMap) {
                        // The input may have been cleared or changed meanwhile; search then sets
                        // numberBean to null or to a newer bean.
                        if (numberBean == requestBean) {
                            numberBean.isCyvaBex = true;
                            numberBean.uid = idUriUidMap.get(numberBean.uri);
                            // The uid was taken from the result map by uri; a relation is stored,
                            // and the profile query then answers through onResult or onError.
                            ServerFriendManager.getOrCreateRelation(realm, numberBean.uid, numberBean.uri, false, numberBean.name, numberBean.avatarSmall, numberBean.number);
                            MtcUserManager.queryMtcUser(numberBean.uid, SearchPhoneActivity.this, false);
                        }
                    }

                    @Override
                    public final void onFailure(int reasonKey, Map<String, String> idUriUidMap) {
                        // A failed lookup shows the number as a non-user, which becomes the retry
                        // view when there is no network.
                        if (numberBean == requestBean) {
                            numberBean.isCyvaBex = false;
                            updateResultView();
                        }
                    }
                });
            } else {
                String name = sf.getDisplayName();
                numberBean = new NumberBean(contactId, phone, uri, name, sf.getRelationType(), sf.getThumbnailUrl());
                // A number counts as a CyvaBex user only if its stored uid is a valid user id.
                numberBean.isCyvaBex = UserIds.isValidUserId(sf.getUid());
                numberBean.uid = sf.getUid();
                numberBean.relationType = sf.getRelationType();
                updateResultView();
            }
        } else {
            // An invalid number clears the result and hides the result views.
            numberBean = null;
            updateResultView();
        }
    }

    /**
     * Picks one of four states from numberBean: nothing, retry (a non-user while offline), the
     * invite item alone (a non-user without a name), or the number row with a status text or
     * button. Each branch hides the progress bar.
     */
    final void updateResultView() {
        if (numberBean == null) {
            mProgressBarLoading.setVisibility(View.GONE);
            mSearchResult.setVisibility(View.GONE);
            mNumberView.setVisibility(View.GONE);
        } else if (!numberBean.isCyvaBex && !LoginManager.checkNetwork()) {
            mProgressBarLoading.setVisibility(View.GONE);
            mSearchResult.setVisibility(View.VISIBLE);
            mNumberView.setVisibility(View.GONE);
            mInviteView.setVisibility(View.GONE);
            mRetryView.setVisibility(View.VISIBLE);
            // The retry button's listener is attached only here, when the retry view is shown.
            mButtonRetry.setOnClickListener(this);
            mButtonRetry.setBackgroundDrawable(ThemeManager.createRaisedButtonDrawable());
        } else if (!numberBean.isCyvaBex && TextUtils.isEmpty(numberBean.name)) {
            mProgressBarLoading.setVisibility(View.GONE);
            mSearchResult.setVisibility(View.VISIBLE);
            mNumberView.setVisibility(View.GONE);
            mInviteView.setVisibility(View.VISIBLE);
            mRetryView.setVisibility(View.GONE);
        } else {
            mNumberView.setOnClickListener(this);
            mNumberView.setBackgroundDrawable(ThemeManager.accentRippleDrawable());
            // Blocked is tested first, so it hides the Add/Invite button even for invited or
            // CyvaBex numbers.
            boolean blocked = numberBean.relationType == 16;
            if (blocked) {
                tvStatus.setText(R.string.blocked);
                tvStatus.setVisibility(View.VISIBLE);
                mButton.setVisibility(View.GONE);
            } else if (!numberBean.isCyvaBex) {
                tvStatus.setVisibility(View.GONE);
                mButton.setText(numberBean.isInvited() ? R.string.remind : R.string.Invite);
                mButton.setVisibility(View.VISIBLE);
            } else {
                if (numberBean.isInvited()) {
                    tvStatus.setText(R.string.Added);
                    tvStatus.setVisibility(View.VISIBLE);
                    mButton.setVisibility(View.GONE);
                } else {
                    tvStatus.setVisibility(View.GONE);
                    mButton.setText(R.string.Add);
                    mButton.setVisibility(View.VISIBLE);
                }
            }

            // Without a name the number becomes both the title and the avatar text, and the
            // secondary line is hidden.
            if (TextUtils.isEmpty(numberBean.name)) {
                mTextPrimary.setText(numberBean.number);
                mThumb.setAvatar(numberBean.avatarSmall, null, numberBean.number);
                mTextSecondary.setVisibility(View.GONE);
            } else {
                mTextPrimary.setText(numberBean.name);
                mThumb.setAvatar(numberBean.avatarSmall, null, numberBean.name);
                mTextSecondary.setText(numberBean.number);
                mTextSecondary.setVisibility(View.VISIBLE);
            }

            mProgressBarLoading.setVisibility(View.GONE);
            mSearchResult.setVisibility(View.VISIBLE);
            mNumberView.setVisibility(View.VISIBLE);
            mInviteView.setVisibility(View.GONE);
            mRetryView.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onStart2() {

    }

    @Override
    public final void onFinish() {

    }

    /**
     * A non-empty nickname replaces the name, while the avatar is always taken as the query
     * returned it.
     */
    @Override
    public final void onResult(UserInfo userInfo) {
        if (numberBean != null) {
            if (!TextUtils.isEmpty(userInfo.nickName)) {
                numberBean.name = userInfo.nickName;
            }
            numberBean.avatarSmall = userInfo.avatarSmall;
        }
        updateResultView();
    }

    @Override
    public final void onError(String msg) {
        updateResultView();
    }

    /**
     * Mutable search result shared by the search, invite and profile callbacks; its fields are
     * read and written directly.
     */
    static final class NumberBean {

        String name;
        String uri;
        String uid;
        boolean isCyvaBex;
        /**
         * Android contact id, or MtcConstants.INVALIDID when the number matches no contact.
         */
        long contactId;
        String number;
        /**
         * Relation code: isInvited treats 13 as invited, and updateResultView shows 16 as blocked.
         */
        int relationType;
        String avatarSmall;

        NumberBean(long contactId, String number, String uri, String name, int relationType, String avatarSmall) {
            this.contactId = contactId;
            this.number = number;
            this.uri = uri;
            this.name = name;
            this.relationType = relationType;
            this.avatarSmall = avatarSmall;
        }

        @Override
        public final String toString() {
            return "NumberBean{" +
                    "contactId=" + contactId +
                    ", number='" + number + '\'' +
                    ", isCyvaBex=" + isCyvaBex +
                    ", uri='" + uri + '\'' +
                    ", relationType=" + relationType +
                    ", name='" + name + '\'' +
                    ", uid='" + uid + '\'' +
                    ", avatarSmall='" + avatarSmall + '\'' +
                    '}';
        }

        /**
         * True for relation type 13, the value invite sets once a friend add finishes.
         */
        public final boolean isInvited() {
            return relationType == 13;
        }
    }

    /**
     * Runs delayed messages against the activity that WeakHandler passes as target; only
     * MSG_RETRY_SHOW_LOADING does anything.
     */
    private static final class ActivityHandler extends WeakHandler {

        public ActivityHandler(SearchPhoneActivity activity) {
            super(activity);
        }

        @Override
        public final void handleMessage(Message msg, Object target) {
            SearchPhoneActivity activity = (SearchPhoneActivity) target;
            switch (msg.what) {
                case MSG_RETRY_SHOW_LOADING:
                    // Reads the fields at delivery time, so edits made during the one-second delay
                    // are what gets searched.
                    activity.search(activity.countryCode + activity.phoneNumber);
                    break;

                default:
                    break;
            }
        }
    }

    private TextWatcher phoneWatcher = new TextWatcher() {

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // Each change stores the text and toggles the clear button; when the country code is
        // valid, it also shows progress and searches.
        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
            String phone = s.toString();
            phoneNumber = phone;
            if (phone.length() > 0) {
                mSearchClear.setVisibility(View.VISIBLE);
            } else {
                mSearchClear.setVisibility(View.GONE);
            }
            // With an invalid code the text is stored but no search runs; countryCodeWatcher
            // searches once the code becomes valid.
            if (!countryCodeValid) {
                return;
            }
            mProgressBarLoading.setVisibility(View.VISIBLE);
            search(countryCode + phoneNumber);
        }

        @Override
        public final void afterTextChanged(Editable s) {

        }
    };

    private TextWatcher countryCodeWatcher = new TextWatcher() {

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // Keeps the code field prefixed with "+", validates it, and searches on each valid change.
        // For example, deleting the "+" from "+86" leaves "86", which is rewritten to "+86" and
        // handled by the nested call.
        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
            String code = s.toString();
            if (!code.startsWith("+")) {
                mETCountryCode.setText("+" + code);
                Editable etext = mETCountryCode.getText();
                if (etext != null) {
                    // Cursor goes after the digits. setText already
                    // re-ran this watcher with the prefixed text.
                    Selection.setSelection((Spannable) etext, etext.length());
                }
            } else {
                countryCode = code;
                // A lone "+" is not looked up and counts as invalid, as does any code with no
                // region.
                String region = code.length() > 1 ? CountryCodeUtil.getRegionByDialCode(code) : null;
                if (TextUtils.isEmpty(region)) {
                    countryCodeValid = false;
                    mETCountryCode.setTextColor(ContextCompat.getColor(SearchPhoneActivity.this, R.color.call_menu_end_bg_normal_color));
                    mTextInvalidCountryCode.setVisibility(View.VISIBLE);
                } else {
                    countryCodeValid = true;
                    mETCountryCode.setTextColor(ThemeManager.getPrimaryColor());
                    mTextInvalidCountryCode.setVisibility(View.GONE);
                }
                if (!countryCodeValid) {
                    // An invalid code hides the results but leaves numberBean as it was.
                    mSearchResult.setVisibility(View.GONE);
                } else {
                    mProgressBarLoading.setVisibility(View.VISIBLE);
                    search(countryCode + phoneNumber);
                }
            }
        }

        @Override
        public final void afterTextChanged(Editable s) {

        }


    };
}
