/*
 * Lists the settings actions for one group. Choosing an action returns that action's string
 * resource id as an OK result and closes the screen, and GroupInfoFragment decodes the result with
 * the static isXResult helpers. Delete members is listed only when the current user is the group's
 * owner. Cancel and back close the screen without an OK result.
 */
package com.zenrimex.cyvabex.ui.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zenrimex.cyvabex.UserIdHelper;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.db.GroupEntity;
import com.zenrimex.cyvabex.db.GroupRepository;
import com.zenrimex.cyvabex.db.ServerMember;
import com.zenrimex.cyvabex.util.DensityUtil;
import com.cyvabex.R;
import com.cyvabex.ui.ThemeManager;

import java.util.ArrayList;
import java.util.List;

public class GroupInfoSettingsActivity extends BaseActivity implements View.OnClickListener, BaseQuickAdapter.OnItemClickListener {

    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    private GroupEntity group;

    @Override
    protected final boolean shouldShowHomeAsUp() {
        return false;
    }

    @Override
    protected final boolean isFullScreen() {
        return true;
    }

    @Override
    protected final String getPageName() {
        return "GroupInfoSettingsActivity";
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.activity_group_info_settings;
    }

    @Override
    protected final String getToolbarTitle() {
        return "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The id comes from the extra set in start, and the group must exist, because its name is
        // read right away.
        group = GroupRepository.findGroupDefault(getIntent().getStringExtra("extra_group_id"));
        tvName.setText(group.getName());
        List<Integer> list = new ArrayList<>();
        list.add(R.string.edit_group_name);
        list.add(R.string.edit_group_alias);
        ServerMember member = group.findRelation();
        // Same owner test as in GroupInfoFragment: the member returned by findRelation must have
        // the current user's uid.
        if (member != null && TextUtils.equals(member.getUid(), UserIdHelper.getUid())) {
            list.add(R.string.title_group_delete_members);
        }
        list.add(R.string.leave_group);
        GroupInfoSettingsAdapter adapter = new GroupInfoSettingsAdapter(list);
        // A 12dp empty header puts a gap above the first row.
        Space header = new Space(this);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(12.0F));
        header.setLayoutParams(layoutParams);
        adapter.addHeaderView(header);
        // The footer's cancel view is wired by hand to onClick, which calls dismiss.
        View footer = View.inflate(this, R.layout.footer_info_settings, null);
        TextView tvCancel = (TextView) footer.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(this);
        ViewCompat.setBackground(tvCancel, ThemeManager.accentRippleDrawable());
        adapter.addFooterView(footer);
        adapter.setOnItemClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    @OnClick(R.id.tv_cancel)
    void dismiss() {
        onBackPressed();
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The item is the string resource id itself. For example, tapping the leave row returns
        // R.string.leave_group, which isLeaveGroupResult then matches.
        int item = (int) adapter.getItem(position);
        Intent intent = new Intent();
        intent.putExtra("extra_settings_item_id", item);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * An intent without the extra yields -1, which none of these checks match.
     */
    public static boolean isEditNameResult(Intent data) {
        return data.getIntExtra("extra_settings_item_id", -1) == R.string.edit_group_name;
    }

    public static boolean isEditAliasResult(Intent data) {
        return data.getIntExtra("extra_settings_item_id", -1) == R.string.edit_group_alias;
    }

    public static boolean isDeleteMembersResult(Intent data) {
        return data.getIntExtra("extra_settings_item_id", -1) == R.string.title_group_delete_members;
    }

    public static boolean isLeaveGroupResult(Intent data) {
        return data.getIntExtra("extra_settings_item_id", -1) == R.string.leave_group;
    }

    /**
     * Request code 1 is the one GroupInfoFragment.onActivityResult handles for settings choices.
     */
    public static void start(Fragment fragment, String groupId) {
        Intent intent = new Intent();
        intent.setClass(fragment.getContext(), GroupInfoSettingsActivity.class);
        intent.putExtra("extra_group_id", groupId);
        fragment.startActivityForResult(intent, 1);
    }
}
