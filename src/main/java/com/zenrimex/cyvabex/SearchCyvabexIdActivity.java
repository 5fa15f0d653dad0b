/*
 * Typing in the search box schedules a delayed message on a handler that holds the activity
 * weakly; when it fires, the handler shows the spinner and runs performSearch, which validates the
 * lowercased text and queries the account through a notify callback. On success the result either
 * comes straight from a stored relation, or the uid is resolved, a relation is created and the
 * user's profile is queried, and each path ends in updateResultView. The fields found, status,
 * info and searchKeyword carry state between these asynchronous callbacks and the view code, so
 * they must be set before the view is redrawn. Adding a friend may first route through a name-edit
 * screen and then calls sendFriendRequest, which resolves and adds the friend and redraws with the
 * resulting relation type. While the field is empty the user's own ID is shown, and friend-change
 * events rerun the search.
 */
package com.zenrimex.cyvabex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import com.zenrimex.cyvabex.analytics.EventTracker;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.bean.InfoHelpers;
import com.zenrimex.cyvabex.bean.MtcFailedInfo;
import com.zenrimex.cyvabex.call2.Person;
import com.zenrimex.cyvabex.cloud.MtcUserManager;
import com.zenrimex.cyvabex.cloud.UserInfo;
import com.zenrimex.cyvabex.common.WeakHandler;
import com.zenrimex.cyvabex.data.FriendChangedEvent;
import com.zenrimex.cyvabex.friend.ServerFriend;
import com.zenrimex.cyvabex.friend.ServerFriendManager;
import com.zenrimex.cyvabex.friend.ServerFriendStorage;
import com.zenrimex.cyvabex.friend.UidManager;
import com.zenrimex.cyvabex.util.NullChecks;
import com.zenrimex.cyvabex.util.UsernameValidator;
import com.zenrimex.cyvabex.view.AvatarView;
import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcUe;
import com.cyvabex.cloud.lemon.MtcUeDb;
import com.cyvabex.cloud.lemon.MtcUser;
import com.cyvabex.ui.LoginManager;
import com.cyvabex.ui.MtcNotify;
import com.cyvabex.ui.ThemeManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Looks up a CyvaBex ID as the user types and shows whether that user is added, blocked or can be
 * added. It also sends the friend request.
 */
public class SearchCyvabexIdActivity extends BaseActivity implements View.OnClickListener, MtcUserManager.UserQueryCallback {
    /**
     * These views are bound by ButterKnife and are used right after super.onCreate returns, so
     * they must already be bound by then.
     */
    @BindView(R.id.button)
    TextView mJtIdButton;
    @BindView(R.id.text_primary)
    TextView mJtIdTextPrimary;
    @BindView(R.id.text_secondary)
    TextView mJtIdTextSecondary;
    @BindView(R.id.avatar)
    AvatarView mJtIdThumb;
    @BindView(R.id.pb_loading)
    ProgressBar mPbLoading;
    @BindView(R.id.button_retry)
    Button mButtonRetry;
    @BindView(R.id.search_view)
    EditText mSearchView;
    @BindView(R.id.item_common_with_action)
    View mJtIdParentView;
    @BindView(R.id.retry_parent_view)
    View mRetryParentView;
    @BindView(R.id.text_result)
    TextView tvStatus;
    @BindView(R.id.tv_result_primary)
    TextView mTvResultPrimary;
    @BindView(R.id.tv_result_secondary)
    TextView mTvResultSecondary;

    /**
     * The lowercased text of the last search. It also serves as the fallback display name and as
     * the secondary line of the result card.
     */
    String searchKeyword;
    /**
     * Whether the last lookup found the account. updateResultView uses it to choose between the
     * result card and the "User not found" text.
     */
    boolean found;
    /**
     * The relation type of the found user, compared against 13 and 16 in updateResultView. It is
     * set to 0 while a newly seen account still waits for its uid lookup.
     */
    int status;

    /**
     * The person shown in the result card. It is replaced on each successful lookup and read by
     * the click handlers, onActivityResult and the profile callbacks. It is null until a lookup
     * succeeds.
     */
    Person info;
    /**
     * Message 2 shows the spinner and then searches. Message 1 only searches and is used by retry,
     * which has already shown the spinner.
     */
    Handler handler = new ActivityHandler(this);

    @Override
    protected final int getLayoutResId() {
        return R.layout.activity_search_cyvabex_id;
    }

    @Override
    protected final String getToolbarTitle() {
        return getString(R.string.Add_by_CyvaBex_ID);
    }

    @Override
    protected final String getPageName() {
        return "SearchCyvabexIdActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before anything else so onInfoFriendChanged can receive events. It is paired
        // with the unregister call in onDestroy.
        EventBus.getDefault().register(this);

        mJtIdButton.setTextColor(ThemeManager.getPrimaryColor());
        mJtIdButton.setBackgroundDrawable(ThemeManager.createAccentRaisedDrawable());
        mSearchView.addTextChangedListener(new TextWatcher() {
            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
                // Dropping the pending message on every keystroke restarts the 500 ms delay. For
                // example, typing "abc" quickly runs a single search for "abc" 500 ms after the
                // last key.
                handler.removeMessages(2);
                if (TextUtils.isEmpty(s.toString())) {
                    showOwnCyvaBexId();
                } else {
                    // An empty field never schedules a search. The user's own CyvaBex ID is shown
                    // at once instead.
                    handler.sendEmptyMessageDelayed(2, 500L);
                }
            }

            @Override
            public final void afterTextChanged(Editable s) {
            }
        });
        // Sets the starting screen. The field is empty at this point, so the user's own ID is
        // shown.
        showOwnCyvaBexId();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeated on resume so an ID just set in PickCyvabexIdActivity appears. The call does
        // nothing while the field holds text, so a shown result is kept.
        showOwnCyvaBexId();
    }

    @Override
    protected void onDestroy() {
        // Clears both message types so no delayed search runs against a destroyed activity.
        handler.removeMessages(1);
        handler.removeMessages(2);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with request code 1 is handled. The entered name, or the search
        // keyword if the name is empty, becomes the display name before the request is sent.
        if (resultCode == RESULT_OK && requestCode == 1) {
            String displayName = UserNameEditActivity.getNameExtra(data);
            info.displayName = TextUtils.isEmpty(displayName) ? searchKeyword : displayName;
            sendFriendRequest();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_result_secondary) {
            startActivity(new Intent(this, PickCyvabexIdActivity.class));
        } else if (id == R.id.button) {
            // With no display name, the user is asked to name the contact first, and
            // onActivityResult sends the request afterwards.
            if (TextUtils.isEmpty(info.displayName)) {
                UserNameEditActivity.startFromActivity(this, searchKeyword);
            } else {
                sendFriendRequest();
            }
        } else if (id == R.id.button_retry) {
            // Retry shows the spinner at once and then uses message 1, which searches without
            // showing the spinner again.
            showLoading();
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, 500L);
        } else if (id == R.id.item_common_with_action) {
            InfoActivity.start((Context) this, info, "search_cyvabex_id", "SearchCyvaBexIdActivity");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInfoFriendChanged(FriendChangedEvent event) {
        performSearch();
    }


    private void performSearch() {
        // The text is lowercased, so typing "Alice" searches for "alice".
        searchKeyword = mSearchView.getText().toString().toLowerCase();
        if (TextUtils.isEmpty(searchKeyword)) {
            showOwnCyvaBexId();
        } else if (!UsernameValidator.getInstance().validate(searchKeyword)) {
            onSearchFailed();
        } else {
            // The final copy keeps the callbacks tied to the text that was queried, even if
            // searchKeyword changes before the answer arrives.
            final String keyword = searchKeyword;
            MtcNotify.NotifyCallback callback = new MtcNotify.NotifyCallback() {
                @Override
                public final void onNotify(String name, int cookie, String info) {
                    log("mtcNotified name:" + name + "cookie" + cookie + "info" + info);
                    if ("MtcUeQueryAccountOkNotification".equals(name)) {
                        try {
                            JSONObject jsonObject = new JSONObject(info);
                            // Only reason key 0 counts as found. Any other value is treated the
                            // same as a failed query.
                            if (jsonObject.getInt("MtcUeReasonKey") == 0) {
                                found = true;
                                // The account URI is built with the same type argument, 3, that is
                                // passed to Mtc_UeQueryAccount.
                                String account = MtcUser.Mtc_UserFormUri(3, keyword);
                                ServerFriend serverFriend = ServerFriendManager.getOrCreateRelation(realm, null, account, false, "", null, null, keyword, false);
                                // A null result leads to the uid lookup path. A non-null result
                                // lets the card be filled directly from stored relation data.
                                if (serverFriend == null) {
                                    SearchCyvabexIdActivity.this.info = new Person();
                                    SearchCyvabexIdActivity.this.info.setUri(account);
                                    SearchCyvabexIdActivity.this.info.cyvaBexId = keyword;
                                    // This placeholder status holds until onSuccess copies the
                                    // real relation type.
                                    status = 0;
                                    UidManager.findUid(SearchCyvabexIdActivity.this.info.uri, new UidManager.FindUidListener() {
                                        @Override
                                        public final void onSuccess(Map<String, String> uidMap) {
                                            String uri = SearchCyvabexIdActivity.this.info.uri;
                                            String uId = uidMap.get(uri);
                                            // This call creates the relation with the resolved
                                            // uid. requireNonNull makes a missing result fail here
                                            // instead of later.
                                            ServerFriend serverFriend = NullChecks.requireNonNull(ServerFriendManager.getOrCreateRelation(realm, uId, uri, false, "", null, null, keyword, true));
                                            SearchCyvabexIdActivity.this.info.uid = uId;
                                            SearchCyvabexIdActivity.this.info.displayName = serverFriend.getDisplayName();
                                            SearchCyvabexIdActivity.this.info.avatarSmall = serverFriend.getThumbnailUrl();
                                            status = serverFriend.getRelationType();
                                            // The result card is not redrawn on this path until
                                            // onResult or onError, and both of them call
                                            // updateResultView.
                                            MtcUserManager.queryMtcUser(SearchCyvabexIdActivity.this.info.uid, SearchCyvabexIdActivity.this, false);
                                        }

                                        @Override
                                        public final void onFailure(int code, Map<String, String> uidMap) {
                                            onSearchFailed();
                                        }
                                    });
                                } else {
                                    // A known relation needs no uid lookup or profile query, so
                                    // the view is refreshed right away.
                                    SearchCyvabexIdActivity.this.info = Person.createFull(account, serverFriend.getUid(), serverFriend.getDisplayName(), serverFriend.getThumbnailUrl(), keyword);
                                    status = serverFriend.getRelationType();
                                    updateResultView();
                                }
                            } else {
                                found = false;
                                onSearchFailed();
                            }
                        } catch (JSONException e) {
                            onSearchFailed();
                            e.printStackTrace();
                        }
                    } else if ("MtcUeQueryAccountDidFailNotification".equals(name)) {
                        onSearchFailed();
                    }
                    // The callback is removed after any notification with its cookie, including
                    // names it does not handle, so it runs once per query.
                    MtcNotify.removeCallback(cookie, this);
                }
            };
            // addCallback returns the cookie that is passed to the query. The notification carries
            // the same cookie, which is then used to remove the callback.
            MtcUe.Mtc_UeQueryAccount(MtcNotify.addCallback(callback), 3, keyword);
        }
    }

    /**
     * Shared by invalid names, non-zero reason keys, JSON errors, failure notifications and failed
     * uid lookups. updateResultView then shows the retry view if offline, otherwise "User not
     * found".
     */
    final void onSearchFailed() {
        found = false;
        updateResultView();
    }

    private void sendFriendRequest() {
        ServerFriend f = ServerFriendManager.getOrCreateRelation(realm, info.uid, info.uri,
                false, info.displayName, info.avatarSmall, false);

        // When a relation exists, a copy of it is passed to resolveAsync instead of the stored
        // object; otherwise null is passed.
        ServerFriend.resolveAsync(f != null ? f.copy() : f,
                info.uid, info.uri, info.displayName, info.avatarSmall, null, info.cyvaBexId,
                new ServerFriend.ResolveCallback() {
                    @Override
                    public final void onResolved(final ServerFriend frd, boolean isNew) {
                        // The name and sort key are both taken from the chosen display name so the
                        // new friend sorts under that name.
                        frd.setName(info.displayName);
                        frd.setSortKey(ServerFriendStorage.toSortKey(info.displayName));
                        // 13 is the relation shown as "Added"
                        frd.setRelationType(13);

                        // onFinish reads the relation type back from frd, so the card shows
                        // whatever type frd holds when the add finishes.
                        MtcUserManager.addFriend(realm, frd, new MtcUserManager.FriendAddCallback() {
                            @Override
                            public final void onFailure(String result) {
                                MtcFailedInfo failedInfo = InfoHelpers.fromJson(result, MtcFailedInfo.class);
                                // Only reason key 2007 triggers updateFriend. Other failures
                                // change nothing here, and the redraw is left to onFinish.
                                if (failedInfo != null && failedInfo.getMtcBuddyReasonKey() == 2007) {
                                    MtcUserManager.updateFriend(frd, null);
                                }
                            }

                            @Override
                            public final void onStart2() {
                            }

                            @Override
                            public final void onFinish() {
                                status = frd.getRelationType();
                                updateResultView();
                            }
                        });
                    }
                });
        // This event is logged as soon as resolution starts, before the add result is known, and
        // is always logged with true.
        EventTracker.logAddFriend(this, "searchCyvaBexId", true);
    }

    /**
     * Hides the card, the retry view and both own-ID lines so only the spinner shows until
     * updateResultView runs.
     */
    private void showLoading() {
        mJtIdParentView.setVisibility(View.GONE);
        mRetryParentView.setVisibility(View.GONE);
        mTvResultPrimary.setVisibility(View.GONE);
        mTvResultSecondary.setVisibility(View.GONE);
        mPbLoading.setVisibility(View.VISIBLE);
    }

    final void showOwnCyvaBexId() {
        // Acts only on an empty field, so calls from onResume or onCreate leave a search result in
        // place.
        if (TextUtils.isEmpty(mSearchView.getText().toString())) {
            mPbLoading.setVisibility(View.GONE);
            mJtIdParentView.setVisibility(View.GONE);
            mRetryParentView.setVisibility(View.GONE);

            mTvResultPrimary.setVisibility(View.VISIBLE);
            mTvResultSecondary.setVisibility(View.VISIBLE);

            // Only a stored username that passes validation counts as a set ID. Otherwise the
            // secondary line becomes a link to PickCyvabexIdActivity.
            if (UsernameValidator.getInstance().validate(MtcUeDb.Mtc_UeDbGetUserName())) {
                mTvResultPrimary.setText(R.string.Your_CyvaBex_ID_is);
                mTvResultSecondary.setText(MtcUeDb.Mtc_UeDbGetUserName());
                mTvResultSecondary.setTextColor(getResources().getColor(R.color.text_color_primary));
                mTvResultSecondary.setClickable(false);
            } else {
                mTvResultPrimary.setText(R.string.Your_CyvaBex_ID_is_not_set);
                mTvResultSecondary.setText(R.string.Set_CyvaBex_ID);
                mTvResultSecondary.setTextColor(ThemeManager.getPrimaryColor());
                mTvResultSecondary.setBackgroundDrawable(ThemeManager.accentRippleDrawable());
                mTvResultSecondary.setClickable(true);
                mTvResultSecondary.setOnClickListener(this);
            }
        }
    }

    final void updateResultView() {
        mPbLoading.setVisibility(View.GONE);

        mTvResultPrimary.setVisibility(View.GONE);
        mTvResultSecondary.setVisibility(View.GONE);

        // The network check comes first, so while offline the retry view is shown even if a user
        // was found.
        if (!LoginManager.checkNetwork()) {
            mJtIdParentView.setVisibility(View.GONE);
            mRetryParentView.setVisibility(View.VISIBLE);
            mButtonRetry.setOnClickListener(this);
            mButtonRetry.setBackgroundDrawable(ThemeManager.createRaisedButtonDrawable());
        } else if (found) {
            mRetryParentView.setVisibility(View.GONE);
            mJtIdParentView.setVisibility(View.VISIBLE);
            mJtIdParentView.setOnClickListener(this);
            mJtIdParentView.setBackgroundDrawable(ThemeManager.accentRippleDrawable());
            // 13: already added, 16: blocked
            if (status == 13) {
                mJtIdTextPrimary.setText(info.displayName);
                mJtIdThumb.setAvatar(info.avatarSmall, null, info.displayName);
                mJtIdTextSecondary.setVisibility(View.VISIBLE);
                mJtIdTextSecondary.setText(searchKeyword);
                tvStatus.setText(R.string.Added);
                tvStatus.setVisibility(View.VISIBLE);
                mJtIdButton.setVisibility(View.GONE);
            } else {
                if (status == 16) {
                    tvStatus.setText(R.string.blocked);
                    tvStatus.setVisibility(View.VISIBLE);
                    mJtIdButton.setVisibility(View.GONE);
                } else {
                    tvStatus.setVisibility(View.GONE);
                    mJtIdButton.setVisibility(View.VISIBLE);
                    mJtIdButton.setOnClickListener(this);
                    mJtIdButton.setText(R.string.Add);
                }

                // Example: with no display name and keyword "alice", the primary line and avatar
                // label show "alice" and the secondary line is hidden.
                if (!TextUtils.isEmpty(info.displayName)) {
                    mJtIdTextPrimary.setText(info.displayName);
                    mJtIdThumb.setAvatar(info.avatarSmall, null, info.displayName);
                    mJtIdTextSecondary.setText(searchKeyword);
                    mJtIdTextSecondary.setVisibility(View.VISIBLE);
                } else {
                    mJtIdTextPrimary.setText(searchKeyword);
                    mJtIdThumb.setAvatar(info.avatarSmall, null, searchKeyword);
                    mJtIdTextSecondary.setVisibility(View.GONE);
                }
            }
        } else {
            mRetryParentView.setVisibility(View.GONE);
            mJtIdParentView.setVisibility(View.GONE);
            mTvResultPrimary.setVisibility(View.VISIBLE);
            mTvResultPrimary.setText(R.string.User_not_found);
        }
    }

    @Override
    public final void onStart2() {
    }

    @Override
    public final void onFinish() {
    }

    @Override
    public final void onResult(UserInfo userInfo) {
        // A nickname replaces the display name only when it is non-empty, but the avatar is always
        // overwritten by the profile value.
        if (!TextUtils.isEmpty(userInfo.nickName)) {
            info.displayName = userInfo.nickName;
        }
        info.avatarSmall = userInfo.avatarSmall;
        updateResultView();
    }

    @Override
    public final void onError(String msg) {
        // The card is still redrawn after an error, using the name and avatar copied from the
        // relation in onSuccess.
        updateResultView();
    }

    /**
     * WeakHandler hands handleMessage the referenced activity, which is cast back to this activity
     * type.
     */
    private static final class ActivityHandler extends WeakHandler {

        public ActivityHandler(SearchCyvabexIdActivity activity) {
            super(activity);
        }

        @Override
        public final void handleMessage(Message msg, Object reference) {
            switch (msg.what) {
                // Case 2 has no break, so after showing the spinner it continues into case 1 and
                // runs the search.
                case 2:
                    ((SearchCyvabexIdActivity) reference).showLoading();
                    // falls through to start the search
                case 1:
                    ((SearchCyvabexIdActivity) reference).performSearch();
                    break;
                default:
                    break;
            }
        }
    }
}
