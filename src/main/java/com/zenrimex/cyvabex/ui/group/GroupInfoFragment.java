/*
 * Shows one group's name, its first members and four action rows, and redraws them whenever the
 * group's Realm object changes. Most actions open other screens directly; Settings goes through
 * GroupInfoSettingsActivity, whose choice comes back to onActivityResult under request code 1.
 * That choice may open the name editor, whose result comes back under code 2 or 3. Those results
 * send MtcGroup requests, and each outcome arrives later through a notify object registered with
 * MtcNotify. onViewCreated sets group, groupId and viewCreated, and every click and result handler
 * relies on them. Leaving the group, or the group becoming invalid, ends in finishWithResult,
 * which reports the dropped group id to the host activity.
 */
package com.zenrimex.cyvabex.ui.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenrimex.conf.jccomponent.multicall.MultiCallManager;
import com.zenrimex.cyvabex.ChooseUserActivity;
import com.zenrimex.cyvabex.InfoActivity;
import com.zenrimex.cyvabex.MainActivity;
import com.zenrimex.cyvabex.UserIdHelper;
import com.zenrimex.cyvabex.UserNameEditActivity;
import com.zenrimex.cyvabex.analytics.EventTracker;
import com.zenrimex.cyvabex.base.BaseFragment;
import com.zenrimex.cyvabex.base.ClickViewHolder;
import com.zenrimex.cyvabex.bean.InfoHelpers;
import com.zenrimex.cyvabex.bean.MtcFailedInfo;
import com.zenrimex.cyvabex.call2.Person;
import com.zenrimex.cyvabex.cloud.GroupManager;
import com.zenrimex.cyvabex.cloud.GroupRemoveNotify;
import com.zenrimex.cyvabex.cloud.GroupSetPropertiesNotify;
import com.zenrimex.cyvabex.cloud.GroupSetRelationsNotify;
import com.zenrimex.cyvabex.cloud.GroupUpdateRelationNotify;
import com.zenrimex.cyvabex.cloud.MtcUserManager;
import com.zenrimex.cyvabex.db.GroupEntity;
import com.zenrimex.cyvabex.db.GroupRepository;
import com.zenrimex.cyvabex.db.ServerMember;
import com.zenrimex.cyvabex.friend.ServerFriend;
import com.zenrimex.cyvabex.friend.ServerFriendStorage;
import com.zenrimex.cyvabex.group.meeting.GroupCallNotifications;
import com.zenrimex.cyvabex.group.meeting.MeetingManager;
import com.zenrimex.cyvabex.im.MessageActivity;
import com.zenrimex.cyvabex.notify.UnreadMessageNotifier;
import com.zenrimex.cyvabex.util.NullChecks;
import com.zenrimex.cyvabex.util.Toasts;
import com.zenrimex.cyvabex.view.VectorCompatTextView;
import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcConstants;
import com.cyvabex.cloud.lemon.MtcGroup;
import com.cyvabex.ui.CallDelegate;
import com.cyvabex.ui.LoginManager;
import com.cyvabex.ui.MtcNotify;
import com.cyvabex.ui.ThemeManager;

import io.realm.RealmChangeListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupInfoFragment extends BaseFragment implements BaseQuickAdapter.OnItemClickListener, ClickViewHolder.ItemClickListener, RealmChangeListener {

    /**
     * GroupInfoFragment_ViewBinding assigns these package-private fields directly and sets them
     * back to null on unbind.
     */
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.recyclerView_members)
    RecyclerView recyclerViewMembers;
    @BindView(R.id.divider_more)
    View dividerMore;
    @BindView(R.id.tv_more)
    TextView tvMore;
    @BindView(R.id.recyclerView_func)
    RecyclerView recyclerViewFunc;

    /**
     * Read in the leave callback and in finishWithResult, which also runs once the group is no
     * longer valid, so at that point the id cannot be taken from group.
     */
    private String groupId;
    /**
     * When true, the Message action only closes this screen instead of opening another message
     * screen.
     */
    private boolean fromMessageActivity;

    /**
     * Managed Realm object; this fragment is registered as its change listener from onViewCreated
     * until onDestroyView.
     */
    GroupEntity group;
    /**
     * Lets onChange redraw only between onViewCreated and onDestroyView, while the bound views
     * exist.
     */
    private boolean viewCreated;

    /**
     * onViewCreated reads both argument keys set here, so the fragment has to be created through
     * this method.
     */
    public static GroupInfoFragment newInstance(String groupId, boolean fromMessageActivity) {
        GroupInfoFragment fragment = new GroupInfoFragment();
        Bundle args = new Bundle();
        args.putString("extra_group_id", groupId);
        args.putBoolean("from_message_activity", fromMessageActivity);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_group_info;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The id must name a stored group, because the next lines use the result without a null
        // check.
        group = GroupRepository.findGroup(realm, getArguments().getString("extra_group_id"));
        // Every later change to this group then calls onChange.
        group.addChangeListener(this);
        fromMessageActivity = getArguments().getBoolean("from_message_activity", false);
        groupId = group.getId();
        // On tablets the root view is treated as a LinearLayout and its content is centered.
        if (getResources().getBoolean(R.bool.isPad)) {
            ((LinearLayout) view).setGravity(Gravity.CENTER);
        }

        // With change animations off, a member row that is rebound after a change is redrawn in
        // place instead of cross-fading.
        DefaultItemAnimator animator = new DefaultItemAnimator();
        animator.setSupportsChangeAnimations(false);

        recyclerViewMembers.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerViewMembers.setItemAnimator(animator);
        recyclerViewMembers.setHasFixedSize(true);
        // This fragment is the adapter's item listener, so member taps arrive in onItemClick2 and
        // child-view taps arrive in onItemChildClick.
        GroupMemberListAdapter adapter = new GroupMemberListAdapter(
                group.getMembers(), R.layout.row_item_group_member_list_small, 1, 3, this);
        recyclerViewMembers.setAdapter(adapter);

        // onItemClick switches on the first argument of each FunctionItem. The array order sets
        // the display order, so Group call (type 4) is shown second.
        List<FunctionItem> list = com.d.a.a.a.a(new FunctionItem[]{
                new FunctionItem(1, R.drawable.ic_info_message, R.string.Message),
                new FunctionItem(4, R.drawable.ic_info_group_call, R.string.Group_call),
                new FunctionItem(2, R.drawable.ic_info_add_member, R.string.title_group_add_members),
                new FunctionItem(3, R.drawable.ic_info_settings, R.string.Settings)
        });
        FunctionAdapter adapter1 = new FunctionAdapter(list);
        adapter1.setOnItemClickListener(this);
        recyclerViewFunc.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerViewFunc.setItemAnimator(new DefaultItemAnimator());
        recyclerViewFunc.setHasFixedSize(true);
        recyclerViewFunc.setAdapter(adapter1);

        // The first redraw runs before viewCreated is set; if the group is already invalid, this
        // call closes the screen.
        refreshViews();
        GroupRepository.touchGroup(group.getId());
        // From here on, onChange may redraw.
        viewCreated = true;
    }

    @Override
    public void onDestroyView() {
        // The group may have been deleted while it was shown, so the listener is removed only from
        // an object that is still valid.
        if (group.isValid()) {
            group.removeChangeListener(this);
        }
        // Cleared so that a later change notification does not reach views that are being torn
        // down.
        viewCreated = false;
        super.onDestroyView();
    }

    /**
     * Request codes: 1 returns the chosen settings item, 2 a new group name, 3 a new alias, and 6
     * the members picked for a group call. Any result other than RESULT_OK is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1:
                // Each check compares the returned string-resource id with a different resource,
                // so at most one branch runs for a given result.
                if (GroupInfoSettingsActivity.isEditNameResult(data)) {
                    // Opens the editor filled with the current group name; its result returns
                    // under request code 2.
                    UserNameEditActivity.startFromFragmentWithHint(this, group.getName(),
                            getString(R.string.group_new_hint), true, 2);
                } else if (GroupInfoSettingsActivity.isEditAliasResult(data)) {
                    // The alias editor starts from the user's own member name. When the user has
                    // no self relation, nothing opens.
                    ServerMember relation = group.findSelfRelation();
                    if (relation != null) {
                        UserNameEditActivity.startFromFragmentWithHint(this, relation.getName(),
                                getString(R.string.edit_group_alias_hint), true, 3);
                    }
                } else if (GroupInfoSettingsActivity.isDeleteMembersResult(data)) {
                    GroupMemberListActivity.startWithMode(getContext(), group.getId(), 2);
                } else if (GroupInfoSettingsActivity.isLeaveGroupResult(data)) {
                    GroupEntity leavingGroup = group;
                    GroupManager.GroupRemoveCallback leaveCallback = new GroupManager.GroupRemoveCallback() {
                        @Override
                        public final void onSuccess() {
                            // On success, call and unread notifications for this group are cleared
                            // using the stored groupId, and then the screen closes with the
                            // dropped id as its result.
                            GroupCallNotifications.cancelNotification(groupId);
                            UnreadMessageNotifier.cancelUnreadMessage(groupId);
                            finishWithResult();
                        }

                        @Override
                        public final void onFailure() {
                            Toasts.showToast2(getContext(), R.string.leave_group_failed);
                        }

                        @Override
                        public final void onStart2() {
                        }

                        @Override
                        public final void onFinish() {
                        }
                    };
                    // onStart2 always fires first. Every local failure path then fires onFailure
                    // followed by onFinish. Once the request is issued, leaveCallback is handed to
                    // the registered Mtc callback for the asynchronous outcome.
                    leaveCallback.onStart2();
                    // When not logged in, no request is sent and the failure toast is shown at
                    // once.
                    if (!LoginManager.isLoggedIn()) {
                        leaveCallback.onFailure();
                        leaveCallback.onFinish();
                        break;
                    }
                    String leaveGroupId = leavingGroup.getId();
                    // The last member removes the whole group
                    if (leavingGroup.getMembers().size() <= 1) {
                        // Mtc_GroupRemove receives the handle that MtcNotify.addCallback returns
                        // for the notify object. Any return value other than ZOK means the request
                        // was not issued, so failure is reported here; otherwise GroupRemoveNotify
                        // reports the outcome later.
                        if (MtcGroup.Mtc_GroupRemove(MtcNotify.addCallback(new GroupRemoveNotify(leaveGroupId, leaveCallback)),
                                leaveGroupId) != MtcConstants.ZOK) {
                            leaveCallback.onFailure();
                            leaveCallback.onFinish();
                        }
                        break;
                    }
                    // The member returned by findRelation is compared with the current uid.
                    // GroupInfoSettingsActivity uses the same test to decide whether to offer
                    // member deletion.
                    ServerMember owner = leavingGroup.findRelation();
                    JSONArray updateList = null;
                    // Leaving means removing the user's own uid, turned into a one-entry user URI
                    // array.
                    JSONArray removeList = GroupManager.toUserUriArray(UserIdHelper.getUid());
                    // When the current user is the owner, the member with relation type 259 is updated to 257
                    if (owner != null && TextUtils.equals(owner.getUid(), UserIdHelper.getUid())) {
                        // findFirst takes the first member with relation type 259 in the list's
                        // order, so only that one member is promoted.
                        ServerMember successor = leavingGroup.getMembers().where()
                                .equalTo("relationType", Integer.valueOf(259)).findFirst();
                        // The change travels in a new ServerMember built from the successor's uid
                        // and name, so the stored successor row is left as it is.
                        ServerMember updated = new ServerMember();
                        updated.setUid(successor.getUid());
                        updated.setName(successor.getName());
                        updated.setRelationType(successor.getRelationType());
                        updated.setRelationType(257);
                        updateList = GroupManager.toRelationArray(updated);
                    }
                    // For an owner the payload reads {"ListToUpdate":[successor as
                    // 257],"ListToRemove":[self]}; for any other member only ListToRemove is
                    // present.
                    JSONObject object = new JSONObject();
                    try {
                        if (updateList != null) {
                            object.put("ListToUpdate", updateList);
                        }
                        object.put("ListToRemove", removeList);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        e.getMessage();
                        leaveCallback.onFailure();
                        leaveCallback.onFinish();
                        break;
                    }
                    // Follows the same pattern as the remove call: a non-ZOK return fails locally,
                    // otherwise GroupSetRelationsNotify delivers the result.
                    if (MtcGroup.Mtc_GroupSetRelations(MtcNotify.addCallback(new GroupSetRelationsNotify(leaveGroupId, leaveCallback)),
                            leaveGroupId, object.toString()) != MtcConstants.ZOK) {
                        leaveCallback.onFailure();
                        leaveCallback.onFinish();
                    }
                }
                break;
            case 2: {
                // The edited name comes back from UserNameEditActivity. Only a failure shows
                // anything, a toast; success relies on the Realm change listener to redraw the
                // name.
                String newName = UserNameEditActivity.getNameExtra(data);
                String editGroupId = group.getId();
                GroupManager.GroupSetPropertiesCallback nameCallback = new GroupManager.GroupSetPropertiesCallback() {
                    @Override
                    public final void onSuccess() {
                    }

                    @Override
                    public final void onFailure() {
                        Toasts.showToast2(getContext(), R.string.edit_group_name_failed);
                    }

                    @Override
                    public final void onStart2() {
                    }

                    @Override
                    public final void onFinish() {
                    }
                };
                nameCallback.onStart2();
                if (!LoginManager.isLoggedIn()) {
                    nameCallback.onFailure();
                    nameCallback.onFinish();
                    break;
                }
                // The payload is {"Name": newName}; only the name property is sent.
                JSONObject object = new JSONObject();
                try {
                    object.put("Name", newName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The request goes through MtcNotify as well; GroupSetPropertiesNotify later calls
                // nameCallback.
                if (MtcGroup.Mtc_GroupSetProperties(MtcNotify.addCallback(new GroupSetPropertiesNotify(editGroupId, nameCallback)),
                        editGroupId, object.toString()) != MtcConstants.ZOK) {
                    nameCallback.onFailure();
                    nameCallback.onFinish();
                }
                break;
            }
            case 3: {
                String newName = UserNameEditActivity.getNameExtra(data);
                String aliasGroupId = group.getId();
                GroupManager.GroupUpdateRelationCallback aliasCallback = new GroupManager.GroupUpdateRelationCallback() {
                    @Override
                    public final void onSuccess() {
                    }

                    @Override
                    public final void onFailure() {
                        Toasts.showToast2(getContext(), R.string.edit_group_alias_failed);
                    }

                    @Override
                    public final void onStart2() {
                    }

                    @Override
                    public final void onFinish() {
                    }
                };
                aliasCallback.onStart2();
                if (!LoginManager.isLoggedIn()) {
                    aliasCallback.onFailure();
                    aliasCallback.onFinish();
                    break;
                }
                // The group is read again from the default realm by id rather than through
                // this.group. If it is gone, the request fails locally.
                GroupEntity aliasGroup = GroupRepository.findGroupDefault(aliasGroupId);
                if (aliasGroup == null) {
                    aliasCallback.onFailure();
                    aliasCallback.onFinish();
                    break;
                }
                // The self relation supplies the relation type and uid that the update call needs,
                // and newName becomes the alias.
                ServerMember self = aliasGroup.findSelfRelation();
                if (self == null) {
                    aliasCallback.onFailure();
                    aliasCallback.onFinish();
                    break;
                }
                if (MtcGroup.Mtc_GroupUpdateRelation(MtcNotify.addCallback(new GroupUpdateRelationNotify(aliasGroupId, aliasCallback)),
                        aliasGroupId, self.getRelationType(), self.getUid(), newName, "") != MtcConstants.ZOK) {
                    aliasCallback.onFailure();
                    aliasCallback.onFinish();
                }
                break;
            }
            case 6:
                // The member list picked on the other screen is passed unchanged to
                // startGroupCall. Then the host activity finishes directly, without going through
                // this class's finishActivity check.
                ArrayList selected = data.getParcelableArrayListExtra("extra_group_members");
                CallDelegate.startGroupCall(Person.create("", group.getId(), group.getName()), false, true, selected);
                getActivity().finish();
                break;
            default:
                break;
        }
    }

    @OnClick(R.id.tv_more)
    void showAllMembers() {
        // Runs when tv_more is clicked, through the debouncing listener set up in the view
        // binding.
        GroupMemberListActivity.start(getContext(), group.getId());
    }

    /**
     * Closes the screen once the group is null or deleted. Otherwise the "more" row appears only
     * above three members: with 5 members it shows "2". The member list height is set to the
     * adapter's item count times one row height, so three rows give three row heights.
     */
    private void refreshViews() {
        if (group == null || !group.isValid()) {
            finishWithResult();
            return;
        }
        tvName.setText(group.getName());
        ViewCompat.setBackground(tvMore, ThemeManager.accentRippleDrawable());
        if (group.getMembers().size() <= 3) {
            dividerMore.setVisibility(View.GONE);
            tvMore.setVisibility(View.GONE);
        } else {
            dividerMore.setVisibility(View.VISIBLE);
            tvMore.setVisibility(View.VISIBLE);
            tvMore.setText(getString(R.string.group_view_more, String.valueOf(group.getMembers().size() - 3)));
        }
        ViewGroup.LayoutParams layoutParams = recyclerViewMembers.getLayoutParams();
        layoutParams.height = recyclerViewMembers.getAdapter().getItemCount()
                * getResources().getDimensionPixelSize(R.dimen.row_item_group_member_list_small_height);
        recyclerViewMembers.setLayoutParams(layoutParams);
    }

    @Override
    public final void onItemClick2(int position) {
        GroupMemberListAdapter adapter = (GroupMemberListAdapter) recyclerViewMembers.getAdapter();
        ServerMember member = NullChecks.requireNonNull(adapter.getItem(position));
        InfoActivity.startFromContact(getContext(), member, "GroupInfoFragment");
    }

    @Override
    public final void onItemChildClick(View v, int position) {
        if (v.getId() == R.id.tv_add_friend) {
            GroupMemberListAdapter adapter = (GroupMemberListAdapter) recyclerViewMembers.getAdapter();
            ServerMember member = NullChecks.requireNonNull(adapter.getItem(position));
            ServerFriend serverFriend = member.getServerFriend();
            // resolveAsync gets the result of copy() on the member's friend record, or null when
            // the member has none.
            serverFriend = serverFriend == null ? null : serverFriend.copy();
            ServerFriend.resolveAsync(serverFriend, member.getUid(), null,
                    member.getDisplayName(), member.getAvatarUri(), member.getFriendAvatar(),
                    null, new ServerFriend.ResolveCallback() {
                        @Override
                        public final void onResolved(final ServerFriend resolved, boolean create) {
                            // The resolved friend takes the member's display name, a sort key
                            // derived from that name and relation type 13, and is then added
                            // through MtcUserManager using this fragment's realm.
                            resolved.setName(member.getDisplayName());
                            resolved.setSortKey(ServerFriendStorage.toSortKey(member.getDisplayName()));
                            resolved.setRelationType(13);
                            MtcUserManager.addFriend(realm, resolved, new MtcUserManager.FriendAddCallback() {
                                @Override
                                public final void onFailure(String response) {
                                    MtcFailedInfo mtcFailedInfo = InfoHelpers.fromJson(response, MtcFailedInfo.class);
                                    // When the failure response parses with reason key 2007, the
                                    // friend is updated instead of being added. Any other failure
                                    // is ignored.
                                    if (mtcFailedInfo != null && mtcFailedInfo.getMtcBuddyReasonKey() == 2007) {
                                        MtcUserManager.updateFriend(resolved, null);
                                    }
                                }

                                @Override
                                public final void onStart2() {
                                }

                                @Override
                                public final void onFinish() {
                                }
                            });
                        }
                    });
            // The event is logged as soon as resolveAsync has been called, before the add has any
            // result, and always with true.
            EventTracker.logAddFriend(getContext(), "groupInfo", true);
        }
    }

    /**
     * Each row shows the item's title with its icon at the start and a themed ripple background;
     * taps on a row go to onItemClick in the fragment.
     */
    private final class FunctionAdapter extends BaseQuickAdapter<FunctionItem, BaseViewHolder> {

        FunctionAdapter(List<FunctionItem> data) {
            super(R.layout.row_item_info_function, data);
        }

        @Override
        protected final void convert(BaseViewHolder helper, FunctionItem item) {
            helper.setText(R.id.tv_item, item.titleRes);
            VectorCompatTextView textView = helper.getView(R.id.tv_item);
            textView.setVectorDrawableStart(item.iconRes);
            helper.getView(R.id.tv_item).setBackgroundDrawable(ThemeManager.accentRippleDrawable());
        }
    }

    /**
     * type selects the branch in onItemClick; iconRes and titleRes are drawable and string
     * resource ids.
     */
    private final class FunctionItem {
        int type;
        int iconRes;
        int titleRes;

        FunctionItem(int type, int iconRes, int titleRes) {
            this.type = type;
            this.iconRes = iconRes;
            this.titleRes = titleRes;
        }
    }

    /**
     * The result intent carries the group id under "extra_drop_out_group_id". Nothing happens when
     * the fragment has no activity or the activity is already finishing.
     */
    private void finishWithResult() {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            Intent intent = new Intent();
            intent.putExtra("extra_drop_out_group_id", groupId);
            setActivityResult(intent);
            finishActivity();
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        Object o = adapter.getItem(position);
        if (o == null) {
            return;
        }
        FunctionItem item = (FunctionItem) o;
        switch (item.type) {
            case 1:
                if (!fromMessageActivity) {
                    Person person = Person.createWithAvatar(null, group.getId(),
                            group.getName(), null);
                    MessageActivity.launch(getActivity(), person, "GroupInfoFragment");
                }
                finishActivity();
                break;
            case 2:
                List<String> excluded = new ArrayList<>();
                for (ServerMember member : group.getMembers()) {
                    excluded.add(member.getUid());
                }
                ChooseUserActivity.startAddGroupMembers(getContext(), group.getId(), excluded);
                finishActivity();
                break;
            case 3:
                GroupInfoSettingsActivity.start(this, group.getId());
                break;
            case 4:
                GroupInfoPermissions.requestRecordAudio(this);
                break;
            default:
                break;
        }
    }

    /**
     * Four cases. Already in this group's call: close and resume that call. In another call: show
     * a notice only. Not in a call while members are connected: offer to join through
     * GroupInfoExitListener. Otherwise: open member selection from this fragment.
     */
    public final void joinMeeting() {
        if (MeetingManager.isInCall()) {
            if (TextUtils.equals(group.getId(), MeetingManager.getGroupId())) {
                getActivity().finish();
                MultiCallManager.getInstance().resumeCall();
            } else {
                AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
                b.setMessage(R.string.Already_in_meeting_description);
                b.setPositiveButton(R.string.OK, null);
                b.setCancelable(true);
                b.create().show();
            }
        } else if (MeetingManager.getConnectedMembers().size() > 0) {
            AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
            b.setMessage(R.string.Group_already_in_meeting_description);
            b.setPositiveButton(R.string.Join, GroupInfoExitListener.create(this));
            b.setNegativeButton(R.string.Cancel, null);
            b.setCancelable(true);
            b.create().show();
        } else {
            GroupMemberListActivity.startFromFragment(this, group.getId());
        }
    }

    /**
     * Starts a call for the whole group without a member list, unlike case 6 of onActivityResult,
     * which passes the picked members.
     */
    void startGroupCall() {
        CallDelegate.startGroupCall(Person.create("", group.getId(), group.getName()), false, false, null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        GroupInfoPermissions.onRecordAudioPermissionResult(this, requestCode, grantResults);
    }

    @Override
    public final void finishActivity() {
        // finishActivity is reached from several actions, so this check governs all of them.
        FragmentActivity activity = getActivity();
        // Not finished while embedded in MainActivity
        if (activity == null || !(activity instanceof MainActivity)) {
            super.finishActivity();
        }
    }

    @Override
    public final void onChange(Object element) {
        if (viewCreated) {
            refreshViews();
        }
    }
}
