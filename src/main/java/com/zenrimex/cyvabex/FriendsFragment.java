/*
 * Lists the user's friends and then the phone contacts, from two live Realm queries. Each query
 * has a change listener that updates the empty view; the contacts listener also passes the
 * contacts to the adapter, but only once READ_CONTACTS is granted. Pull to refresh syncs the
 * contacts and fetches the friends. Both server outcomes post a runnable through the fragment's
 * Handler. onDestroyView removes the listeners and any pending posts, so nothing touches the views
 * after they are gone.
 */
package com.zenrimex.cyvabex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenrimex.cyvabex.base.BaseTabFragment;
import com.zenrimex.cyvabex.call2.Person;
import com.zenrimex.cyvabex.contact.Contact;
import com.zenrimex.cyvabex.contact.ContactManager;
import com.zenrimex.cyvabex.friend.ServerFriend;
import com.zenrimex.cyvabex.friend.ServerFriendManager;
import com.zenrimex.cyvabex.share2.InviteText;
import com.zenrimex.cyvabex.share2.ShareInfo;
import com.zenrimex.cyvabex.share2.ShareSheet;
import com.cyvabex.R;
import com.cyvabex.ui.LoginManager;
import com.cyvabex.ui.ThemeManager;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;
import io.realm.Sort;

/**
 * Tab 3: the friends, then the phone contacts with Add or Invite once contacts may be read. Pull
 * to refresh fetches the friends from the server and syncs the contacts; the header offers search
 * and invite, and the empty view finding friends.
 */
public class FriendsFragment extends BaseTabFragment implements SwipeRefreshLayout.OnRefreshListener {

    View mRightFragmentContainer;
    FastScrollRecyclerView mRecyclerView;
    ViewGroup mViewEmpty;
    ImageView mImageEmpty;
    ViewGroup llTop;
    View btnFindFriends;
    SwipeRefreshLayout refreshLayout;

    private ContactAdapter3 adapter;
    private RealmResults<ServerFriend> friends;
    private RealmResults<Contact> contacts;
    /**
     * A no-argument Handler runs its posts on the looper of the thread that created the fragment.
     */
    private final Handler handler = new Handler();

    /**
     * The adapter got the live friends results once, in onViewCreated; this listener only checks
     * the empty state again.
     */
    private final RealmChangeListener<RealmResults<ServerFriend>> friendsListener = results -> updateEmptyView();

    private final RealmChangeListener<RealmResults<Contact>> contactsListener = results -> {
        // Permission is checked on every change, so contacts written by a sync do not appear
        // before access is granted.
        if (PermissionHelper.hasPermission(getContext(), "android.permission.READ_CONTACTS")) {
            adapter.setContacts(contacts);
        }
        updateEmptyView();
    };

    @Override
    public int getLayoutId() {
        return R.layout.fragment_friends;
    }

    @Override
    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupToolbarMenu(3);
        // Keeps only rows with relationType 13, drops the current user's own uid, and sorts by
        // sortKey.
        friends = realm.where(ServerFriend.class)
                .equalTo("relationType", 13)
                .notEqualTo("uid", UserIdHelper.getUid())
                .findAllSorted("sortKey", Sort.ASCENDING);
        friends.addChangeListener(friendsListener);
        contacts = realm.where(Contact.class).findAllSorted("nameSortKey", Sort.ASCENDING);
        contacts.addChangeListener(contactsListener);

        // The adapter is created after the listeners are added; updateEmptyView tolerates a null
        // adapter for that reason.
        adapter = new ContactAdapter3(getContext(), false, false);
        // Rows and avatars open the profile; Add on a contact who is on the app does too, where the
        // request is sent.
        adapter.selectListener = (v, person, position) -> openInfo(person);
        adapter.contactClickListener = (v, person) -> openInfo(person);
        adapter.inviteListener = contact -> openInfo(Person.fromEntry(contact));
        adapter.setFriends(friends);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(adapter);

        refreshLayout.setColorSchemeColors(ThemeManager.getPrimaryColor());
        refreshLayout.setOnRefreshListener(this);
        llTop.findViewById(R.id.search).setOnClickListener(new FriendsFragmentSearchClickListener(this));
        llTop.findViewById(R.id.btn_invite).setOnClickListener(new FriendsFragmentInviteClickListener(this));
        mImageEmpty.setImageDrawable(ThemeManager.createColorDrawable(R.drawable.ic_empty_contacts, R.color.contacts_icon_tint_color));

        // The answer comes back through onRequestPermissionsResult below.
        ContactsPermissionHelper.requestContactsPermission(this);
        updateEmptyView();
    }

    @Override
    public void onDestroyView() {
        // Drops pending runnables from refresh callbacks, so none reaches a destroyed view.
        handler.removeCallbacksAndMessages(null);
        // Without these removals, later Realm changes would call the adapter and views of a
        // destroyed view.
        friends.removeChangeListener(friendsListener);
        contacts.removeChangeListener(contactsListener);
        super.onDestroyView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ContactsPermissionHelper.handleContactsPermissionResult(this, requestCode, grantResults);
    }

    /**
     * Contacts may be read: sync them and show them below the friends.
     */
    void loadContacts() {
        adapter.dismissLoadContacts();
        ContactManager.startSync();
        // The same live contacts results are passed as in the listener; updateEmptyView then hides
        // the empty view if contacts are now present.
        adapter.setContacts(contacts);
        updateEmptyView();
    }

    /**
     * The contacts permission was denied for good: the list keeps the friends only.
     */
    void onContactsDenied() {
        adapter.dismissLoadContacts();
    }

    @Override
    public void onRefresh() {
        // A logged-out user gets the spinner stopped at once and nothing is fetched.
        if (!LoginManager.isLoggedIn()) {
            stopRefreshing();
            return;
        }
        ContactManager.startSync();
        // The callback may come on a worker thread.
        ServerFriendManager.refreshFromServer(0, new ServerFriendManager.FriendRefreshCallback() {
            @Override
            public void onSuccess() {
                // Success and failure post the same runnable, so the refresh ends either way.
                handler.post(FriendsFragmentRefreshRunnable.create(FriendsFragment.this));
            }

            @Override
            public void onFailure(int reason) {
                handler.post(FriendsFragmentRefreshRunnable.create(FriendsFragment.this));
            }
        });
    }

    void stopRefreshing() {
        refreshLayout.setRefreshing(false);
    }

    void openSearch() {
        ChooseUserActivity.startSearchUser(getActivity());
    }

    void invite() {
        ShareSheet.show(getActivity(), getString(R.string.Invite_friends),
                new ShareInfo.Builder(2, "friendsList", new InviteText.Builder(
                        InviteText.getAddMeTitle(), InviteText.getInviteUrl()).inviteText).shareInfo, null);
    }

    void openFriends() {
        showAddFriends();
    }

    /**
     * Opens add-friends; MainActivity also calls it for a deep link or a name-card notification,
     * when this tab may not be attached yet.
     */
    public void showAddFriends() {
        // When the fragment is not attached, the application context is used.
        Context context = getActivity() != null ? getActivity() : JApplication.instance;
        Intent intent = new Intent(context, AddFriendsActivity.class).putExtra("scenario", 1);
        if (getActivity() == null) {
            // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private void openInfo(Person person) {
        InfoActivity.start(getContext(), person, "friends_list", "FriendsFragment");
    }

    private void updateEmptyView() {
        // The list is empty only when there are no friends and the adapter reports no contacts.
        // For example, 0 friends with queryContacts returning null shows the empty view. While the
        // adapter is still null, the list is never treated as empty.
        boolean empty = friends.isEmpty() && adapter != null && adapter.queryContacts() == null;
        mViewEmpty.setVisibility(empty ? View.VISIBLE : View.GONE);
        mRecyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
    }
}
