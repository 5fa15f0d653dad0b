/*
 * Shows the user's Facebook friends in a swipe-to-refresh list with two groups: friends with a
 * valid account uid, who can be added, and the rest, who can be invited through a share sheet.
 * While alive, the activity is registered as a FriendRegistry listener and as an EventBus
 * subscriber. Each refresh requests friends, and onFacebookFriends stores the full list and
 * re-applies the current search text. filterFriends is the only caller of
 * FriendAdapter.setFriends, which sorts the list, counts its valid-uid prefix and derives every
 * row position from that count. Tapping a row opens the friend's info page, and tapping its button
 * adds or invites the friend.
 */
package com.zenrimex.cyvabex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.zenrimex.cyvabex.analytics.Analytics;
import com.zenrimex.cyvabex.analytics.EventTracker;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.bean.InfoHelpers;
import com.zenrimex.cyvabex.bean.MtcFailedInfo;
import com.zenrimex.cyvabex.call2.Person;
import com.zenrimex.cyvabex.call2.UmengAnalytics;
import com.zenrimex.cyvabex.cloud.MtcUserManager;
import com.zenrimex.cyvabex.contact.PhoneUtils;
import com.zenrimex.cyvabex.event.InfoFriendChangedEvent;
import com.zenrimex.cyvabex.facebook.FacebookFriend;
import com.zenrimex.cyvabex.facebook.FriendRegistry;
import com.zenrimex.cyvabex.friend.ServerFriend;
import com.zenrimex.cyvabex.friend.ServerFriendStorage;
import com.zenrimex.cyvabex.share2.InviteText;
import com.zenrimex.cyvabex.share2.ShareInfo;
import com.zenrimex.cyvabex.share2.ShareSheet;
import com.zenrimex.cyvabex.view.AvatarView;
import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcUser;
import com.cyvabex.ui.ThemeManager;

import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FindFacebookFriendsActivity extends BaseActivity
        implements SwipeRefreshLayout.OnRefreshListener, SearchView.OnQueryTextListener, SearchView.OnCloseListener, View.OnClickListener,
        FriendRegistry.Listener {

    @BindView(R.id.recycler_view) RecyclerView mRecyclerView;
    @BindView(R.id.swipe_refresh_layout) SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Full unfiltered list last delivered by onFacebookFriends. Searches build filtered copies of
     * it, and onPrepareOptionsMenu hides the search item while it is null or empty.
     */
    private ArrayList<FacebookFriend> friends = new ArrayList<>();

    private FriendRegistry friendManager;
    private FriendAdapter friendAdapter;
    /**
     * Current search query, null or empty for none. It is kept so that refreshes, finished adds
     * and friend-change events filter again with the same query.
     */
    String filterText;

    @Override
    protected final int getLayoutResId() {
        return R.layout.activity_find_facebooks;
    }

    @Override
    protected final String getToolbarTitle() {
        return getString(R.string.Facebook);
    }

    @Override
    protected final String getPageName() {
        return "FindFacebookFriendsActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupToolbar();
        // Registered here and unregistered in onDestroy, so onInfoFriendChanged only runs while
        // the activity exists.
        EventBus.getDefault().register(this);

        // refresh layout
        mSwipeRefreshLayout.setColorSchemeColors(ThemeManager.getPrimaryColor());
        mSwipeRefreshLayout.setOnRefreshListener(this);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        friendAdapter = new FriendAdapter();
        mRecyclerView.setAdapter(friendAdapter);

        friendManager = JApplication.getMtcHelper();
        // The contains check stops the activity from being added twice to the registry's listener
        // list. onDestroy removes it again.
        if (!friendManager.items.contains(this)) {
            friendManager.items.add(this);
        }

        // Starts the spinner and the first request. The spinner is stopped in onFacebookFriends.
        refreshFriends();

        Analytics.refresh();
        UmengAnalytics.onEvent(this, "friend_find_facebook_contacts_show", null);
    }

    @Override
    protected void onDestroy() {
        // Removing the listener here stops the registry from keeping a reference to the destroyed
        // activity.
        if (friendManager.items.contains(this)) {
            friendManager.items.remove(this);
        }
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_search, menu);

        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.search));
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);
        searchView.setQueryHint(getResources().getString(R.string.Search));
        View searchTextField = searchView.findViewById(R.id.search_plate);
        searchTextField.setBackgroundResource(R.drawable.search_textfield_selector);

        // Reaches the query text field by fixed child indices (0, then 2, then 1, then 0) inside
        // the SearchView. The casts only hold while the SearchView keeps that exact nesting.
        LinearLayout root = (LinearLayout)searchView.getChildAt(0);
        LinearLayout magRoot = (LinearLayout)root.getChildAt(2);
        LinearLayout editRoot = (LinearLayout)magRoot.getChildAt(1);
        AutoCompleteTextView queryView = (AutoCompleteTextView) editRoot.getChildAt(0);
        queryView.setHintTextColor(getResources().getColor(R.color.search_hint_text_color));
        queryView.setTextColor(getResources().getColor(R.color.search_text_color));

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.search);
        // The search item appears only once a non-empty list has loaded. onFacebookFriends
        // invalidates the menu, so this check runs again after each load.
        item.setVisible(friends != null && friends.size() > 0);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Requests friends again after any returned activity result, whatever the request or
        // result code. Unlike refreshFriends, it does not start the spinner.
        if (friendManager != null) {
            FriendRegistry.requestFacebookFriends();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Holds the views of one row. Which fields are set depends on the view type and the rest stay
     * null, which is why onCreateViewHolder checks actionButton for null.
     */
    private final class FriendViewHolder extends RecyclerView.ViewHolder {

        public ImageView background;
        public TextView primaryText;
        public TextView detailText;

        public TextView headerText;

        public AvatarView avatar;
        public TextView nameText;
        public TextView actionButton;
        public View resultView;
        public TextView subtitleText;

        public FriendViewHolder(View itemView, int viewType) {
            super(itemView);
            switch (viewType) {
                case FriendAdapter.TYPE_DATA_UNUSED: {
                    background = (ImageView) itemView.findViewById(R.id.not_data_item_background);
                    primaryText = (TextView) itemView.findViewById(R.id.text_primary);
                    detailText = (TextView) itemView.findViewById(R.id.text_secondary);
                    break;
                }
                case FriendAdapter.TYPE_HEADER_IN: {
                    headerText = (TextView) itemView.findViewById(R.id.text);
                    break;
                }
                // Add and invite rows share one layout. The button gets its default Add text and
                // theme styling once here, and onBindViewHolder then sets text and visibility for
                // each friend.
                case FriendAdapter.TYPE_DATA_IN:
                case FriendAdapter.TYPE_DATA_INVITE: {
                    avatar = (AvatarView) itemView.findViewById(R.id.avatar);
                    nameText = (TextView) itemView.findViewById(R.id.text_primary);
                    actionButton = (TextView) itemView.findViewById(R.id.button);
                    actionButton.setText(R.string.Add);
                    actionButton.setTextColor(ThemeManager.getPrimaryColor());
                    ViewCompat.setBackground(actionButton, ThemeManager.createAccentRaisedDrawable());
                    resultView = itemView.findViewById(R.id.text_result);
                    subtitleText = (TextView) itemView.findViewById(R.id.text_secondary);
                    subtitleText.setVisibility(View.GONE);
                    itemView.setBackgroundDrawable(ThemeManager.accentRippleDrawable());
                    break;
                }
            }
        }
    }

    /**
     * Lays out rows from friendList and joinedCount. An optional first section lists friends with
     * a valid uid under a header, and a second section lists the remaining friends under its own
     * header. When nobody has a valid uid and no search is active, a placeholder row takes the
     * first section's place; during a search it is left out.
     */
    private final class FriendAdapter extends RecyclerView.Adapter {

        public static final int TYPE_DATA_UNUSED = 0;
        public static final int TYPE_HEADER_IN = 1;
        public static final int TYPE_DATA_IN = 2;
        public static final int TYPE_DATA_INVITE = 5;

        /**
         * True when friendList is a search result. It removes the placeholder row, which shifts
         * invite positions by one.
         */
        private boolean searching = false;
        private ArrayList<FacebookFriend> friendList = new ArrayList<>();
        /**
         * Number of leading entries in friendList with a valid uid, computed in setFriends. Every
         * row position is derived from it.
         */
        private int joinedCount = 0;

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder _holder, int position) {
            final FriendViewHolder holder = (FriendViewHolder) _holder;
            int viewType = holder.getItemViewType();
            switch (viewType) {
                case TYPE_DATA_UNUSED: {
                    holder.background.setBackgroundColor(ThemeManager.getPrimaryColor());
                    holder.primaryText.setText(getString(R.string.No_facebook_friends));
                    holder.primaryText.setTextColor(ThemeManager.getPrimaryColor());
                    holder.detailText.setTextColor(ThemeManager.getPrimaryColor());
                    break;
                }
                case TYPE_HEADER_IN: {
                    // Both sections use the same header type. The joined header is the only one at
                    // position 0 while joined friends exist, so any other header is the invite
                    // header.
                    if (joinedCount > 0 && position == 0) {
                        holder.headerText.setText(getString(R.string.Facebook_in_cyvabex));
                    } else {
                        holder.headerText.setText(getString(R.string.Invite_to_Cyvabex));
                    }
                    break;
                }
                case TYPE_DATA_IN:
                case TYPE_DATA_INVITE: {
                    // Turns the adapter position into a list index by subtracting the rows in
                    // front of it. With 3 joined friends the rows are header 0, joined 1-3, header
                    // 4 and invites from 5, so position 5 minus 2 gives index 3, the first friend
                    // without a valid uid. With none joined and no search, placeholder 0 and
                    // header 1 come first, so minus 2 still applies; during a search only the
                    // header comes first, hence minus 1.
                    int index;
                    if (viewType == TYPE_DATA_IN) {
                        index = position - 1;
                    } else {
                        if (joinedCount <= 0 && searching) {
                            index = position - 1;
                        } else {
                            index = position - 2;
                        }
                    }
                    FacebookFriend friend = friendList.get(index);
                    // The tag lets onClick find the friend when the row itself is tapped.
                    holder.itemView.setTag(friend);

                    // For a server friend whose display name differs from the Facebook name, both
                    // are shown: the Facebook name as the title and the display name as a
                    // subtitle.
                    if (friend.isServerFriend() && !TextUtils.equals(friend.name, friend.getDisplayName())) {
                        holder.subtitleText.setVisibility(View.VISIBLE);
                        holder.subtitleText.setText(friend.getDisplayName());
                        holder.nameText.setText(friend.name);
                        holder.avatar.setAvatar(friend.getThumbnailUrl(), null, friend.getDisplayName());
                    } else {
                        // Holders are recycled, so subtitle visibility and button state are set on
                        // every bind instead of relying on earlier values.
                        holder.subtitleText.setVisibility(View.GONE);
                        String name = friend.isServerFriend() ? friend.getDisplayName() : friend.name;
                        holder.nameText.setText(name);
                        holder.avatar.setAvatar(friend.getThumbnailUrl(), null, name);
                    }

                    // A valid uid on a server friend hides the button and shows the result view; a
                    // valid uid alone gives an Add button; no valid uid gives an Invite button.
                    // The button's tag carries the friend to onClick.
                    if (friend.hasValidUid()) {
                        if (friend.isServerFriend()) {
                            holder.actionButton.setVisibility(View.GONE);
                            holder.resultView.setVisibility(View.VISIBLE);
                        } else {
                            holder.actionButton.setVisibility(View.VISIBLE);
                            holder.actionButton.setEnabled(true);
                            holder.actionButton.setTag(friend);
                            holder.actionButton.setText(R.string.Add);
                            holder.resultView.setVisibility(View.GONE);
                        }
                    } else {
                        holder.actionButton.setVisibility(View.VISIBLE);
                        holder.actionButton.setEnabled(true);
                        holder.actionButton.setTag(friend);
                        holder.actionButton.setText(R.string.Invite);
                        holder.resultView.setVisibility(View.GONE);
                    }
                    break;
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            int layoutId = 0;
            switch (viewType) {
                case TYPE_DATA_UNUSED: {
                    layoutId = R.layout.item_no_data;
                    break;
                }
                case TYPE_HEADER_IN: {
                    layoutId = R.layout.item_section_header;
                    break;
                }
                case TYPE_DATA_INVITE:
                case TYPE_DATA_IN: {
                    layoutId = R.layout.item_common_with_action;
                    break;
                }
            }
            View view = LayoutInflater.from(FindFacebookFriendsActivity.this).inflate(layoutId, parent, false);
            FriendViewHolder holder = new FriendViewHolder(view, viewType);
            // Row and button clicks both go to the activity's onClick, which tells them apart by
            // view class and reads the friend from the tag. Header and placeholder rows never get
            // a tag, so their clicks do nothing.
            holder.itemView.setOnClickListener(FindFacebookFriendsActivity.this);
            if (holder.actionButton != null) {
                holder.actionButton.setOnClickListener(FindFacebookFriendsActivity.this);
            }
            return holder;
        }

        /**
         * Stores the list by reference and sorts it in place. With no search active, that list is
         * the activity's own friends list, so the sort reorders it too.
         */
        public final void setFriends(ArrayList<FacebookFriend> friends, boolean searching) {
            friendList = friends;
            this.searching = searching;

            // The count below assumes this sort puts every friend with a valid uid before all the
            // others.
            Collections.sort(friendList, ContactFlagComparator.getInstance());

            // binary search for the number of leading friends with a valid uid
            int joinedCount = 0;
            if (friendList != null) {
                int range = friendList.size();
                int mid;
                // Finds the end of the valid-uid prefix. joinedCount is the first unchecked index
                // and range is the unchecked length; a valid entry at mid moves the start past
                // mid, and an invalid one halves the range. Example with V,V,V,N,N: valid mid 2
                // gives start 3 and range 2; invalid mid 4 gives range 1; invalid mid 3 gives
                // range 0, so joinedCount is 3.
                while (range > 0) {
                    mid = joinedCount + (range >> 1);
                    String uid = friendList.get(mid).uid;
                    if (!TextUtils.isEmpty(uid) && MtcUser.Mtc_UserIsValidUid(uid)) {
                        range -= (mid - joinedCount) + 1;
                        joinedCount = mid + 1;
                    } else {
                        range >>= 1;
                    }
                }
            }
            this.joinedCount = joinedCount;

            // Redraws every row, because both the list and the section boundaries may have
            // changed.
            notifyDataSetChanged();
        }

        @Override
        public final int getItemCount() {
            // The first section counts as its header plus the joined friends, or as one
            // placeholder row when nobody is joined and no search runs. The invite section adds
            // its header plus its friends. Example: 3 joined and 2 others give 4 + 3 = 7 rows, and
            // a search with no matches gives 0.
            int dataCount = 0;

            if (joinedCount > 0) {
                dataCount += joinedCount + 1;
            } else if (!searching) {
                dataCount += 1;
            }

            int invalidCount = friendList.size() - joinedCount;
            if (invalidCount > 0) {
                dataCount += invalidCount + 1;
            }

            return dataCount;
        }

        @Override
        public final int getItemViewType(int position) {
            // Walks the same sections as getItemCount, subtracting each earlier section's size
            // from position before testing the next one.
            int joinedCount = this.joinedCount;
            int invalidCount = friendList.size() - joinedCount;
            if (joinedCount > 0) {
                if (position == 0) {
                    return TYPE_HEADER_IN;
                }
                if (position - 1 < joinedCount) {
                    return TYPE_DATA_IN;
                }
                position -= joinedCount + 1;
            } else {
                if (!searching) {
                    if (position == 0) {
                        return TYPE_DATA_UNUSED;
                    }
                    position -= 1;
                }
            }
            if (invalidCount > 0) {
                if (position == 0) {
                    return TYPE_HEADER_IN;
                }
                if (position - 1 < invalidCount) {
                    return TYPE_DATA_INVITE;
                }
            }

            // Only reached for positions at or past getItemCount, since the sections above cover
            // every smaller position.
            return TYPE_DATA_UNUSED;
        }
    }

    /**
     * Shows the spinner before requesting, so pull-to-refresh and the first load look the same.
     * onFacebookFriends stops it.
     */
    private void refreshFriends() {
        mSwipeRefreshLayout.setRefreshing(true);
        FriendRegistry.requestFacebookFriends();
    }

    @Override
    public final void onFacebookFriends(ArrayList<FacebookFriend> list) {
        // The new list replaces the old one and goes through the current query, so an active
        // search survives a refresh.
        friends = list;
        filterFriends(filterText);
        mSwipeRefreshLayout.setRefreshing(false);
        // Runs onPrepareOptionsMenu again so the search item appears or hides to match the new
        // list.
        supportInvalidateOptionsMenu();
    }

    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        if (tag instanceof FacebookFriend) {
            final FacebookFriend friend = (FacebookFriend) tag;
            // A Button tap is the add or invite action. Any other tagged view is the row itself
            // and opens the info page.
            if (view instanceof Button) {
                if (friend.hasValidUid()) {
                    // Resolves the friend to a ServerFriend asynchronously, passing the existing
                    // server record's copy() when there is one.
                    ServerFriend.resolveAsync(
                            friend.serverFriend != null ? friend.serverFriend.copy() : null,
                            friend.getUid(),
                            friend.uri,
                            friend.getDisplayName(),
                            friend.getThumbnailUrl(),
                            friend.serverFriend != null ? friend.serverFriend.getContactAddress() : null,
                            null,
                            new ServerFriend.ResolveCallback() {

                                @Override
                                public void onResolved(final ServerFriend resolved, boolean exist) {
                                    // When the resolved record lacks a name or a sort key, both
                                    // are set from the Facebook display name, so they stay
                                    // consistent with each other.
                                    if (TextUtils.isEmpty(resolved.getName()) || TextUtils.isEmpty(resolved.getSortKey())) {
                                        resolved.setName(friend.getDisplayName());
                                        resolved.setSortKey(ServerFriendStorage.toSortKey(friend.getDisplayName()));
                                    }
                                    resolved.setRelationType(13);
                                    MtcUserManager.addFriend(realm, resolved, new MtcUserManager.FriendAddCallback() {

                                        @Override
                                        public void onStart2() {}

                                        @Override
                                        public void onFinish() {
                                            // Filtering again rebinds the list, so the new
                                            // friend's row shows the added state.
                                            filterFriends(filterText);
                                        }

                                        @Override
                                        public void onFailure(String data) {
                                            MtcFailedInfo failedInfo = InfoHelpers.fromJson(data, MtcFailedInfo.class);
                                            // Failure data that cannot be parsed is ignored.
                                            if (failedInfo == null) {
                                                return;
                                            }

                                            if (failedInfo.getMtcBuddyReasonKey() == 2007) {
                                                MtcUserManager.updateFriend(resolved, null);
                                            }
                                        }
                                    });
                                }
                            });

                    // Logged as soon as the request starts, before the asynchronous add succeeds
                    // or fails.
                    EventTracker.logAddFriend(this, "facebookList", true);
                } else {
                    // Friends without a valid uid are invited instead, through a share sheet
                    // titled with their Facebook name.
                    ShareInfo shareInfo = new ShareInfo.Builder(2, "addFacebookButton", new InviteText.Builder(
                            InviteText.getAddMeTitle(),
                            InviteText.getInviteUrl()).inviteText).shareInfo;
                    ShareSheet.show(this, getString(R.string.Invite) + " " + friend.name, shareInfo, null);
                }
            } else {
                Person p = Person.fromCursor(friend);
                InfoActivity.start(this, p, "facebook_list", "FindFacebookFriendsActivity");
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInfoFriendChanged(InfoFriendChangedEvent event) {
        filterFriends(filterText);
    }

    @Override
    public final void onRefresh() {
        refreshFriends();
    }

    @Override
    public final boolean onQueryTextChange(String newText) {
        // Filters on every keystroke. Returning false leaves SearchView's default handling in
        // place.
        filterFriends(newText);
        return false;
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {
        // Submit needs no extra work, since the list already matches the typed text.
        return false;
    }

    @Override
    public boolean onClose() {
        // Closing the search restores the full list, including the placeholder row when nobody is
        // joined.
        filterFriends(null);
        return false;
    }

    /**
     * A null or empty query shows the full list with searching off. Any other query builds a new
     * list of the friends accepted by PhoneUtils.matchesContact and shows it with searching on,
     * leaving friends itself unfiltered.
     */
    final void filterFriends(String query) {
        filterText = query;

        if (!TextUtils.isEmpty(query)) {
            ArrayList<FacebookFriend> list = new ArrayList<>();
            for (FacebookFriend friend : friends) {
                if (PhoneUtils.matchesContact(friend, query)) {
                    list.add(friend);
                }
            }
            friendAdapter.setFriends(list, true);
        } else {
            friendAdapter.setFriends(friends, false);
        }
    }
}
