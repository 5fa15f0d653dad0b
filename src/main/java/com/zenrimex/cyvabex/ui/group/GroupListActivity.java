/*
 * Shows the user's groups from a Realm query in a RecyclerView, with pull-to-refresh, a search box
 * that filters by name or sort key, and a menu action that starts a new group. onCreate binds the
 * adapter to the full group query and starts a relation refresh from the stored sync time, and
 * pull-to-refresh starts another refresh with -1. Each search text change replaces the adapter's
 * data with a filtered query. onChanged, called by the adapter and after each search, picks which
 * of two empty-state views to show. onResume can open a one-time invite prompt, and a RESULT_OK
 * result opens a share sheet with an invite message.
 */
package com.zenrimex.cyvabex.ui.group;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.zenrimex.conf.jccomponent.util.Preconditions;
import com.zenrimex.cyvabex.BasicConfirmActivity;
import com.zenrimex.cyvabex.ChooseUserActivity;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.base.ClickViewHolder;
import com.zenrimex.cyvabex.base.RealmRecyclerAdapter;
import com.zenrimex.cyvabex.db.GroupRepository;
import com.zenrimex.cyvabex.cloud.GroupManager;
import com.zenrimex.cyvabex.message.CallLogUtils;
import com.zenrimex.cyvabex.share2.InviteText;
import com.zenrimex.cyvabex.share2.ShareInfo;
import com.zenrimex.cyvabex.share2.ShareSheet;
import com.zenrimex.cyvabex.util.DrawableTint;
import com.zenrimex.cyvabex.util.NullChecks;
import com.zenrimex.cyvabex.util.UsernameValidator;
import com.zenrimex.cyvabex.view.CenteredImageSpan;
import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcUeDb;
import com.cyvabex.ui.ThemeManager;

import io.realm.Case;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GroupListActivity extends BaseActivity
        implements SwipeRefreshLayout.OnRefreshListener, SearchView.OnQueryTextListener, RealmRecyclerAdapter.ChangeListener, ClickViewHolder.ItemClickListener {

    /**
     * Last text seen from the search box; it is null until the first change, and
     * hasSearchKeyword() treats both null and empty as no search.
     */
    private String searchKeyword;

    @BindView(R.id.refreshLayout)
    SwipeRefreshLayout refreshLayout;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.tvEmpty)
    TextView tvEmpty;
    @BindView(R.id.tvEmptyResult)
    TextView tvEmptyResult;

    /**
     * Holds either the full group query or the latest filtered result; each new result is swapped
     * in through updateData.
     */
    private GroupListRealmAdapter adapter;

    @Override
    protected final int getLayoutResId() {
        return R.layout.activity_group_list;
    }

    @Override
    protected final String getToolbarTitle() {
        return getString(R.string.title_group);
    }

    @Override
    protected final String getPageName() {
        return "GroupListActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter reports content changes to onChanged(), which toggles the two empty-state
        // views.
        adapter = new GroupListRealmAdapter(GroupRepository.queryGroups(realm), this);
        adapter.setChangeListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        refreshLayout.setColorSchemeColors(ThemeManager.getPrimaryColor());
        refreshLayout.setOnRefreshListener(this);
        // The first refresh starts from the stored sync time; between onStart2 and onFinish the
        // swipe gesture is disabled, so a manual refresh cannot begin on top of it.
        GroupManager.refreshRelations(GroupRepository.getSyncTime(realm), new GroupManager.GroupRefreshCallback() {

            @Override
            public final void onStart2() {
                refreshLayout.setEnabled(false);
            }

            @Override
            public final void onSuccess() {

            }

            @Override
            public final void onFinish() {
                refreshLayout.setEnabled(true);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The prompt fires only when the outgoing call count is exactly 10 and the flag is unset;
        // at 11 calls it never appears if it was missed at 10.
        if (CallLogUtils.countOutgoingCalls() == 10 && !getSharedPreferences("shared_preference", MODE_PRIVATE)
                .getBoolean("showed_share_dialog_after_10_messages_im_group", false)) {
            BasicConfirmActivity.startFromActivity(
                    this,
                    getString(R.string.share_cyvabex_after_create_im_group_title),
                    getString(R.string.Invite),
                    1);
            // The flag is written right after the prompt is launched, so later resumes skip it
            // whatever the user chooses.
            getSharedPreferences("shared_preference", MODE_PRIVATE)
                    .edit()
                    .putBoolean("showed_share_dialog_after_10_messages_im_group",
                            true)
                    .apply();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapter.updateData(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, so RESULT_OK from any activity started here leads to
        // the share sheet.
        if (resultCode != RESULT_OK) return;
        String msg = getString(R.string.share_cyvabex_after_create_im_group);
        String cyvabexId = MtcUeDb.Mtc_UeDbGetUserName();
        // The user's id goes into the invite text only when it passes the username validator;
        // otherwise the generic message is kept.
        if (UsernameValidator.getInstance().validate(cyvabexId)) {
            msg = getString(R.string.share_cyvabex_after_create_im_group_with_cyvabex_id, cyvabexId);
        }
        ShareSheet.show(this, getString(R.string.Invite),
                new ShareInfo.Builder(2, "groupIm",
                        new InviteText.Builder(msg, InviteText.getInviteUrl()).inviteText).shareInfo, null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        SearchView search = new SearchView(this);
        // Menu item id 1 is search; its SearchView is the action view, which expands from the icon
        // when tapped.
        menu.add(Menu.NONE, 1, Menu.NONE, getString(R.string.Search))
                .setIcon(R.drawable.ic_action_search)
                .setActionView(search)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        View closeButton = search.findViewById(R.id.search_close_btn);
        // The close icon is tinted with the theme's primary color only when the lookup returns an
        // ImageView.
        if (closeButton != null && (closeButton instanceof ImageView)) {
            ((ImageView) closeButton).setImageDrawable(DrawableTint.tintDrawable(((ImageView) closeButton).getDrawable(), ThemeManager.getPrimaryColor()));
        }
        search.setOnQueryTextListener(this);
        search.setQueryHint(getResources().getString(R.string.Search));
        View searchPlate = search.findViewById(R.id.search_plate);
        searchPlate.setBackgroundResource(R.drawable.search_textfield_selector);
        // Reaches the text field by walking the SearchView's internal children at fixed indexes 0,
        // 2, 1 and then 0; any other child order makes one of these casts fail.
        LinearLayout ll = (LinearLayout) search.getChildAt(0);
        ll = (LinearLayout) ll.getChildAt(2);
        ll = (LinearLayout) ll.getChildAt(1);
        AutoCompleteTextView mSearchText = (AutoCompleteTextView) ll.getChildAt(0);
        mSearchText.setHintTextColor(getResources().getColor(R.color.search_hint_text_color));
        mSearchText.setTextColor(getResources().getColor(R.color.search_text_color));
        mSearchText.setHint(R.string.search_group_hint);

        // Menu item id 2 starts the new-group flow, handled in onOptionsItemSelected.
        menu.add(Menu.NONE, 2, Menu.NONE, R.string.title_group_new)
                .setIcon(R.drawable.ic_group_new)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        // Only id 2 is handled here; the search item and every other id go to the superclass.
        switch (item.getItemId()) {
            case 2:
                ret = true;
                ChooseUserActivity.startNewGroup(this, "", false, null, "groups");
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Override
    public final void onRefresh() {
        // A manual refresh passes -1 instead of the stored sync time, and onFinish stops the
        // spinner.
        GroupManager.refreshRelations(-1L, new GroupManager.GroupRefreshCallback() {
            @Override
            public final void onStart2() {

            }

            @Override
            public final void onSuccess() {

            }

            @Override
            public final void onFinish() {
                refreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public final void onItemClick2(int position) {
        // Resolves the clicked row to its group and opens that group's info page by its id.
        GroupInfoActivity.startGroupInfo(this, NullChecks.requireNonNull(adapter.getItem(position)).getGroupId());
    }

    @Override
    public final void onItemChildClick(View view, int position) {

    }

    @Override
    public final void onChanged() {
        int count = adapter.getItemCount();
        // The spannable prompt is built once, when the list is empty, no search is active and
        // tvEmpty has no text yet; each "##" in the prompt string becomes the new-group icon,
        // tinted to the empty-view text color.
        if (count == 0 && !hasSearchKeyword() && TextUtils.isEmpty(tvEmpty.getText().toString())) {
            String content = getString(R.string.prompt_no_group);
            SpannableStringBuilder style = new SpannableStringBuilder(content);
            Pattern pattern = Pattern.compile("##");
            Matcher matcher = pattern.matcher(content);
            while (matcher.find()) {
                Drawable drawable = Preconditions.requireNonNull(AppCompatResources.getDrawable(this, R.drawable.ic_group_new));
                DrawableCompat.setTint(drawable, getResources().getColor(R.color.empty_view_text_color));
                // An ImageSpan draws with the drawable's bounds, so without them the icon would
                // take no space.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                CenteredImageSpan imageSpan = new CenteredImageSpan(drawable);
                style.setSpan(imageSpan, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            tvEmpty.setText(style);
        }
        // Example: with no groups and no search only tvEmpty shows; a search for "ab" with no
        // match shows only tvEmptyResult; any item hides both.
        tvEmpty.setVisibility(count == 0 && !hasSearchKeyword() ? View.VISIBLE : View.GONE);
        tvEmptyResult.setVisibility(hasSearchKeyword() && adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling, since filtering
        // already runs on every text change.
        return false;
    }

    @Override
    public final boolean onQueryTextChange(String newText) {
        // The query is rerun only when the text really changes; TextUtils.equals also handles the
        // null first value.
        if (!TextUtils.equals(this.searchKeyword, newText.toString())) {
            this.searchKeyword = newText.toString();
            // match either the name or the sort key, case-insensitively
            adapter.updateData(GroupRepository.queryGroups(realm).where()
                    .like("name", "*" + searchKeyword + "*", Case.INSENSITIVE).or()
                    .like("sortKey", "*" + searchKeyword + "*", Case.INSENSITIVE)
                    .findAll());
            // Called directly so the empty-state views follow the new result at once.
            onChanged();
        }
        return false;
    }

    private boolean hasSearchKeyword() {
        return !TextUtils.isEmpty(searchKeyword);
    }

    public static void start(Context context) {
        Intent starter = new Intent();
        // An explicit class intent, so only this activity can receive it.
        starter.setClass(context, GroupListActivity.class);
        context.startActivity(starter);
    }
}
