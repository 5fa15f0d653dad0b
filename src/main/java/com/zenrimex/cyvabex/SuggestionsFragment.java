/*
 * Shows the add-friends screen: a fixed header of ways to find people, then recommended contacts
 * read from Realm. Those contacts are split into an add section for contacts with a valid uid and
 * an invite section for the rest. onViewCreated queries the contacts, registers a change listener,
 * builds the adapter and cancels notifications for contacts flagged new; onDestroyView removes the
 * listener. Header taps go through SuperFixedHeadViewHolder, which may first send the user through
 * phone verification or a permission request. onActivityResult and onRequestPermissionsResult
 * resume those flows by request code, ending in scanQrCode, searchByPhone or findContacts. Row
 * taps arrive through the ItemClickListener methods, which open the contact's info page or add or
 * invite the contact.
 */
package com.zenrimex.cyvabex;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrimex.cyvabex.analytics.Analytics;
import com.zenrimex.cyvabex.analytics.Analytics2;
import com.zenrimex.cyvabex.analytics.EventTracker;
import com.zenrimex.cyvabex.base.BaseFragment;
import com.zenrimex.cyvabex.base.ClickViewHolder;
import com.zenrimex.cyvabex.bean.InfoHelpers;
import com.zenrimex.cyvabex.bean.MtcFailedInfo;
import com.zenrimex.cyvabex.call2.Person;
import com.zenrimex.cyvabex.call2.UmengAnalytics;
import com.zenrimex.cyvabex.cloud.MtcUserManager;
import com.zenrimex.cyvabex.contact.ContactObserverManager;
import com.zenrimex.cyvabex.data2.RealmManager;
import com.zenrimex.cyvabex.data2.RecommendContact;
import com.zenrimex.cyvabex.data2.SuggestedContactStore;
import com.zenrimex.cyvabex.friend.ServerFriend;
import com.zenrimex.cyvabex.friend.ServerFriendStorage;
import com.zenrimex.cyvabex.login.newlogin.VerifyPhoneActivity;
import com.zenrimex.cyvabex.share2.InviteText;
import com.zenrimex.cyvabex.share2.ShareInfo;
import com.zenrimex.cyvabex.share2.ShareSheet;
import com.zenrimex.cyvabex.view.AvatarView;
import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcUeDb;
import com.cyvabex.cloud.lemon.MtcUser;
import com.cyvabex.ui.LoginManager;
import com.cyvabex.ui.ThemeManager;

import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is the adapter's ItemClickListener, so row taps end in onItemClick2 and button taps
 * in onItemChildClick.
 */
public class SuggestionsFragment extends com.zenrimex.cyvabex.base.BaseFragment implements com.zenrimex.cyvabex.base.ClickViewHolder.ItemClickListener {

    /**
     * The scenario is stored in the arguments under key_invite_scenario, so it survives
     * re-creation of the fragment.
     */
    public static SuggestionsFragment newInstance(int scenario) {
        SuggestionsFragment fragment = new SuggestionsFragment();
        Bundle args = new Bundle();
        args.putInt("key_invite_scenario", scenario);
        fragment.setArguments(args);
        return fragment;
    }

    @butterknife.BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    /**
     * Live query results shared with the adapter as its data; the adapter reads them only in
     * reload.
     */
    private RealmResults<RecommendContact> contacts;
    SuggestionsRecyclerViewAdapter adapter;

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_suggestions;
    }

    @Override
    public void onViewCreated(android.view.View view, android.os.Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Keeps only undeleted contacts from the two new sources. They are sorted by newest
        // createDate first, then type ascending, then more mutual friends first, then name.
        contacts = realm.where(RecommendContact.class).equalTo("deleted", false)
                .in("source", new String[]{"from_new_contact", "from_new_recommend"})
                .findAllSorted(new String[]{"createDate", "type", "mutualNumber", "name"},
                        new Sort[]{Sort.DESCENDING, Sort.ASCENDING, Sort.DESCENDING, Sort.ASCENDING});
        // contacts is kept in a field because onDestroyView calls removeAllChangeListeners() on this same results object.
        contacts.addChangeListener(new com.zenrimex.cyvabex.SuggestionsListener(this));
        // The fragment is both the adapter's owner, used for strings and navigation, and its click
        // listener. reload splits the results into the two section lists before the adapter is
        // attached.
        adapter = new SuggestionsRecyclerViewAdapter(this, contacts, this);
        adapter.reload();
        recyclerView.setLayoutManager(new android.support.v7.widget.LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        // A separate query on the default Realm picks contacts still flagged isNew, without the
        // deleted filter, so their notifications are cleared whenever the screen opens.
        RealmResults<RecommendContact> recommendContacts = RealmManager.getDefaultRealm().where(RecommendContact.class)
                .equalTo("isNew", true).in("source", new String[]{"from_new_contact", "from_new_recommend"}).findAll();
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(com.zenrimex.cyvabex.JApplication.instance);
        for (RecommendContact contact : recommendContacts) {
            // Each notification is cancelled by tag equal to the contact uid with id 100, so this
            // works only if they were posted with that same tag and id.
            notificationManagerCompat.cancel(contact.getUid(), 100);
        }
        Analytics.refresh();
        UmengAnalytics.onEvent(getContext(), "friend_add_friend_show", null);
    }

    @Override
    public void onDestroyView() {
        // Removes every listener on the results, including the SuggestionsListener added in
        // onViewCreated, before the view is torn down.
        contacts.removeAllChangeListeners();
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A canceled result ends every flow here. For example, backing out of phone verification
        // leaves the screen unchanged.
        if (resultCode != android.app.Activity.RESULT_OK) {
            return;
        }
        // Codes 1 and 2 come from VerifyPhoneActivity.start in the header's search and contacts
        // branches. Once verification succeeds, the interrupted action resumes.
        if (requestCode == 1) {
            searchByPhone();
        } else if (requestCode == 2) {
            if (PermissionHelper.hasPermission(getContext(), Manifest.permission.READ_CONTACTS)) {
                findContacts();
            } else {
                // Without the permission, the request is posted 200 ms later on
                // LoginManager.handler. findContacts runs there only when requestReadContacts
                // returns true; otherwise the grant arrives in onRequestPermissionsResult.
                LoginManager.handler.postDelayed(() -> {
                    if (PermissionHelper.requestReadContacts(this)) {
                        findContacts();
                    }
                }, 200);
            }
        } else if (requestCode == 3 || requestCode == 4) {
            // Codes 3 and 4 come from the InfoSettingsActivity screens opened after a contacts
            // denial: 3 from the rationale path, 4 from the custom dialog. Only the logged event
            // name differs between them.
            String eventId = requestCode == 3 ? "contactsNotAllowResult"
                    : "contactsNoAccessResult";
            // The result intent carries the chosen string resource id in EXTRA_KEY_EVENT. Only
            // Invite_friends opens the share sheet and logs result 1; a missing extra reads as 0
            // and does nothing.
            if (data.getIntExtra(Intent.EXTRA_KEY_EVENT, 0) == R.string.Invite_friends) {
                ShareSheet.show(getActivity(), getString(R.string.Invite),
                        new ShareInfo.Builder(2, "contactsNotAllow", new InviteText.Builder(InviteText.getAddMeTitle(), InviteText.getInviteUrl()).inviteText).shareInfo, null);
                Analytics2.logEvent(getContext(), eventId, new String[]{"result", "1"});
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 1003 is handled as the READ_CONTACTS request. A grant opens contact search and registers
        // the contact observer, then returns without calling super.
        if (requestCode == 1003) {
            if (PermissionHelper.isGranted(grantResults)) {
                findContacts();
                ContactObserverManager.getInstance().registerObserver();
                return;
            } else {
                // After a denial, a false result means the system will not prompt again, so the
                // app shows its own dialog. Otherwise it logs contactsNotAllow and opens the info
                // screen with request 3.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_CONTACTS)) {
                    PermissionHelper.createPermissionDialog(getContext(),
                            getString(R.string.Permission_contacts),
                            getString(R.string.Permission_content_contacts),
                            (dialog, which) -> {
                                Analytics2.logEvent(getContext(), "contactsNoAccess", new String[0]);
                                if (!JApplication.isKidsChannel()) {
                                    InfoSettingsActivity.startForFragmentResult(this, 4, getString(R.string.Invite_deny_contacts), 6);
                                }
                            });
                    return;
                } else {
                    Analytics2.logEvent(getContext(), "contactsNotAllow", new String[0]);
                    // In the kids channel the denial ends here, with only the event logged.
                    if (JApplication.isKidsChannel()) {
                        return;
                    }
                    InfoSettingsActivity.startForFragmentResult(this, 3, getString(R.string.Invite_deny_contacts), 5);
                }
            }
        } else if (requestCode == 1008) {
            if (PermissionHelper.isGranted(grantResults)) {
                scanQrCode();
            } else {
                PermissionHelper.showCameraRationale(getActivity());
            }
        }
        // super is reached for 1008, for unknown codes and for the contactsNotAllow path. It is
        // not reached after a contacts grant or the custom dialog, which both return early.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public final void onItemClick2(int position) {
        // getItem returns null for header positions, so taps on the fixed head or the section
        // headers do nothing here.
        RecommendContact contact = adapter.getItem(position);
        if (contact != null) {
            InfoActivity.start((Context) getActivity(), Person.fromVCard(contact), "contacts_list", "SuggestionsFragment");
        }
    }

    @Override
    public final void onItemChildClick(View view, int position) {
        RecommendContact contact = adapter.getItem(position);
        if (contact != null) {
            // A valid uid means the contact can be added directly. Otherwise the row's button
            // reads Invite and opens a share sheet.
            if (contact.hasValidUid()) {
                addFriend(contact, false);
            } else {
                // The share sheet's callback calls addFriend with fromDialog true. addFriend then
                // stops after logging if the contact is already a server friend.
                ShareSheet.ShareCallback shareCallback = () -> addFriend(contact, true);
                // The user id parsed from the contact's URI becomes the share text; a null id
                // becomes an empty string.
                String actNumber = MtcUser.Mtc_UserGetId(contact.getUri());
                if (actNumber == null) {
                    actNumber = "";
                }
                ShareSheet.show(getActivity(), getString(R.string.Invite) + " " + contact.getDisplayName(),
                        new ShareInfo.Builder(2, contact.isServerFriend() ? "addContactsButtonRemind"
                                : "addContactsButton", new InviteText.Builder(InviteText.getAddMeTitle(), InviteText.getInviteUrl()).inviteText).setText(actNumber).shareInfo, null, shareCallback);
            }
        }
    }

    /**
     * Logs the add attempt, with a direct add counted as !fromDialog. It then resolves the contact
     * to a ServerFriend asynchronously and sends a friend request through MtcUserManager. A
     * share-sheet follow-up for an existing server friend stops after the log.
     */
    private void addFriend(final RecommendContact recommend, boolean fromDialog) {
        EventTracker.logAddFriend(getContext(), "suggestedFriendsContacts", !fromDialog);
        if (fromDialog && recommend.isServerFriend()) {
            return;
        }
        // Passes a copy of the stored ServerFriend, or null when the contact has none, together
        // with the contact's uid, URI, name, avatar and server uid.
        ServerFriend.resolveAsync(recommend.getServerFriend() == null ? null : recommend.getServerFriend().copy(), recommend.getUid(), recommend.getUri(), recommend.getDisplayName(), recommend.getAvatar(), recommend.getServerUid(), null, new com.zenrimex.cyvabex.friend.ServerFriend.ResolveCallback() {
            @Override
            public void onResolved(final ServerFriend friend, boolean deleted) {
                // If the resolved friend lacks either a display name or a sort key, both are taken
                // from the recommendation. The sort key is built with toSortKey so the two stay
                // consistent.
                if (TextUtils.isEmpty(friend.getDisplayName()) || TextUtils.isEmpty(friend.getSortKey())) {
                    friend.setName(recommend.getDisplayName());
                    friend.setSortKey(ServerFriendStorage.toSortKey(recommend.getDisplayName()));
                }
                friend.setRelationType(13);
                // The recommendation is marked read before the add request is sent, whatever the
                // request's outcome.
                SuggestedContactStore.markContactRead(recommend.getUid());
                MtcUserManager.addFriend(realm, friend, new MtcUserManager.FriendAddCallback() {
                    @Override
                    public void onStart2() {

                    }

                    @Override
                    public void onFailure(String s) {
                        MtcFailedInfo info = InfoHelpers.fromJson(s, MtcFailedInfo.class);
                        // Failure details arrive as JSON. Only reason key 2007 triggers
                        // updateFriend, and a null parse result is ignored.
                        if (info != null && info.getMtcBuddyReasonKey() == 2007) {
                            MtcUserManager.updateFriend(friend, null);
                        }
                    }

                    @Override
                    public void onFinish() {
                        // The contact flag is cleared by the resolved friend's uid, not the
                        // recommendation's.
                        SuggestedContactStore.clearContactFlag(friend.getUid());
                    }
                });
            }
        });
    }

    /**
     * Flattens the results into a fixed head, an optional registered section and an optional
     * invite section, each section being a header plus its rows. addList and inviteList are
     * snapshots rebuilt only by reload, so positions change only when reload calls
     * notifyDataSetChanged.
     */
    public static final class SuggestionsRecyclerViewAdapter extends RecyclerView.Adapter {
        final SuggestionsFragment fragment;
        private ClickViewHolder.ItemClickListener listener;
        private RealmResults<RecommendContact> data;
        /**
         * Contacts with a valid uid, in query order; shown under the People_you_may_know header.
         */
        private List<RecommendContact> addList = new ArrayList<>();
        /**
         * Contacts without a valid uid, in query order; shown under the People_you_should_invite
         * header.
         */
        private List<RecommendContact> inviteList = new ArrayList<>();

        SuggestionsRecyclerViewAdapter(SuggestionsFragment f, RealmResults<RecommendContact> data, ClickViewHolder.ItemClickListener listener) {
            this.listener = listener;
            this.data = data;
            this.fragment = f;
        }

        /**
         * Both lists are cleared before data is checked, so null or unloaded results leave only
         * the fixed head on screen.
         */
        public void reload() {
            addList.clear();
            inviteList.clear();
            if (data == null || !data.isLoaded()) {
                notifyDataSetChanged();
                return;
            }
            // Partitions by hasValidUid in iteration order, so each section keeps the sort from
            // onViewCreated.
            for (RecommendContact contact : data) {
                if (contact.hasValidUid()) {
                    addList.add(contact);
                } else {
                    inviteList.add(contact);
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // For example, 3 addable and 2 invitable contacts give 1 + (3 + 1) + (2 + 1) = 8 rows.
            // With both lists empty the count is 1, the fixed head only.
            return 1/*fixed*/ + getAddSectionSize() + (inviteList.isEmpty() ? 0 : (inviteList.size() + 1));
        }

        @Override
        public int getItemViewType(int position) {
            // pos is the position after the fixed head. It is shifted past the add section when
            // one exists, so the invite checks see positions relative to their own header.
            int pos = position - 1/*fixed*/;
            if (position == 0) {
                return 1/*ITEM_TYPE_FIXED_HEAD*/;
            } else if (addList.size() > 0) {
                if (pos == 0) {
                    return 2 /*ITEM_TYPE_HEADER_REGISTERED*/;
                } else if (pos - 1 < addList.size()) {
                    return 3/*ITEM_TYPE_ADD*/;
                }
                // With 3 add rows, position 6 gives pos 5, which is past rows 1 to 3. pos then
                // becomes 5 - 4 = 1, and the invite branch returns type 5.
                pos -= addList.size() + 1;
            }

            if (inviteList.size() > 0) {
                if (pos == 0) {
                    return 4/*ITEM_TYPE_HEADER_UNREGISTERED*/;
                } else if (pos - 1 < inviteList.size()) {
                    return 5/*ITEM_TYPE_INVITE*/;
                }
            }
            // Positions at or beyond getItemCount fall through to here.
            throw new IllegalArgumentException("invalid position");
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // A view type matching no case leaves vh null, and that null is returned.
            ClickViewHolder vh = null;
            switch (viewType) {
                case 1/*ITEM_TYPE_FIXED_HEAD*/:
                    // The header holder gets the fragment because its click handler starts
                    // activities and permission requests through it.
                    vh = new SuperFixedHeadViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_friends_header, parent, false), fragment);
                    break;
                case 2/*ITEM_TYPE_HEADER_REGISTERED*/:
                    // Both section headers use item_line and differ only in text. The primary
                    // color is applied when the holder is created, not on bind.
                    LineHeaderViewHolder lineHeaderViewHolder = new LineHeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_line, parent, false));
                    TextView textView = lineHeaderViewHolder.itemView.findViewById(R.id.text);
                    textView.setText(R.string.People_you_may_know);
                    textView = lineHeaderViewHolder.itemView.findViewById(R.id.text);
                    textView.setTextColor(ThemeManager.getPrimaryColor());
                    vh = lineHeaderViewHolder;
                    break;
                case 3/*ITEM_TYPE_ADD*/:
                case 5/*ITEM_TYPE_INVITE*/:
                    // Add and invite rows share one layout and holder; the button label is chosen
                    // in onBindViewHolder.
                    SuperContentViewHolder superContentViewHolder = new SuperContentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_common_with_action, parent, false), listener);
                    ViewCompat.setBackground(superContentViewHolder.button, ThemeManager.createAccentRaisedDrawable());
                    ViewCompat.setBackground(superContentViewHolder.itemView, ThemeManager.accentRippleDrawable());
                    vh = superContentViewHolder;
                    break;
                case 4/*ITEM_TYPE_HEADER_UNREGISTERED*/:
                    LineHeaderViewHolder lineHeaderViewHolder2 = new LineHeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_line, parent, false));
                    TextView textView2 = lineHeaderViewHolder2.itemView.findViewById(R.id.text);
                    textView2.setText(R.string.People_you_should_invite);
                    textView2 = lineHeaderViewHolder2.itemView.findViewById(R.id.text);
                    textView2.setTextColor(ThemeManager.getPrimaryColor());
                    vh = lineHeaderViewHolder2;
                    break;
            }
            return vh;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ClickViewHolder vh = (ClickViewHolder) holder;
            // Headers need no per-position data, so only types 3 and 5 are bound.
            int viewType = getItemViewType(position);
            switch (viewType) {
                case 3/*ITEM_TYPE_ADD*/:
                case 5/*ITEM_TYPE_INVITE*/:
                    RecommendContact contact = getItem(position);
                    if (contact != null) {
                        SuperContentViewHolder vh2 = (SuperContentViewHolder) vh;
                        ServerFriend friend = contact.getServerFriend();
                        boolean hasUid = contact.hasValidUid();
                        boolean isServerFriend = contact.isServerFriend();
                        boolean isServerNew = contact.isServerNew();
                        vh2.tvPrimary.setText(contact.getDisplayName());
                        // Secondary text goes in this order: the from_new_recommend note first.
                        // Below 2 mutual friends it shows a nickname or URI id. Otherwise it shows
                        // the mutual count; for example, 5 fills mutual_friends_format with "5".
                        if ("from_new_recommend".equals(contact.getSource())) {
                            vh2.tvSecondary.setText(R.string.You_are_in_his_contacts);
                        } else if (contact.getMutualNumber() < 2) {
                            // A nickname is shown only for a server friend whose nickname differs
                            // from the display name; otherwise the id parsed from the contact URI
                            // is shown.
                            vh2.tvSecondary.setText(isServerFriend && !TextUtils.equals(contact.getDisplayName(), friend.getNickName()) ? friend.getNickName() : MtcUser.Mtc_UserGetId(contact.getUri()));
                        } else {
                            vh2.tvSecondary.setText(fragment.getContext().getString(R.string.mutual_friends_format, String.valueOf(contact.getMutualNumber())));
                        }
                        vh2.tvSecondary.setVisibility(View.VISIBLE);
                        vh2.avatarView.setAvatar(contact.getAvatar(), null, contact.getDisplayName());
                        // Registered contacts get Add and unregistered ones get Invite, matching
                        // the branch taken in onItemChildClick.
                        vh2.button.setText(hasUid ? fragment.getString(R.string.Add) : fragment.getString(R.string.Invite));
                        vh2.button.setTextColor(ThemeManager.getPrimaryColor());
                        // && binds before ||, so the button hides when isServerNew, or when hasUid
                        // and isServerFriend are both true. tvStatus is visible in exactly those
                        // cases. For example, an unregistered server friend keeps its Invite
                        // button and shows no status.
                        vh2.button.setVisibility(isServerNew || hasUid && isServerFriend ? View.GONE : View.VISIBLE);
                        // Added wins over blocked when both flags are set. The empty text occurs
                        // only when neither flag is set, and then the status is hidden.
                        vh2.tvStatus.setText(isServerFriend ? fragment.getString(R.string.Added) : (isServerNew ? fragment.getString(R.string.blocked) : ""));
                        vh2.tvStatus.setVisibility(isServerNew || hasUid && isServerFriend ? View.VISIBLE : View.GONE);
                        // The long-click listener is rebuilt on every bind with the contact now at
                        // this position.
                        vh2.itemView.setOnLongClickListener(LongClickListeners.create(this, contact));
                    }
                    break;
            }
        }


        /**
         * Maps an adapter position to a contact by undoing the offsets of getItemViewType; header
         * positions return null. With 3 add rows, position 2 gives 1 - 1 = 0, so addList[0].
         * Position 6 gives 5 - 4 - 1 = 0, so inviteList[0].
         */
        public RecommendContact getItem(int position) {
            RecommendContact contact = null;
            int pos = position - 1;/*header*/
            // getItemViewType throws for positions beyond the list, so callers must pass a
            // position below getItemCount.
            int type = getItemViewType(position);

            if (type == 3/*ITEM_TYPE_ADD*/) {
                pos -= 1/*ITEM_TYPE_HEADER_REGISTERED*/;
                contact = addList.get(pos);
            } else {
                pos -= getAddSectionSize();
                if (type == 5/*ITEM_TYPE_INVITE*/) {
                    pos -= 1/*ITEM_TYPE_HEADER_UNREGISTERED*/;
                    contact = inviteList.get(pos);
                }
            }
            return contact;
        }

        /**
         * Rows taken by the add section, including its header; 0 when the list is empty, because
         * the header is omitted too.
         */
        private int getAddSectionSize() {
            return addList.isEmpty() ? 0 : addList.size() + 1/*ITEM_TYPE_HEADER_REGISTERED*/;
        }

        static final class LineHeaderViewHolder extends ClickViewHolder {
            LineHeaderViewHolder(View v) {
                super(v);
            }
        }

        /**
         * Holds the fixed head rows. Its constructor themes them once, and onFixedHeadItemClicked
         * dispatches each tap by view id.
         */
        static class SuperFixedHeadViewHolder extends ClickViewHolder {
            private SuggestionsFragment fragment;

            SuperFixedHeadViewHolder(View itemView, SuggestionsFragment f) {
                super(itemView);
                this.fragment = f;
                ViewCompat.setBackground(itemByCyvaBexId, ThemeManager.accentRippleDrawable());
                ViewCompat.setBackground(itemByContacts, ThemeManager.accentRippleDrawable());
                ViewCompat.setBackground(itemByPhoneNumber, ThemeManager.accentRippleDrawable());
                ViewCompat.setBackground(itemByFacebook, ThemeManager.accentRippleDrawable());
                ViewCompat.setBackground(itemByQRCode, ThemeManager.accentRippleDrawable());
                ViewCompat.setBackground(itemByInvite, ThemeManager.accentRippleDrawable());

                // The contacts icon is tinted with contacts_icon_tint_color, and the invite
                // summary includes the app label from LoginManager.
                Drawable drawable = ThemeManager.createColorDrawable(R.drawable.ic_empty_contacts, R.color.contacts_icon_tint_color);
                ivContacts.setImageDrawable(drawable);
                tvInviteSummary.setText(itemView.getContext().getString(R.string.Invite_your_friends_to_join_CyvaBex, LoginManager.getAppLabel()));
                // The itemByFacebook row hides when the profile helper is enabled; the invite row
                // is always hidden.
                itemByFacebook.setVisibility(JApplication.instance.getProfileHelper().isEnabled() ? View.GONE : View.VISIBLE);
                itemByInvite.setVisibility(View.GONE);

            }

            @butterknife.BindView(R.id.item_add_friends_by_cyvabex_id)
            View itemByCyvaBexId;
            @butterknife.BindView(R.id.item_add_friends_by_contacts)
            View itemByContacts;
            @butterknife.BindView(R.id.item_add_friends_by_search)
            View itemByPhoneNumber;
            @butterknife.BindView(R.id.item_add_friends_by_facebook)
            View itemByFacebook;
            @butterknife.BindView(R.id.item_scan_qr_code)
            View itemByQRCode;
            @butterknife.BindView(R.id.item_add_friends_by_invite)
            View itemByInvite;
            @butterknife.BindView(R.id.tvInviteSummary)
            TextView tvInviteSummary;
            @butterknife.BindView(R.id.icon_contacts)
            ImageView ivContacts;

            @butterknife.OnClick
            void onFixedHeadItemClicked(View v) {
                int id = v.getId();
                if (id == R.id.item_scan_qr_code) {
                    // Without camera permission the fragment requests it under 1008, and scanning
                    // waits for onRequestPermissionsResult. With the permission, scanning starts
                    // at once.
                    boolean hasCameraPer = PermissionHelper.hasPermission(fragment.getContext(), Manifest.permission.CAMERA);
                    if (!hasCameraPer) {
                        fragment.requestPermissions(new String[]{Manifest.permission.CAMERA}, 1008);
                    }
                    if (hasCameraPer) {
                        fragment.scanQrCode();
                    }

                } else if (id == R.id.item_add_friends_by_search) {
                    // An empty user name sends the user through VerifyPhoneActivity first, with
                    // request code 1, which onActivityResult turns into searchByPhone.
                    if (TextUtils.isEmpty(MtcUeDb.Mtc_UeDbGetUserName())) {
                        VerifyPhoneActivity.start(fragment, "addFriendsSearch", 1);
                    } else {
                        fragment.searchByPhone();
                    }
                } else if (id == R.id.item_add_friends_by_contacts) {
                    // Same gate with request code 2. Past it, findContacts runs only if
                    // requestReadContacts returns true; otherwise the grant arrives in
                    // onRequestPermissionsResult.
                    if (TextUtils.isEmpty(MtcUeDb.Mtc_UeDbGetUserName())) {
                        VerifyPhoneActivity.start(fragment, "addFriendsContacts", 2);
                    } else {
                        if (PermissionHelper.requestReadContacts(fragment)) {
                            fragment.findContacts();
                        }
                    }
                } else if (id == R.id.item_add_friends_by_facebook) {
                    Analytics.refresh();
                    UmengAnalytics.onEvent(fragment.getContext(), "friend_find_facebook_contacts_clicked", null);
                    fragment.startActivity(new Intent(fragment.getContext(), FindFacebookFriendsActivity.class));
                } else if (id == R.id.item_add_friends_by_invite) {
                    ShareSheet.show(fragment.getActivity(), fragment.getString(R.string.Invite),
                            new ShareInfo.Builder(2, "addFriendsItem", new InviteText.Builder(InviteText.getAddMeTitle(), InviteText.getInviteUrl()).inviteText).shareInfo, null);
                } else if (id == R.id.item_add_friends_by_cyvabex_id) {
                    Analytics.refresh();
                    UmengAnalytics.onEvent(fragment.getContext(), "friend_find_cyvabex_id_clicked", null);
                    fragment.startActivity(new Intent(fragment.getContext(), SearchCyvabexIdActivity.class));
                }
            }
        }


        /**
         * One add or invite row; its views are filled and its button taps routed by the matching
         * ViewBinding class.
         */
        static class SuperContentViewHolder extends ClickViewHolder {
            @butterknife.BindView(R.id.avatar)
            AvatarView avatarView;
            @butterknife.BindView(R.id.text_result)
            TextView tvStatus;
            @butterknife.BindView(R.id.button)
            TextView button;
            @butterknife.BindView(R.id.text_primary)
            TextView tvPrimary;
            @butterknife.BindView(R.id.text_secondary)
            TextView tvSecondary;

            SuperContentViewHolder(View view, ItemClickListener listener) {
                super(view, listener);
            }

            @butterknife.OnClick
            void onButtonClicked(View v) {
                // NO_POSITION means the holder has no current adapter position, for example while
                // its row is being removed. The tap is then dropped rather than reported with an
                // invalid index.
                int adapterPosition = getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                // The button tap is reported as onItemChildClick with the adapter position, which
                // the fragment resolves through getItem.
                if (clickListener != null) {
                    clickListener.onItemChildClick(v, adapterPosition);
                }
            }
        }
    }

    /**
     * Called from the QR header row and after a camera grant; logs the click, then opens
     * ScanQRActivity with argument 0.
     */
    public final void scanQrCode() {
        Analytics.refresh();
        UmengAnalytics.onEvent(getContext(), "friend_scan_qr_code_clicked", null);
        ScanQRActivity.start(getContext(), 0);
    }

    /**
     * Reached directly from the search row, or after phone verification with request 1.
     */
    public final void searchByPhone() {
        Analytics.refresh();
        UmengAnalytics.onEvent(getContext(), "friend_search_phone_clicked", null);
        startActivity(new Intent(getContext(), SearchPhoneActivity.class));
    }

    /**
     * Reached from the contacts row, after phone verification with request 2, or after a contacts
     * grant under 1003.
     */
    public final void findContacts() {
        Analytics.refresh();
        UmengAnalytics.onEvent(getContext(), "friend_find_contacts_clicked", null);
        startActivity(new Intent(getContext(), FindContactsActivity.class));
    }

}
