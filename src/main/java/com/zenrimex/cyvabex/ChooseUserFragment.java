/*
 * Lets the user pick people from friends, recent conversations and contacts, in one of several
 * integer modes set by the factory methods. The data comes from Realm result sets opened in
 * onCreateView and released before realm is closed in onDestroyView. Change listeners, a
 * contact-sync event and text edits all lead into filterByQuery, which stores queryText and
 * rebuilds the adapter's lists. In the contact modes, rows toggle into selectedMembers and appear
 * as tokens in spanTextView; the other modes filter through the action bar SearchView. In contact
 * mode, a query that matches nothing is tried as a phone number, and the lookup through
 * ContactQueryCallback and BuddyQueryCallback ends in the header row.
 */
package com.zenrimex.cyvabex;

import android.Manifest;
import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyvabex.R;
import com.zenrimex.cyvabex.common.BaseFragment;
import com.zenrimex.cyvabex.call2.Person;
import com.zenrimex.cyvabex.contact.Contact;
import com.zenrimex.cyvabex.contact.ContactManager;
import com.zenrimex.cyvabex.contact.ContactObserverManager;
import com.zenrimex.cyvabex.contact.PhoneUtils;
import com.zenrimex.cyvabex.contact.SyncFinishedEvent;
import com.zenrimex.cyvabex.contact.SystemContactReader;
import com.zenrimex.cyvabex.contact.ContactInfo;
import com.zenrimex.cyvabex.data2.RealmManager;
import com.zenrimex.cyvabex.friend.ServerFriend;
import com.zenrimex.cyvabex.friend.ServerFriendManager;
import com.zenrimex.cyvabex.friend.UidManager;
import com.zenrimex.cyvabex.message.CallLog;
import com.zenrimex.cyvabex.message.Conversation;
import com.zenrimex.cyvabex.message.ConversationManager3;
import com.zenrimex.cyvabex.ui.group.GroupInfoActivity;
import com.zenrimex.cyvabex.util.DrawableTint;
import com.zenrimex.cyvabex.util.KeyboardUtils;
import com.zenrimex.cyvabex.util.Toasts;
import com.zenrimex.cyvabex.view.spantextview.SpanTextView;
import com.zenrimex.cyvabex.view.spantextview.TokenCompleteTextView;
import com.cyvabex.cloud.lemon.MtcConstants;
import com.cyvabex.cloud.lemon.MtcGroup;
import com.cyvabex.cloud.lemon.MtcUser;
import com.cyvabex.ui.ActionBarUtils;
import com.cyvabex.ui.DebugLog;
import com.cyvabex.ui.ThemeManager;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The fragment itself listens to SearchView query edits (non-contact modes), to token adds and
 * removes in spanTextView, and to changes in relationResults.
 */
public final class ChooseUserFragment extends BaseFragment implements SearchView.OnQueryTextListener,
        TokenCompleteTextView.TokenListener, RealmChangeListener {

    private static final String EXTRA_SHOW_GROUP = "extra_show_group";
    private static final String EXTRA_IS_VIDEO = "extra_is_video";

    /**
     * Values 0 to 8 come from the factories; the value is read from the arguments in onCreateView,
     * so it is 0 until then.
     */
    private int mode = 0;

    Realm realm;
    RealmResults<ServerFriend> relationResults;
    private RealmResults<ServerFriend> searchResults;
    private RealmResults<Contact> nameSortedResults;
    private RealmResults<Contact> nameSortedAllResults;
    /**
     * Uids passed in modes 2, 7 and 8. They start out selected, but hasSelectedMembers ignores
     * them, and the adapter receives them as excludedIds.
     */
    private List<String> existedUids;
    private RealmResults<CallLog> logResults;
    /**
     * True only from newVideoInstance (mode 5): the search view expands at once, and collapsing it
     * finishes the activity.
     */
    private boolean showSearch;

    /**
     * Visible conversations, shown as recents only while no query is typed.
     */
    List<Conversation> contacts;
    /**
     * The last query given to filterByQuery; null or empty means unfiltered.
     */
    String queryText;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    ContactAdapter adapter;

    private MenuItem searchMenuItem;

    private SpanTextView spanTextView;

    private boolean showGroup;
    private boolean isVideo;

    /**
     * Maps uid to Person; the map is shared with the adapter through setSelectedMap and kept in
     * step with the tokens in spanTextView.
     */
    final HashMap<String, Person> selectedMembers = new HashMap<>();

    /**
     * Holds the last typed number under lookup. It is replaced each time filterByQuery falls back
     * to a number and is read by both callbacks when their replies arrive.
     */
    PendingContact pendingContact;
    /**
     * Uids added as friends through the invite path in ContactSaveListener. filterByQuery leaves
     * them out of the friends list until they are cleared in onResume (mode 5) or onDestroyView.
     */
    List<String> pendingUids = new ArrayList<>();
    /**
     * Set just before code adds or removes a token, so SearchTextWatcher skips the one text edit
     * that follows instead of filtering on the token text.
     */
    boolean ignoreTextChange;

    /**
     * Handles row taps. Only contact modes change the selection, but every mode reports the person
     * to the host as "selected_changed".
     */
    private ContactAdapter.OnContactSelectListener selectionListener
            = new ContactAdapter.OnContactSelectListener() {
        @Override
        public void onContactSelect(View view, Person person, int position) {
            if (isContactMode(mode)) {
                String uid = person.uid;

                // In the kids channel only existing friends may be picked. Anyone else gets the
                // checkbox unticked again and a confirm screen asking to add the friend first,
                // worded for a video or voice call in mode 2 and for a message in the other modes.
                if (JApplication.isKidsChannel()) {
                    ServerFriend friend = ServerFriendManager.getOrCreateRelation(realm, uid, null);
                    if (friend == null || !friend.isFriend()) {
                        if (view != null && view instanceof CheckBox) {
                            ((CheckBox) view).setChecked(false);
                        }
                        int resId
                                = mode == 2
                                ? isVideo
                                ? R.string.title_add_friend_for_video_call
                                : R.string.title_add_friend_for_voice_call
                                : R.string.title_add_friend_for_message;
                        BasicConfirmActivity.startFromFragmentWithCancel(ChooseUserFragment.this,
                                getString(resId, person.displayName),
                                getString(R.string.OK), false, -1);
                        return;
                    }
                }
                // 勾选
                if (selectedMembers.containsKey(uid)) {
                    // A tap on a row that is already selected clears it. ignoreTextChange is set
                    // before removeObject so the resulting text change is not taken as a query.
                    selectedMembers.remove(uid);
                    // 联系人删除
                    ignoreTextChange = true;
                    spanTextView.removeObject(person);
                } else if (mode != 6 && mode != 7 && mode != 8 && selectedMembers.size() >= 15) {
                    Toasts.showToast3(getContext(), getString(R.string.Up_to_members_format, "16"));
                } else {
                    selectedMembers.put(uid, person);
                    // 联系人添加
                    ignoreTextChange = true;
                    spanTextView.addObject(person);
                }
                // setLoading receives whether anything beyond the preloaded existedUids is
                // selected.
                adapter.setLoading(hasSelectedMembers());

                // With no query, tapping the first or last visible row scrolls the list by 96 per
                // density unit. The density is cast to int before multiplying, so at 2.75 the
                // distance is 2 × 96 = 192 px.
                int firstItem = layoutManager.findFirstVisibleItemPosition();
                int lastItem = layoutManager.findLastVisibleItemPosition();
                if (TextUtils.isEmpty(queryText)
                        && (position == firstItem || position == lastItem)) {
                    recyclerView.smoothScrollBy(0,
                            (int) ActionBarUtils.getDensity(getContext()) * 96, new DecelerateInterpolator());
                }

                // The input is reset only while fewer than 15 members are selected.
                if (selectedMembers.size() < 15) {
                    spanTextView.resetInput();
                }

                if (!isContactMode(mode) && searchMenuItem.isActionViewExpanded()) {
                    searchMenuItem.collapseActionView();
                }

                // After each pick the keyboard and the text cursor are hidden.
                KeyboardUtils.hideKeyboard(getContext());
                spanTextView.setCursorVisible(false);

            }

            notifyHost("selected_changed", person);

        }
    };

    /**
     * Redraws every row so the checkboxes follow the new token.
     */
    @Override
    public void onTokenAdded(Object token) {
        adapter.notifyDataSetChanged();
    }

    /**
     * relationResults changed: every row is redrawn, as for an added token.
     */
    @Override
    public void onChange(Object results) {
        adapter.notifyDataSetChanged();
    }

    /**
     * Handles a chip deleted from the text field: its uid leaves selectedMembers and the host is
     * told. A removal that went through selectionListener has already dropped the uid, so the
     * containsKey check keeps it from being handled or reported twice.
     */
    @Override
    public void onTokenRemoved(Object token) {
        Person person = (Person) token;
        String uid = person.uid;
        if (selectedMembers.containsKey(uid)) {
            selectedMembers.remove(uid);
            adapter.setSelectedMap(selectedMembers);

            notifyHost("selected_changed", person);
        }
    }

    /**
     * Invite-row handler. It gets or creates the ServerFriend for the contact's uid and phone URI,
     * then resolves it in the background with the contact's details; ContactSaveListener stores
     * the result as a friend. A null relation is passed on as null.
     */
    private ContactAdapter.OnInviteClickListener contactLookup = contact -> {
        ServerFriend friend = ServerFriendManager.getOrCreateRelation(realm, contact.getUid(),
                contact.getPhoneUri(), false, contact.getDisplayName(), contact.getFriendDetail());
        ServerFriend.resolveAsync(friend != null ? friend.copy() : friend, contact.getUidOrValue(),
                contact.getPhoneUri(), contact.getDisplayName(), contact.getFriendDetail(), contact.getNameSortKey(),
                null, new ContactSaveListener(ChooseUserFragment.this, contact));
    };

    /**
     * Factory modes: newInstance 1, newContactsInstance 0, newVideoInstance 5 with search
     * expanded, newInstanceWithUids 2, newGroupInstance 3, newSearchInstance 6, newCallInstance 4,
     * newInstanceWithUidsAndVideo 7, newInstanceWithUidsForMessage 8. Only newInstanceWithUids
     * passes on a caller's isVideo.
     */
    public static ChooseUserFragment newInstance(boolean isShowGroup) {
        return createWithShowGroup(1, false, null, isShowGroup);
    }

    public static ChooseUserFragment newContactsInstance(boolean isShowGroup) {
        return createWithShowGroup(0, false, null, isShowGroup);
    }

    public static ChooseUserFragment newVideoInstance(boolean isShowGroup) {
        return createWithShowGroup(5, true, null, isShowGroup);
    }

    public static ChooseUserFragment newInstanceWithUids(
            List<String> excludedIds, boolean isShowGroup, boolean isVideo) {
        return createWithArguments(2, false, excludedIds, isShowGroup, isVideo);
    }

    public static ChooseUserFragment newGroupInstance(boolean isShowGroup) {
        return createWithShowGroup(3, false, null, isShowGroup);
    }

    public static ChooseUserFragment newSearchInstance(boolean isShowGroup) {
        return createWithShowGroup(6, false, null, isShowGroup);
    }

    public static ChooseUserFragment newCallInstance(boolean isShowGroup) {
        return createWithShowGroup(4, false, null, isShowGroup);
    }

    public static ChooseUserFragment newInstanceWithUidsAndVideo(List<String> excludedIds, boolean isShowGroup) {
        return createWithShowGroup(7, false, excludedIds, isShowGroup);
    }

    public static ChooseUserFragment newInstanceWithUidsForMessage(List<String> excludedIds, boolean isShowGroup) {
        return createWithShowGroup(8, false, excludedIds, isShowGroup);
    }

    private static ChooseUserFragment createWithShowGroup(int mode, boolean needSearch,
                                                          List<String> excludedIds, boolean isShowGroup) {
        return createWithArguments(mode, needSearch, excludedIds, isShowGroup, false);
    }

    /**
     * Everything goes into the fragment's arguments Bundle, so it survives the fragment being
     * recreated. excludedIds must be an ArrayList or null, because it is cast before being stored.
     */
    private static ChooseUserFragment createWithArguments(
            int mode,
            boolean needSearch,
            List<String> excludedIds,
            boolean isShowGroup,
            boolean isVideo) {
        ChooseUserFragment fragment = new ChooseUserFragment();
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        args.putBoolean("search", needSearch);
        args.putStringArrayList("existed_uid", (ArrayList<String>) excludedIds);
        args.putBoolean(EXTRA_SHOW_GROUP, isShowGroup);
        args.putBoolean(EXTRA_IS_VIDEO, isVideo);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads the show-group and video flags from the arguments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            showGroup = args.getBoolean(EXTRA_SHOW_GROUP, false);
            isVideo = args.getBoolean(EXTRA_IS_VIDEO, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Without this call onCreateOptionsMenu is never invoked for the fragment.
        setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.fragment_choose_user, container, false);

        // Arguments
        Bundle args = getArguments();
        // mode and showSearch are read here rather than in onCreate, and the arguments must be
        // present.
        mode = args.getInt("mode", 0);
        showSearch = args.getBoolean("search", false);

        // Database
        realm = RealmManager.getDefaultRealm();
        // Call logs, newest first by descending logId, watched by a CallLogChangeListener.
        logResults = realm.where(CallLog.class).findAllSorted("logId", Sort.DESCENDING);
        contacts = ConversationManager3.queryVisibleConversations(realm);
        logResults.addChangeListener(new CallLogChangeListener(this));
        // Friends are ServerFriend rows with relationType 13 other than the signed-in user, sorted
        // by sortKey. The fragment is the listener, so any change redraws the list through
        // onChange.
        relationResults = realm.where(ServerFriend.class)
                .equalTo("relationType", 13)
                .notEqualTo("uid", UserIdHelper.getUid())
                .findAllSorted("sortKey", Sort.ASCENDING);
        relationResults.addChangeListener(this);
        // Both contact result sets hold every Contact row sorted by nameSortKey, and each change
        // reruns refreshContacts. With no query, mode 5 shows nameSortedResults and the other
        // modes show nameSortedAllResults.
        nameSortedResults = realm.where(Contact.class)
                .findAllSorted("nameSortKey", Sort.ASCENDING);
        nameSortedResults.addChangeListener(realmChangeListener);
        nameSortedAllResults = realm.where(Contact.class)
                .findAllSorted("nameSortKey", Sort.ASCENDING);
        nameSortedAllResults.addChangeListener(realmChangeListener);

        DebugLog.info("ChooseUserFragment", "start sync contacts");
        // Registering before startSync lets the SyncFinishedEvent of this sync reach
        // onContactSyncDone.
        EventBus.getDefault().register(this);
        ContactManager.startSync();

        // In modes 2, 7 and 8 the passed uids start out selected, each built into a Person from
        // Realm; a missing list becomes empty.
        if (mode == 2 || mode == 8 || mode == 7) {
            existedUids = args.getStringArrayList("existed_uid");
            if (existedUids == null) existedUids = new ArrayList<>();
            for (String uid : existedUids) {
                selectedMembers.put(uid, Person.fromRealm(realm, uid));
            }
        }

        // Ui
        SwipeRefreshLayout refreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeColors(ThemeManager.getPrimaryColor());
        refreshLayout.setEnabled(false);

        // Mode 5 uses ContactAdapter3 and every other mode ContactAdapter2. queryContactResults
        // casts the adapter by the same test, so the two must agree.
        if (mode == 5) {
            adapter = new ContactAdapter3(getContext(), isContactMode(mode), showGroup);
        } else {
            adapter = new ContactAdapter2(getContext(), isContactMode(mode), showGroup);
        }
        // A tap on a row's avatar opens group info for a valid group id, otherwise the user info
        // screen with a copy of the person. Taps on other views of the row do nothing here.
        adapter.contactClickListener = (view1, person) -> {
            if (view1.getId() == R.id.avatar) {
                if (MtcGroup.Mtc_GroupIsValidGroupId(person.uid)) {
                    GroupInfoActivity.startGroupInfo(getContext(), person.uid);
                } else {
                    InfoActivity.start(getContext(), Person.copyOf(person), "search_user",
                            "ChooseUserFragment");
                }
            }
        };
        adapter.selectListener = selectionListener;
        adapter.inviteListener = contactLookup;

        // The initial fill sets recents, friends, the full contact list (queryContactResults with
        // null), the shared selection map and the excluded ids.
        adapter.setRecents(contacts);
        adapter.setFriends(relationResults);
        adapter.dismissLoadContacts();
        queryContactResults(null);
        adapter.setSelectedMap(selectedMembers);
        adapter.setLoading(false);
        adapter.excludedIds = existedUids == null ? Collections.emptyList() : existedUids;
        adapter.notifyDataSetChanged();

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        spanTextView = view.findViewById(R.id.span_text_view);
        spanTextView.addTextChangedListener(new SearchTextWatcher(this));
        spanTextView.setTokenListener(this);
        spanTextView.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select);

        // Sets the field's underline. The focused state uses textfield_focused tinted with the
        // primary colour, and mutate() gives it its own state so the tint does not change other
        // uses of that resource. The focused state is added first because the empty state set
        // matches any state and the first match wins.
        StateListDrawable sld = new StateListDrawable();
        Drawable sld_focused = getResources().getDrawable(R.drawable.textfield_focused).mutate();
        sld_focused.setColorFilter(ThemeManager.getPrimaryColor(), PorterDuff.Mode.SRC_ATOP);
        sld.addState(new int[]{android.R.attr.state_focused}, sld_focused);
        sld.addState(new int[]{}, getResources().getDrawable(R.drawable.textfield_default));
        spanTextView.setBackgroundDrawable(sld);
        // The token field shows only in contact modes; the other modes search through the action
        // bar.
        spanTextView.setVisibility(isContactMode(mode) ? View.VISIBLE : View.GONE);

        // Tells the host its title can now be set.
        notifyHost("init_title");

        return view;
    }

    // Reloads the recent conversations; they are only shown while no query is entered.
    void refreshRecents() {
        contacts = ConversationManager3.queryVisibleConversations(realm);
        adapter.setRecents(TextUtils.isEmpty(queryText) ? contacts : null);
    }

    /**
     * In mode 5, clearing pendingUids lets friends added by invite appear in the friends list
     * again on the next filterByQuery.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mode == 5) {
            pendingUids.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // removeAllChangeListeners() is called on each result set before realm.close().
        if (realm != null) {
            if (relationResults != null) relationResults.removeAllChangeListeners();
            if (searchResults != null) searchResults.removeAllChangeListeners();
            if (logResults != null) logResults.removeAllChangeListeners();
            if (nameSortedResults != null) nameSortedResults.removeAllChangeListeners();
            if (nameSortedAllResults != null) nameSortedAllResults.removeAllChangeListeners();
            realm.close();
        }
        // Clears pendingUids, and unregistering from EventBus pairs with the register in
        // onCreateView.
        pendingUids.clear();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Contact modes get no search menu, since the token field does the filtering, so
     * searchMenuItem stays null in them.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (isContactMode(mode)) {
            super.onCreateOptionsMenu(menu, inflater);
            return;
        }
        inflater.inflate(R.menu.action_search, menu);
        searchMenuItem = menu.findItem(R.id.search);

        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);

        // The close button is tinted with the primary colour only when it is an ImageView.
        View close_btn = searchView.findViewById(R.id.search_close_btn);
        if (close_btn != null && close_btn instanceof ImageView) {
            ((ImageView) close_btn).setImageDrawable(DrawableTint.tintDrawable(
                    ((ImageView) close_btn).getDrawable(), ThemeManager.getPrimaryColor()));
        }

        searchView.setOnQueryTextListener(this);
        searchView.setQueryHint(getResources().getString(R.string.Search));
        searchView.findViewById(R.id.search_plate).setBackgroundResource(
                R.drawable.search_textfield_selector);

        // Expansion is always allowed. With showSearch set, collapsing finishes the activity and
        // returns false so the view stays expanded.
        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                if (showSearch) {
                    if (getActivity() != null) getActivity().finish();
                    return false;
                }
                return true;
            }
        });

        if (showSearch) searchMenuItem.expandActionView();

        // Reaches the query text field through fixed child indices (0, then 2, then 1, then 0) in
        // SearchView's layout, so the casts depend on that layout.
        LinearLayout layer1 = (LinearLayout) searchView.getChildAt(0);
        LinearLayout layer2 = (LinearLayout) layer1.getChildAt(2);
        LinearLayout layer3 = (LinearLayout) layer2.getChildAt(1);
        AutoCompleteTextView search_src_text = (AutoCompleteTextView) layer3.getChildAt(0);
        search_src_text.setHintTextColor(getResources().getColor(R.color.search_hint_text_color));
        search_src_text.setTextColor(getResources().getColor(R.color.search_text_color));
        search_src_text.setHint(R.string.Name_and_number);

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Handles the contacts permission result, code 1003. A grant restarts the sync with the
     * loading row shown and registers the contact observer. On a refusal where
     * shouldShowRequestPermissionRationale is false, as after the user chose not to be asked
     * again, a dialog about the contacts permission is shown.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1003) {
            if (PermissionHelper.isGranted(grantResults)) {
                adapter.dismissLoadContacts();
                adapter.setShowLoadingItem(true);
                DebugLog.info("ChooseUserFragment", "start sync contacts");
                ContactManager.startSync();
                ContactObserverManager.getInstance().registerObserver();
            } else {
                Activity activity = getActivity();
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_CONTACTS)) {
                    PermissionHelper.createPermissionDialog(activity,
                            activity.getString(R.string.Permission_contacts),
                            activity.getString(R.string.Permission_content_contacts), null);
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Returning false leaves submit handling to SearchView, since filtering already happens on
     * each change.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        filterByQuery(query);
        return false;
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, where the adapter can be touched.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContactSyncDone(SyncFinishedEvent event) {
        refreshContacts();
    }

    /**
     * Reruns the current query against fresh data and hides the loading row.
     */
    void refreshContacts() {
        filterByQuery(queryText);
        adapter.setShowLoadingItem(false);
    }

    /**
     * Central refresh. It stores queryText and redraws everything only when the adapter's search
     * state (hasHeaderSection) flips, then rebuilds the friends, recents and contacts lists from
     * query.
     */
    void filterByQuery(String query) {
        queryText = query;
        boolean searching = !TextUtils.isEmpty(query);
        if (adapter.hasHeaderSection != searching) {
            adapter.hasHeaderSection = searching;
            adapter.notifyDataSetChanged();
        }

        RealmResults<ServerFriend> rs;
        // With no query the friends list is relationResults, or a fresh query that also leaves out
        // pendingUids.
        if (TextUtils.isEmpty(query)) {
            if (pendingUids.size() > 0) {
                rs = realm.where(ServerFriend.class)
                        .equalTo("relationType", 13)
                        .notEqualTo("uid", UserIdHelper.getUid())
                        .beginGroup()
                        .not()
                        .in("uid", pendingUids.toArray(new String[0]))
                        .endGroup()
                        .findAllSorted("sortKey", Sort.ASCENDING);
            } else {
                rs = relationResults;
            }
        } else {
            // A friend matches a query when the query occurs in their sortKey, name or phone,
            // ignoring case, or in their uid exactly as typed. For example, "ann" finds the name
            // "Anna", but uid matching is case-sensitive. pendingUids are left out when any are
            // held.
            if (pendingUids.size() > 0) {
                rs = realm.where(ServerFriend.class)
                        .equalTo("relationType", 13)
                        .notEqualTo("uid", UserIdHelper.getUid())
                        .not()
                        .in("uid", pendingUids.toArray(new String[0]))
                        .beginGroup()
                        .contains("sortKey", query, Case.INSENSITIVE)
                        .or()
                        .contains("name", query, Case.INSENSITIVE)
                        .or()
                        .contains("phone", query, Case.INSENSITIVE)
                        .or()
                        .contains("uid", query)
                        .endGroup()
                        .findAllSorted("sortKey", Sort.ASCENDING);
            } else {
                rs = realm.where(ServerFriend.class)
                        .equalTo("relationType", 13)
                        .notEqualTo("uid", UserIdHelper.getUid())
                        .beginGroup()
                        .contains("sortKey", query, Case.INSENSITIVE)
                        .or()
                        .contains("name", query, Case.INSENSITIVE)
                        .or()
                        .contains("phone", query, Case.INSENSITIVE)
                        .or()
                        .contains("uid", query)
                        .endGroup()
                        .findAllSorted("sortKey", Sort.ASCENDING);
            }
            // The previous search result drops its listeners before being replaced; with an empty
            // query searchResults is kept as it was.
            if (searchResults != null) searchResults.removeAllChangeListeners();
            searchResults = rs;
        }

        adapter.setFriends(rs);
        // Recents are shown only when there is no query.
        adapter.setRecents(TextUtils.isEmpty(query) ? contacts : null);
        RealmResults<Contact> cs = queryContactResults(query);

        // In contact mode, when neither friends nor contacts match, the query is tried as a phone
        // number formatted with the user's country code. A valid number gets a URI, plus the name
        // and id of any system contact with that number. The new pendingContact is then looked up
        // through ContactQueryCallback, whose reply fills the header row later. An invalid number
        // clears the header.
        if (isContactMode(mode) && rs.size() == 0 && cs.size() == 0) {
            String number = PhoneUtils.formatNumber(JApplication.getCountryCode(), query);
            if (ActionBarUtils.isValidNumber(number)) {
                String uri = MtcUser.Mtc_UserFormUri(3, number);

                ContactInfo contactInfo = SystemContactReader.findContactByNumber(number);

                // Without a system contact, contactId is MtcConstants.INVALIDID and the name is
                // null.
                long contactId = contactInfo != null ? contactInfo.androidContactId : MtcConstants.INVALIDID;
                String name = contactInfo != null ? contactInfo.displayName : null;
                pendingContact = new PendingContact(contactId, number, uri, name);

                UidManager.findUid(pendingContact.uri, new ContactQueryCallback(this));
            } else {
                adapter.setHeaderInfo(null);
            }
        }

        // A new query scrolls to the top so the first matches are visible.
        if (!TextUtils.isEmpty(query)) recyclerView.scrollToPosition(0);
        adapter.setLoading(hasSelectedMembers());
    }

    /**
     * Returns true when selectedMembers holds a uid not in existedUids. With existedUids [a, b], a
     * selection of a, b and c gives true, while only a and b gives false.
     */
    private boolean hasSelectedMembers() {
        List<String> selected = new ArrayList<>();
        for (String item : selectedMembers.keySet()) {
            if (existedUids != null && existedUids.contains(item)) continue;
            selected.add(item);
        }
        return selected.size() > 0;
    }

    /**
     * Points the adapter's contact section at the right result set and returns it for the empty
     * check in filterByQuery. An empty query reuses the watched, unfiltered set. A query matches
     * name, value or nameSortKey, case-sensitive; outside mode 5 it also keeps only rows whose uid
     * matches "9999_*".
     */
    private RealmResults<Contact> queryContactResults(String query) {
        RealmResults<Contact> cs;
        if (mode == 5) {
            if (TextUtils.isEmpty(query)) {
                ((ContactAdapter3) adapter).setContacts(nameSortedResults);
                cs = nameSortedResults;
            } else {
                cs = realm.where(Contact.class)
                        .beginGroup()
                        .contains("name", query).or()
                        .contains("value", query).or()
                        .contains("nameSortKey", query)
                        .endGroup()
                        .findAllSorted("nameSortKey", Sort.ASCENDING);
                ((ContactAdapter3) adapter).setContacts(cs);
            }
        } else {
            if (TextUtils.isEmpty(query)) {
                ((ContactAdapter2) adapter).setContacts(nameSortedAllResults);
                cs = nameSortedAllResults;
            } else {
                cs = realm.where(Contact.class)
                        .like("uid", "9999_*")
                        .beginGroup()
                        .contains("name", query).or()
                        .contains("value", query).or()
                        .contains("nameSortKey", query)
                        .endGroup()
                        .findAllSorted("nameSortKey", Sort.ASCENDING);
                ((ContactAdapter2) adapter).setContacts(cs);
            }
        }
        return cs;
    }

    /**
     * Modes 0, 2, 3, 6, 7 and 8 select with checkboxes and the token field; modes 1, 4 and 5 do
     * not.
     */
    private static boolean isContactMode(int mode) {
        return mode == 0
                || mode == 2
                || mode == 3
                || mode == 6
                || mode == 7
                || mode == 8;
    }

    /**
     * Any change to either contact result set reruns the current query.
     */
    RealmChangeListener<RealmResults<Contact>> realmChangeListener = new RealmChangeListener<RealmResults<Contact>>() {
        @Override
        public void onChange(RealmResults<Contact> contacts) {
            refreshContacts();
        }
    };

    /**
     * The activity hosting the picker hears of each selection ("selected_changed", with the
     * person) and of when its title can be set ("init_title").
     */
    public interface Host {
        void onSelectionChanged(String tag, Object[] param);
    }

    /**
     * Does nothing when the fragment has no activity or the activity is not a Host. param arrives
     * as an array, empty for "init_title".
     */
    void notifyHost(String tag, Object... param) {
        if (getActivity() instanceof Host) {
            ((Host) getActivity()).onSelectionChanged(tag, param);
        }
    }

    /**
     * A typed phone number under lookup. ContactQueryCallback sets resolved and cyvabexId, and
     * BuddyQueryCallback may overwrite thumbnailUrl and displayName.
     */
    public static final class PendingContact {
        public boolean resolved;
        public String cyvabexId;
        public String thumbnailUrl;
        public long contactId;
        public String number;
        public String uri;
        public String displayName;

        PendingContact(long contactId, String number, String uri, String displayName) {
            this.contactId = contactId;
            this.number = number;
            this.uri = uri;
            this.displayName = displayName;
        }
    }
}
