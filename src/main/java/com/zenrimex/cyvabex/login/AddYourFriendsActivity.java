/*
 * Lists contacts whose uid matches the Realm pattern "9999_*", sorted by name sort key, and lets
 * the user add them as friends during sign-up. The live query in friendsQuery feeds FriendsAdapter
 * and pushes each change into it until onDestroy detaches the listener. Tapping a row's Add button
 * resolves the contact to a ServerFriend and sends an add request through MtcUserManager, and
 * tapping the row opens InfoActivity. onNext goes to MainActivity once at least one listed contact
 * is a friend. Otherwise it shows a confirm prompt whose answer returns to onActivityResult as
 * request code 1.
 */
package com.zenrimex.cyvabex.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyvabex.R;
import com.cyvabex.ui.ThemeManager;
import com.zenrimex.cyvabex.BasicConfirmActivity;
import com.zenrimex.cyvabex.InfoActivity;
import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.MainActivity;
import com.zenrimex.cyvabex.analytics.Analytics2;
import com.zenrimex.cyvabex.analytics.EventTracker;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.bean.InfoHelpers;
import com.zenrimex.cyvabex.bean.MtcFailedInfo;
import com.zenrimex.cyvabex.call2.Person;
import com.zenrimex.cyvabex.cloud.MtcUserManager;
import com.zenrimex.cyvabex.contact.Contact;
import com.zenrimex.cyvabex.friend.ServerFriend;
import com.zenrimex.cyvabex.friend.ServerFriendStorage;
import com.zenrimex.cyvabex.util.NullChecks;
import com.zenrimex.cyvabex.util.ViewBackgrounds;
import com.zenrimex.cyvabex.view.AvatarView;

import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AddYourFriendsActivity extends BaseActivity implements
        BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener {

    @BindView(R.id.recycler_view) RecyclerView mRecyclerView;

    /**
     * Live Realm results, kept as a field so onDestroy can detach their change listener.
     */
    private RealmResults<Contact> friendsQuery;

    @Override
    protected final int getLayoutResId() {
        return R.layout.activity_add_your_friends;
    }

    @Override
    protected final String getToolbarTitle() {
        return null;
    }

    @Override
    protected final String getPageName() {
        return "AddYourFriendsActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View nextButton = findViewById(R.id.btn_next);
        ViewBackgrounds.applyBackground(nextButton, ThemeManager.getRoseRedPrimaryColor());

        // isNotNull drops contacts without a uid before the like match on its prefix.
        friendsQuery = realm.where(Contact.class)
                .isNotNull("uid").like("uid", "9999_*")
                .findAllSorted("nameSortKey", Sort.ASCENDING);

        FriendsAdapter friendsAdapter = new FriendsAdapter(friendsQuery);
        // Each change to the results replaces the adapter data, so rows re-render with the
        // contacts' current friend state.
        friendsQuery.addChangeListener(friendsAdapter::setNewData);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(friendsAdapter);
        friendsAdapter.setOnItemClickListener(this);
        friendsAdapter.setOnItemChildClickListener(this);
        Analytics2.logEvent(this, "addYourFriendsCreate");
    }

    @Override
    protected void onDestroy() {
        // The null check covers a destroy before onCreate assigned the query; removing the
        // listeners stops updates from reaching the adapter of a destroyed activity.
        if (friendsQuery != null) {
            friendsQuery.removeAllChangeListeners();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 answers the no-friends prompt from onNext. Result code 100 logs "1" and
        // leaves for the main screen. RESULT_OK logs "0" and keeps the list open. Other codes do
        // nothing.
        if (requestCode == 1) {
            if (resultCode == 100) {
                Analytics2.logEvent(this, "addYourFriendsNoAddResult",
                        "result", "1");
                goToMain();
            } else if (resultCode == RESULT_OK) {
                Analytics2.logEvent(this, "addYourFriendsNoAddResult",
                        "result", "0");
            }
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
        Contact contact = (Contact) adapter.getItem(position);
        contact = NullChecks.requireNonNull(contact);
        EventTracker.logAddFriend(this, "addYourFriendsList", true);
        // contact is reassigned above, so the anonymous callback needs this final copy.
        final Contact finalContact = contact;
        // Passes a copy() of the contact's stored ServerFriend when one exists, together with its
        // uid or value, phone URI, names and detail.
        ServerFriend.resolveAsync(
                contact.getServerFriend() != null ? contact.getServerFriend().copy() : null,
                contact.getUidOrValue(),
                contact.getPhoneUri(),
                contact.getDisplayName(),
                contact.getFriendDetail(),
                contact.getNameSortKey(),
                null,
                new ServerFriend.ResolveCallback() {
                    @Override
                    public void onResolved(ServerFriend serverFriend, boolean newAdded) {
                        // When the resolved friend has no identity or no phone, the contact's
                        // display name and the sort key derived from it are used instead.
                        if (!serverFriend.hasIdentity()
                                || TextUtils.isEmpty(serverFriend.getPhone())) {
                            serverFriend.setName(finalContact.getDisplayName());
                            serverFriend.setSortKey(ServerFriendStorage.toSortKey(finalContact.getDisplayName()));
                        }
                        // Every friend added from this list gets the same fixed relation type.
                        serverFriend.setRelationType(13);
                        MtcUserManager.addFriend(
                                realm, serverFriend, new MtcUserManager.FriendAddCallback() {
                                    @Override
                                    public void onStart2() {

                                    }

                                    @Override
                                    public void onFailure(String error) {
                                        // The error string is parsed as JSON. A null result, or
                                        // any reason key other than 2007, is ignored; only 2007
                                        // triggers updateFriend on the same friend.
                                        MtcFailedInfo failedInfo = InfoHelpers.fromJson(error, MtcFailedInfo.class);
                                        if (failedInfo != null && failedInfo.getMtcBuddyReasonKey() == 2007) {
                                            MtcUserManager.updateFriend(serverFriend, null);
                                        }
                                    }

                                    @Override
                                    public void onFinish() {

                                    }
                                });
                    }
                }
        );
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        Contact contact = (Contact) adapter.getItem(position);
        // A row tap opens the contact's info page, tagged with this list and this activity as the
        // source.
        InfoActivity.start((Context) this, Person.fromEntry(NullChecks.requireNonNull(contact)),
                "add_your_friends_list", "AddYourFriendsActivity");
    }

    public void onNext(View v) {
        Analytics2.logEvent(this, "addYourFriendsNext");
        // Copied into a plain list so the sort does not act on the live Realm results.
        List<Contact> contacts = new ArrayList<>();
        contacts.addAll(friendsQuery);
        // Friends first
        Collections.sort(contacts, FriendComparator.getInstance());

        // Binary search for the number of leading contacts that are friends
        int count = 0;
        if (contacts.size() != 0) {
            int low = 0;
            int high = contacts.size();
            // Assumes friends come first. Example with five contacts, two of them friends: mid 2
            // is not a friend, so high becomes 2; mid 1 is a friend, so count and low become 2 and
            // the loop ends with count 2. Count always ends equal to low.
            while (low < high) {
                count = low + ((high - low) >> 1);
                if (contacts.get(count).isFriend()) {
                    count += 1;
                    low = count;
                } else {
                    high = count;
                }
            }
        }

        // A single friend is enough; outside the kids channel, suggested contacts are also
        // requested before leaving.
        if (count > 0) {
            if (!JApplication.isKidsChannel()) {
                MtcUserManager.fetchSuggestedContacts(null, "addYourFriendsList", false);
            }
            goToMain();
        } else {
            // With no friends, the prompt's answer returns to onActivityResult with request code
            // 1.
            Analytics2.logEvent(this, "addYourFriendsNoAdd");
            BasicConfirmActivity.startWithSummary(
                    this,
                    getString(R.string.CyvaBex_literally_only_works_with_friends),
                    getString(R.string.Start_chatting_add_some_friends),
                    getString(R.string.OK),
                    getString(R.string.Skip),
                    1);
        }
    }

    /**
     * Orders friends before non-friends and keeps ties: (friend, non-friend) gives -1,
     * (non-friend, friend) gives 1, and equal status gives 0.
     */
    static int compareFriendsFirst(Contact first, Contact second) {
        boolean firstIsFriend = first.isFriend();
        boolean secondIsFriend = second.isFriend();
        return firstIsFriend == secondIsFriend ? 0 : secondIsFriend ? 1 : -1;
    }

    private void goToMain() {
        Intent intent = new Intent(AddYourFriendsActivity.this, MainActivity.class);
        // CLEAR_TOP together with finish() keeps this screen off the back stack; the same tab and
        // source extras go to MainActivity as after profile setup.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("tab_index", 3);
        intent.putExtra("from_activity_name", "SignUpActivity");
        startActivity(intent);
        finish();
    }

    /**
     * Binds each Contact row: the name, a secondary text, the avatar, and either an Add button or
     * an Added label, depending on the contact's ServerFriend.
     */
    private final class FriendsAdapter extends BaseQuickAdapter<Contact, BaseViewHolder> {

        FriendsAdapter(List<Contact> data) {
            super(R.layout.item_common_with_action, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, Contact contact) {
            ServerFriend serverFriend = contact.getServerFriend();
            // A contact counts as added only if it has a ServerFriend and that friend reports
            // isFriend().
            boolean addedInFriends = serverFriend != null && serverFriend.isFriend();
            // The secondary text is the server display name when the contact is added and that
            // name differs from the contact name; otherwise it is the name sort key.
            helper.setText(R.id.text_primary, contact.getName())
                    .setText(R.id.text_secondary,
                            addedInFriends && !TextUtils.equals(contact.getName(), serverFriend.getDisplayName())
                                    ? serverFriend.getDisplayName() : contact.getNameSortKey())
                    .setGone(R.id.text_secondary, true);

            ((AvatarView) helper.getView(R.id.avatar)).setAvatar(
                    serverFriend != null ? serverFriend.getThumbnailUrl() : null,
                    null,
                    contact.getName());

            // The Add button and the Added label get opposite values of addedInFriends, so each
            // row shows only one of them.
            helper.setText(R.id.button, getString(R.string.Add))
                    .setTextColor(R.id.button, ThemeManager.getPrimaryColor())
                    .setGone(R.id.button, !addedInFriends)
                    .addOnClickListener(R.id.button)
                    .setText(R.id.text_result,
                            addedInFriends ? getString(R.string.Added) : "")
                    .setGone(R.id.text_result, addedInFriends);

            // Backgrounds are set on every bind, so a recycled row never keeps an earlier row's
            // drawable.
            ViewCompat.setBackground(helper.getView(R.id.button), ThemeManager.createAccentRaisedDrawable());
            ViewCompat.setBackground(helper.itemView, ThemeManager.accentRippleDrawable());
        }
    }

}
