/*
 * Shows the members of a group voice meeting in a list and lets the user view a member or join the
 * meeting. onCreate sets up the RecyclerView over MeetingManager's full member list and puts the
 * connected-member count in the title. Tapping a row opens InfoActivity for that member. The join
 * button asks for confirmation, and its positive button uses a listener built from this activity.
 * exit() reports RESULT_OK to the caller and closes the screen.
 */
package com.zenrimex.cyvabex.ui.group;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenrimex.cyvabex.InfoActivity;
import com.zenrimex.cyvabex.util.ViewBackgrounds;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.base.ClickViewHolder;
import com.zenrimex.cyvabex.group.meeting.MeetingManager;
import com.cyvabex.R;
import com.cyvabex.ui.ActionBarUtils;

public class GroupCallingActivity extends BaseActivity implements ClickViewHolder.ItemClickListener {

    /**
     * Created in onCreate, and onItemClick2 reads its items by position, so row clicks rely on
     * this being set first.
     */
    private GroupListAdapter memberAdapter;

    @BindView(R.id.recyclerView_members)
    RecyclerView recyclerViewMembers;

    @BindView(R.id.btn_join)
    Button btnJoin;

    @Override
    protected final int getLayoutResId() {
        return R.layout.activity_group_calling;
    }

    @Override
    protected final String getToolbarTitle() {
        // The count is turned into a string before formatting, so three connected members pass "3"
        // to the format resource.
        return getString(R.string.Some_members_are_making_voice_call_format, String.valueOf(MeetingManager.getConnectedMembers().size()));
    }

    @Override
    protected final String getPageName() {
        return "GroupCallingActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        // Turning off change animations stops rows from cross-fading when an item is updated in
        // place.
        itemAnimator.setSupportsChangeAnimations(false);
        recyclerViewMembers.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewMembers.setItemAnimator(itemAnimator);
        // Tells RecyclerView that adapter changes never resize the list itself, so it can skip a
        // full relayout.
        recyclerViewMembers.setHasFixedSize(true);
        // Passing this as the listener routes row clicks back to onItemClick2.
        memberAdapter = new GroupListAdapter(MeetingManager.getAllMembers(), R.layout.row_item_group_list, this);
        recyclerViewMembers.setAdapter(memberAdapter);

        ActionBarUtils.setTitle(this, getString(R.string.Some_members_are_making_voice_call_format, String.valueOf(MeetingManager.getConnectedMembers().size())));
        ViewBackgrounds.applyDefaultBackground(btnJoin);
    }

    @OnClick(R.id.btn_join)
    void showJoinMeetingDialog() {
        android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(this);
        dialog.setMessage(R.string.Join_the_meeting);
        // Cancel has no listener, so it only dismisses the dialog.
        dialog.setPositiveButton(R.string.Join, GroupCallingExitListener.create(this));
        dialog.setNegativeButton(R.string.Cancel, null);
        dialog.setCancelable(true);
        dialog.create().show();
    }

    final void exit() {
        // The caller sees RESULT_OK in its onActivityResult after this screen finishes.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public final void onItemClick2(int position) {
        // The clicked position indexes straight into the adapter's items, and the string tells
        // InfoActivity where it was opened from.
        InfoActivity.startFromContact(this, memberAdapter.items.get(position), "meetingMemberList");
    }

    @Override
    public final void onItemChildClick(View view, int position) {
    }
}
