/*
 * Shows the contacts stored in Realm as a searchable, pull-to-refresh list split into sections.
 * onCreate queries every Contact sorted by nameSortKey, hands the result to ContactsAdapter and
 * starts a sync through ContactManager. A SyncFinishedEvent on the EventBus then calls
 * onContactsLoaded, which stops the spinner, reapplies the current search keyword and shows or
 * hides the empty view. Query changes and closing the search both go through applyFilter, which
 * swaps the adapter's items between a filtered query and the full result. The adapter arranges
 * contacts into pending, on-CyvaBex and remaining sections, each led by a header row.
 */
package com.zenrimex.cyvabex;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenrimex.cyvabex.analytics.Analytics;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.base.ClickViewHolder;
import com.zenrimex.cyvabex.call2.UmengAnalytics;
import com.zenrimex.cyvabex.contact.Contact;
import com.zenrimex.cyvabex.contact.ContactManager;
import com.zenrimex.cyvabex.contact.PhoneUtils;
import com.zenrimex.cyvabex.contact.SyncFinishedEvent;
import com.zenrimex.cyvabex.friend.ServerFriend;
import com.zenrimex.cyvabex.util.NullChecks;
import com.zenrimex.cyvabex.util.Toasts;
import com.zenrimex.cyvabex.util.UserIds;
import com.zenrimex.cyvabex.view.AvatarView;
import com.zenrimex.cyvabex.view.CenteredImageSpan;
import com.cyvabex.R;
import com.cyvabex.ui.DebugLog;
import com.cyvabex.ui.ThemeManager;

import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity is its own refresh, search and row-click listener; these are registered in
 * onCreate, onCreateOptionsMenu and the adapter.
 */
public class FindContactsActivity extends BaseActivity implements
        SwipeRefreshLayout.OnRefreshListener,
        SearchView.OnCloseListener,
        SearchView.OnQueryTextListener,
        ClickViewHolder.ItemClickListener {
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.tv_empty)
    TextView mTvEmpty;

    private ContactsAdapter adapter;

    /**
     * Full sorted contact list. It is the only result with a change listener, and the empty view
     * is judged by it.
     */
    private RealmResults<Contact> realmResults;
    /**
     * Last query passed to applyFilter, kept so that a finished sync reapplies the same filter;
     * null or empty means no filter.
     */
    private String searchKeyword;

    @Override
    protected final int getLayoutResId() {
        return R.layout.activity_find_contacts;
    }

    @Override
    protected final String getToolbarTitle() {
        return getString(R.string.Contacts);
    }

    @Override
    protected final String getPageName() {
        return "FindContactsActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar();

        // Registered before the sync is started, so the SyncFinishedEvent finds a subscriber;
        // unregistered in onDestroy.
        EventBus.getDefault().register(this);

        // Every ## marker in the description is covered by an image span showing the tinted
        // add-contact icon, so the icon appears inline in the text.
        String noContactDescriptionFormat = getString(R.string.No_contacts_description_format);
        SpannableStringBuilder builder = new SpannableStringBuilder(noContactDescriptionFormat);
        Matcher matcher = Pattern.compile("##").matcher(noContactDescriptionFormat);
        while (matcher.find()) {
            Drawable drawable = AppCompatResources.getDrawable(this, R.drawable.ic_contact_empty_add);
            drawable.setColorFilter(getResources().getColor(R.color.empty_view_text_color),
                    PorterDuff.Mode.SRC_ATOP);
            // Bounds are set to the intrinsic size because an image span draws its drawable inside
            // its bounds.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight());
            builder.setSpan(new CenteredImageSpan(drawable), matcher.start(),
                    matcher.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        mTvEmpty.setText(builder);

        mSwipeRefreshLayout.setColorSchemeColors(ThemeManager.getPrimaryColor());
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Collections.sort in the adapter is stable, so contacts its comparator ranks equal keep
        // this nameSortKey order.
        realmResults = realm.where(Contact.class).findAllSorted("nameSortKey",
                Sort.ASCENDING);
        adapter = new ContactsAdapter(realmResults, this);
        // Changes to the full result are reported to FindContactsRealmCallback, which is given
        // this activity; filtered results from applyFilter carry no listener.
        realmResults.addChangeListener(new FindContactsRealmCallback(this));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(adapter);

        // Show the refresh indicator only until the first sync is done
        boolean synced = ContactManager.isInitialSyncDone();
        // A sync always starts. The spinner shows only before the first sync is done, and an
        // already synced list is shown at once instead of waiting for the event.
        startSync(!synced);
        if (synced) {
            onContactsLoaded();
        }

        Analytics.refresh();
        UmengAnalytics.onEvent((Context) this, "friend_find_contacts_show", (String) null);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (realmResults != null) {
            realmResults.removeAllChangeListeners();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_find_contacts, menu);
        // The search item's action view is a SearchView whose query and close callbacks feed
        // applyFilter.
        View actionView = MenuItemCompat.getActionView(menu.findItem(R.id.search));
        SearchView searchView = (SearchView) actionView;
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);
        searchView.setQueryHint(getResources().getString(R.string.Search));
        View textPlate = searchView.findViewById(R.id.search_plate);
        textPlate.setBackgroundResource(R.drawable.search_textfield_selector);
        // Reaches the query text field through the children at indices 0, 2, 1 and 0, so that its
        // hint and text colors can be set.
        LinearLayout searchPlate = (LinearLayout) searchView.getChildAt(0);
        LinearLayout callPlate = (LinearLayout) searchPlate.getChildAt(2);
        LinearLayout updatedSearchPlate = (LinearLayout) callPlate.getChildAt(1);
        AutoCompleteTextView searchText = (AutoCompleteTextView) updatedSearchPlate.getChildAt(0);
        searchText.setHintTextColor(getResources().getColor(R.color.search_hint_text_color));
        searchText.setTextColor(getResources().getColor(R.color.search_text_color));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem searchMenuItem = menu.findItem(R.id.search);
        // Search is made visible each time the menu is prepared, which onContactsLoaded triggers
        // through supportInvalidateOptionsMenu.
        searchMenuItem.setVisible(true);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_create_contact) {
            // Asks a contacts app to insert a new contact; when no app handles the intent, a toast
            // is shown instead.
            Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toasts.showToast2(this, R.string.No_application_found_to_handle_this_action);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onRefresh() {
        startSync(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContactSyncDone(SyncFinishedEvent event) {
        onContactsLoaded();
    }

    private void startSync(boolean showSwipeRefreshIndicator) {
        if (showSwipeRefreshIndicator) {
            mSwipeRefreshLayout.setRefreshing(true);
        }
        DebugLog.info("FindContactsActivity", "start sync contacts");
        ContactManager.startSync();
    }

    final void onContactsLoaded() {
        mSwipeRefreshLayout.setRefreshing(false);
        // Reapplying searchKeyword keeps an active search after a sync finishes. The empty view
        // checks the full list, not the filtered one, so a search with no hits still leaves it
        // hidden.
        applyFilter(searchKeyword);
        mTvEmpty.setVisibility(realmResults.size() > 0 ? View.GONE : View.VISIBLE);
        supportInvalidateOptionsMenu();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView; filtering already runs on
        // every text change.
        return false;
    }

    @Override
    public final boolean onQueryTextChange(String query) {
        applyFilter(query);
        return false;
    }

    @Override
    public boolean onClose() {
        // Closing the search drops the keyword and restores the full list.
        applyFilter(null);
        return false;
    }

    private void applyFilter(String query) {
        searchKeyword = query;
        // TextUtils.isEmpty treats null and "" alike, so both show the full list.
        if (!TextUtils.isEmpty(query)) {
            // Matches the query anywhere in name, value or nameSortKey, sorted like the full list.
            RealmResults<Contact> results = realm
                    .where(Contact.class)
                    .beginGroup()
                    .contains("name", query).or()
                    .contains("value", query).or()
                    .contains("nameSortKey", query)
                    .endGroup()
                    .findAllSorted("nameSortKey", Sort.ASCENDING);
            // Each call rebuilds all sections and refreshes the whole list through
            // notifyDataSetChanged.
            adapter.updateItems(results, true);
        } else {
            adapter.updateItems(realmResults, true);
        }
    }

    @Override
    public final void onItemClick2(int position) {
        if (position < 0) {
            DebugLog.info("FindContactsActivity", "onViewHolderItemClicked:" + position);
        }
    }

    @Override
    public final void onItemChildClick(View view, int position) {
        Contact contact = adapter.getItem(position);
        NullChecks.requireNonNull(contact);
    }

    /**
     * Row layout, for instance with 10 contacts, 3 on CyvaBex and 2 pending: header 0, pending
     * 1-2, header 3, on CyvaBex 4-6, header 7, the rest 8-14, so 15 rows.
     */
    private final class ContactsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * View types only. Header rows have no entry in items and are located purely by position.
         */
        private static final int SECTION_HEADER = 1;
        private static final int SECTION_CONTENT = 2;

        /**
         * Sorted copy of the contacts with the pending ones prepended. Pending contacts therefore
         * appear twice: once at the front and once in their sorted place, giving contactCount +
         * pendingCount entries.
         */
        private List<Contact> items = new ArrayList<>();
        /**
         * Number of contacts after the first onCyvabexCount that are server friends.
         */
        private int pendingCount;
        /**
         * Length of the leading sorted run shown as the on-CyvaBex section, as counted by
         * PhoneUtils.countValidUids.
         */
        private int onCyvabexCount;
        /**
         * Size of the source result before any pending entries are prepended.
         */
        private int contactCount;
        private ClickViewHolder.ItemClickListener listener;

        ContactsAdapter(RealmResults<Contact> mValues,
                ClickViewHolder.ItemClickListener listener) {
            super();
            this.listener = listener;
            // notify is false because the adapter is not attached to a view yet.
            updateItems(mValues, false);
        }

        final void updateItems(RealmResults<Contact> mValues,
                boolean notify) {
            // Null or empty input leaves items empty and contactCount at 0, so getItemCount
            // returns 0.
            items.clear();
            contactCount = mValues != null ? mValues.size() : 0;
            if (contactCount > 0) {
                items.addAll(mValues);
                Collections.sort(items, InvitableFirstComparator.getInstance());
            }
            // The first onCyvabexCount sorted entries are taken as the on-CyvaBex section; the
            // loop below only looks past them.
            onCyvabexCount = PhoneUtils.countValidUids(items);
            if (onCyvabexCount < contactCount) {
                List<Contact> pending = new ArrayList<>();
                // With 10 contacts and onCyvabexCount 3, indices 3 to 9 are scanned; finding two
                // friends there makes items 12 long, with that pair copied to indices 0 and 1.
                for (int i = onCyvabexCount; i < contactCount; i++) {
                    if (items.get(i).isFriend()) {
                        pending.add(items.get(i));
                    }
                }
                pendingCount = pending.size();
                if (pendingCount > 0) {
                    items.addAll(0, pending);
                }
            } else {
                pendingCount = 0;
            }
            if (notify) {
                notifyDataSetChanged();
            }
        }

        @Override
        public final int getItemCount() {
            // One header before the contacts, a second one only when the contacts split into
            // on-CyvaBex and the rest.
            int count = contactCount == 0 ? 0 : contactCount + 1;
            if (onCyvabexCount > 0 && onCyvabexCount < contactCount) {
                count += 1;
            }
            // Pending rows bring their own header: 10 contacts with 3 on CyvaBex give 12 rows, and
            // 2 pending add 2 + 1 for the 15 of the class example.
            if (pendingCount > 0) {
                count += pendingCount + 1;
            }
            return count;
        }

        @Override
        public final int getItemViewType(int position) {
            // Steps through the header positions in section order: 0, then pendingCount + 1 if
            // there are pending rows, then that plus onCyvabexCount + 1. With no pending and 3 on
            // CyvaBex, the headers sit at 0 and 4. When every contact is on CyvaBex, the last
            // computed header lies past getItemCount and is never asked for.
            int start = 0;
            if (position != start) {
                start += pendingCount > 0 ? pendingCount + 1 : 0;
                if (position != start) {
                    start += onCyvabexCount > 0 ? onCyvabexCount + 1 : 0;
                    if (position != start) {
                        return SECTION_CONTENT;
                    }
                }
            }
            return SECTION_HEADER;
        }

        /**
         * Maps a row position to items by subtracting of, the number of headers passed so far.
         * Because the pending copies sit at the front of items, each section lines up with its own
         * index range. Only content positions give meaningful entries.
         */
        public final Contact getItem(int position) {
            int start = 0;
            int of = 0;
            if (pendingCount > 0) {
                start += pendingCount + 1;
                of += 1;

                // position lies in the pending section
                if (position < start) {
                    return items.get(position - of);
                }
            }

            if (onCyvabexCount > 0) {
                start += onCyvabexCount + 1;
                of += 1;

                // position lies in the second section
                if (position < start) {
                    // Example: position 4 gives items index 2, the first on-CyvaBex entry.
                    return items.get(position - of);
                }
            }

            // One more header precedes the remaining contacts. Example from the class layout:
            // position 8 gives 8 − 3 = index 5, the first remaining contact.
            of += 1;

            return items.get(position - of);
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                int viewType) {
            ClickViewHolder holder;
            // Header rows get no click listener. Content rows get the activity as listener, plus
            // themed button and ripple backgrounds.
            if (viewType == SECTION_HEADER) {
                View v = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_section_header,
                        parent,
                        false);
                holder = new SuperContactsHeaderHolder(v);
            } else {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_common_with_action,
                                parent,
                                false);
                holder = new SuperContactsContentHolder(v, listener);
                ViewCompat.setBackground(((SuperContactsContentHolder) holder).button,
                        ThemeManager.createAccentRaisedDrawable());
                holder.setBackground(ThemeManager.accentRippleDrawable());
            }
            return holder;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder,
                int position) {
            ClickViewHolder cText = (ClickViewHolder) holder;
            if (getItemViewType(position) == SECTION_HEADER) {
                int str = 0;
                // The first header names whichever section comes first: pending, then on CyvaBex,
                // then invite.
                if (position == 0) {
                    if (pendingCount > 0) {
                        str = R.string.Pending_invites_to_Cyvabex;
                    } else if (onCyvabexCount > 0) {
                        str = R.string.Contacts_on_cyvabex;
                    } else {
                        str = R.string.Invite_to_Cyvabex;
                    }
                } else {
                    // The middle header is on CyvaBex only when both pending and on-CyvaBex
                    // sections exist; any other later header is the invite header.
                    if (pendingCount > 0 && onCyvabexCount > 0) {
                        if (position == pendingCount + 1) {
                            str = R.string.Contacts_on_cyvabex;
                        } else {
                            str = R.string.Invite_to_Cyvabex;
                        }
                    } else {
                        str = R.string.Invite_to_Cyvabex;
                    }
                }
                ((SuperContactsHeaderHolder) cText).tvHeader.setText(str);
            } else {
                SuperContactsContentHolder cHolder = (SuperContactsContentHolder) cText;
                // Reached only for content positions, so getItem never gets a header position
                // here.
                Contact contact = getItem(position);
                ServerFriend friend = contact.getServerFriend();
                boolean isValidUserId = UserIds.isValidUserId(contact.getUidOrValue());
                boolean serverFriend = contact.isFriend();
                boolean requested =
                        contact.getServerFriend() != null && contact.getServerFriend()
                                .isRequested();
                cHolder.tvPrimary.setText(contact.getName());
                // The secondary line shows the server friend's display name when it differs from
                // the contact name; otherwise it shows nameSortKey.
                cHolder.tvSecondary.setText(
                        (serverFriend && !TextUtils
                                .equals(contact.getName(), friend.getDisplayName())) ? friend
                                .getDisplayName() : contact.getNameSortKey());
                cHolder.tvSecondary.setVisibility(View.VISIBLE);
                // Without a server friend, the avatar gets a null URL and only the contact name.
                cHolder.avatarView.setAvatar(
                        friend != null ? friend.getThumbnailUrl() : null,
                        null,
                        contact.getName());
                // Label picked in order: Add for a valid user id, remind for a server friend,
                // Invite otherwise. The next lines color the button and set it to GONE.
                cHolder.button.setText(
                        getString(isValidUserId ? R.string.Add :
                                (serverFriend ? R.string.remind : R.string.Invite)));
                cHolder.button.setTextColor(ThemeManager.getPrimaryColor());
                cHolder.button.setVisibility(View.GONE);
                // Status reads Added for a server friend, the blocked string when a request
                // exists, and is empty otherwise. It shows only when requested, or for a valid
                // user id that is also a friend.
                cHolder.tvStatus.setText(
                        serverFriend ? getString(R.string.Added) :
                                (requested ? getString(R.string.blocked) : ""));
                cHolder.tvStatus.setVisibility((requested || (isValidUserId && serverFriend))
                        ? View.VISIBLE
                        : View.GONE);
            }
        }
    }

    /**
     * Row for one contact. The matching _ViewBinding class fills its fields and routes button taps
     * to onButtonClicked.
     */
    class SuperContactsContentHolder extends ClickViewHolder {

        @BindView(R.id.avatar)
        AvatarView avatarView;
        @BindView(R.id.text_primary)
        TextView tvPrimary;
        @BindView(R.id.text_secondary)
        TextView tvSecondary;
        @BindView(R.id.text_result)
        TextView tvStatus;
        @BindView(R.id.button)
        TextView button;

        SuperContactsContentHolder(View itemView,
                ClickViewHolder.ItemClickListener listener) {
            super(itemView, listener);
        }

        @OnClick
        void onButtonClicked(View view) {
            // getAdapterPosition returns -1 when the holder has no current adapter position, for
            // instance while it is being removed; the tap is dropped then.
            int position = getAdapterPosition();
            if (position == -1) return;
            if (clickListener != null) {
                clickListener.onItemChildClick(view, position);
            }
        }
    }

    class SuperContactsHeaderHolder extends ClickViewHolder {

        @BindView(R.id.text)
        TextView tvHeader;

        SuperContactsHeaderHolder(View itemView) {
            super(itemView);
        }
    }
}
