/*
 * Reads a group id and a mode from the launch intent, loads the group from Realm, and closes at
 * once if the group is missing or no longer valid. The adapter shows the members and keeps a
 * checked set, which checkbox taps toggle. The done button then either returns the checked members
 * as the result or asks the group service to drop them from the group. In call mode, while a
 * meeting is running, members already in it are marked excluded and left out of the result.
 */
package com.zenrimex.cyvabex.ui.group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.zenrimex.cyvabex.InfoActivity;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.base.ClickViewHolder;
import com.zenrimex.cyvabex.cloud.GroupManager;
import com.zenrimex.cyvabex.cloud.GroupRelationsCallback;
import com.zenrimex.cyvabex.db.GroupEntity;
import com.zenrimex.cyvabex.db.GroupRepository;
import com.zenrimex.cyvabex.db.ServerMember;
import com.zenrimex.cyvabex.group.meeting.MeetingManager;
import com.zenrimex.cyvabex.util.NullChecks;
import com.zenrimex.cyvabex.util.Toasts;
import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcConstants;
import com.cyvabex.cloud.lemon.MtcGroup;
import com.cyvabex.ui.LoginManager;
import com.cyvabex.ui.MtcNotify;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members of a group. Mode 1 lists them (a row opens the member's info), mode 2 picks members
 * to remove from the group, and mode 3 picks the members of a group call, which go back to the
 * caller under "extra_group_members".
 */
public class GroupMemberListActivity extends BaseActivity implements ClickViewHolder.ItemClickListener {

    /**
     * Extra keys read back in onCreate and getToolbarTitle; a missing mode defaults to list mode
     * in both places.
     */
    private static final String EXTRA_GROUP_ID = "extra_group_id";
    private static final String EXTRA_MODE = "extra_mode";
    private static final int MODE_LIST = 1;
    private static final int MODE_DELETE = 2;
    private static final int MODE_CALL = 3;

    /**
     * Set in onCreate from the intent; later used as the target group of the removal request.
     */
    private String groupId;
    private int mode;
    /**
     * The Realm group object; its member list is handed to the adapter as is.
     */
    private GroupEntity group;
    private GroupMemberListAdapter adapter;

    public static void start(Context context, String groupId) {
        startWithMode(context, groupId, MODE_LIST);
    }

    public static void startWithMode(Context context, String groupId, int mode) {
        context.startActivity(intent(context, groupId, mode));
    }

    /** Picks the members of a new group call; the fragment gets them back as request 6. */
    public static void startFromFragment(Fragment fragment, String groupId) {
        // Starting through the fragment rather than its activity delivers the result to the
        // fragment's onActivityResult.
        fragment.startActivityForResult(intent(fragment.getContext(), groupId, MODE_CALL), 6);
    }

    /** Picks more members for the running group call; the call screen gets them as request 9000. */
    public static void startCalling(Activity activity, String groupId) {
        activity.startActivityForResult(intent(activity, groupId, MODE_CALL), 9000);
    }

    /**
     * Shared by all three entry points, so each intent carries the same two extras.
     */
    private static Intent intent(Context context, String groupId, int mode) {
        Intent intent = new Intent(context, GroupMemberListActivity.class);
        intent.putExtra(EXTRA_GROUP_ID, groupId);
        intent.putExtra(EXTRA_MODE, mode);
        return intent;
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.activity_group_member_list;
    }

    @Override
    protected final String getToolbarTitle() {
        // Reads the mode from the intent with the same default as onCreate, instead of from the
        // mode field; list mode and any unknown mode get the plain group title.
        int mode = getIntent().getIntExtra(EXTRA_MODE, MODE_LIST);
        return getString(mode == MODE_DELETE ? R.string.title_group_delete_members
                : mode == MODE_CALL ? R.string.Group_call : R.string.title_group);
    }

    @Override
    protected final String getPageName() {
        return "GroupMemberListActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupId = getIntent().getStringExtra(EXTRA_GROUP_ID);
        mode = getIntent().getIntExtra(EXTRA_MODE, MODE_LIST);
        group = GroupRepository.findGroup(realm, groupId);
        // Finishing and returning here skips all view setup, so no adapter exists for a group that
        // was not found or is no longer valid.
        if (group == null || !group.isValid()) {
            finish();
            return;
        }
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView_members);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new GroupMemberListAdapter(group.getMembers(), R.layout.row_item_group_member_list,
                mode, Integer.MAX_VALUE, this);
        recyclerView.setAdapter(adapter);
        if (mode == MODE_CALL && MeetingManager.isInCall()) {
            // Members already in the call show checked and cannot be picked again.
            List<String> inCall = new ArrayList<>();
            // The call's uids are collected first, so call members and group members are matched
            // by id rather than as objects. For example, group members A, B and C with A and D in
            // the call exclude only A.
            for (ServerMember member : MeetingManager.getAllMembers()) {
                inCall.add(member.getUid());
            }
            List<ServerMember> excluded = new ArrayList<>();
            for (ServerMember member : group.getMembers()) {
                if (inCall.contains(member.getUid())) {
                    excluded.add(member);
                }
            }
            adapter.setExcludedMembers(excluded);
        }
        Button btnDone = (Button) findViewById(R.id.btn_done);
        // In list mode there is nothing to confirm, so the done button is hidden.
        if (mode == MODE_LIST) {
            btnDone.setVisibility(View.GONE);
        } else {
            btnDone.setText(mode == MODE_DELETE ? R.string.Delete : R.string.Call);
            btnDone.setOnClickListener(v -> {
                // The mode is set once in onCreate, so every tap takes the same branch.
                if (mode == MODE_DELETE) {
                    removeCheckedMembers();
                } else {
                    returnCheckedMembers();
                }
            });
        }
    }

    @Override
    public final void onItemClick2(int position) {
        // In delete and call modes a row tap does nothing; members are chosen only through the
        // checkbox.
        if (mode == MODE_LIST) {
            ServerMember member = NullChecks.requireNonNull(adapter.getItem(position));
            InfoActivity.startFromContact(this, member, "GroupMemberListActivity");
        }
    }

    @Override
    public final void onItemChildClick(View view, int position) {
        ServerMember member = NullChecks.requireNonNull(adapter.getItem(position));
        if (view.getId() == R.id.tv_add_friend) {
            // The info page offers adding the member as a friend.
            InfoActivity.startFromContact(this, member, "GroupMemberListActivity");
        } else if (view.getId() == R.id.checkbox) {
            // Toggles the check. remove returns false when the member was not checked, and then it
            // is added; a second tap on the same box removes it again.
            if (!adapter.checkedMembers.remove(member)) {
                adapter.checkedMembers.add(member);
            }
            // Redraws only this row, so its checkbox shows the new state.
            adapter.notifyItemChanged(position);
        }
    }

    /** Sends the checked members, as copies that outlive this screen's Realm, back to the caller. */
    private void returnCheckedMembers() {
        ArrayList<ServerMember> members = new ArrayList<>();
        for (ServerMember member : adapter.checkedMembers) {
            // Null entries and members already in the call are skipped. With nothing checked, an
            // empty list is still returned with RESULT_OK.
            if (member != null && !adapter.excludedMembers.contains(member)) {
                // Managed members are detached with copyFromRealm before they are parcelled;
                // unmanaged ones are passed as they are.
                members.add(member.isManaged() ? realm.copyFromRealm(member) : member);
            }
        }
        Intent data = new Intent();
        data.putParcelableArrayListExtra("extra_group_members", (ArrayList) members);
        setResult(RESULT_OK, data);
        finish();
    }

    /** Removes the checked members from the group and closes once the server has agreed. */
    private void removeCheckedMembers() {
        List<String> uids = new ArrayList<>();
        for (ServerMember member : adapter.checkedMembers) {
            // The user's own entry is never sent for removal, even when it is checked.
            if (member != null && !member.isSelf()) {
                uids.add(member.getUid());
            }
        }
        // For example, when only the user's own row was checked, the list is empty and the screen
        // closes without contacting the server.
        if (uids.isEmpty()) {
            finish();
            return;
        }
        // onSuccess closes the screen. onFailure leaves it open with a network toast, so the user
        // can try again. The start and finish hooks do nothing.
        GroupManager.GroupSetRelationsCallback callback = new GroupManager.GroupSetRelationsCallback() {
            @Override
            public void onSuccess() {
                finish();
            }

            @Override
            public void onFailure() {
                Toasts.showToast2(GroupMemberListActivity.this, R.string.Please_check_the_network_and_try_again);
            }

            @Override
            public void onStart2() {
            }

            @Override
            public void onFinish() {
            }
        };
        // Without a login no request is made, and the failure path shows the toast.
        if (!LoginManager.isLoggedIn()) {
            callback.onFailure();
            return;
        }
        JSONObject object = new JSONObject();
        try {
            // The uids pass through GroupManager.toUserUriArray and are stored under the key
            // ListToRemove.
            object.put("ListToRemove", GroupManager.toUserUriArray(uids.toArray(new String[0])));
        } catch (JSONException e) {
            callback.onFailure();
            return;
        }
        // A return code other than ZOK is reported as failure at once. Otherwise the outcome
        // arrives later through the GroupRelationsCallback built from the group id and callback,
        // which is registered with MtcNotify.addCallback and whose result is passed as the first
        // argument.
        if (MtcGroup.Mtc_GroupSetRelations(MtcNotify.addCallback(new GroupRelationsCallback(groupId, callback)),
                groupId, object.toString()) != MtcConstants.ZOK) {
            callback.onFailure();
        }
    }
}
