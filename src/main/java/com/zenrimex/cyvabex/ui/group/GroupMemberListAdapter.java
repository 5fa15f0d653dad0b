/*
 * Realm-backed adapter for group members whose rows change with an integer selectionMode. Mode 1
 * shows an add button for members who are not friends, mode 2 shows checkboxes for everyone except
 * self, and mode 3 shows checkboxes for all rows with the self member checked from the start. Rows
 * whose member is in checkedMembers or excludedMembers are drawn checked, and excluded rows cannot
 * be toggled. getItemCount caps the number of rows at maxCount.
 */
package com.zenrimex.cyvabex.ui.group;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvabex.R;
import com.zenrimex.cyvabex.base.ClickViewHolder;
import com.zenrimex.cyvabex.base.RealmRecyclerAdapter;
import com.zenrimex.cyvabex.db.ServerMember;
import com.zenrimex.cyvabex.util.NullChecks;
import com.cyvabex.ui.ThemeManager;

import io.realm.OrderedRealmCollection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * mode multi select means the recycler view will display check box for select
 */
public final class GroupMemberListAdapter extends RealmRecyclerAdapter<ServerMember, RecyclerView.ViewHolder> {

    private int selectionMode;

    private int maxCount = Integer.MAX_VALUE;
    int maxVisible = 4;
    List<String> names = new ArrayList<>();
    /**
     * Membership here and in excludedMembers decides each checkbox's checked state when a row is
     * bound.
     */
    HashSet<ServerMember> checkedMembers = new HashSet<>();
    List<ServerMember> excludedMembers = Collections.<ServerMember>emptyList();
    private int itemLayoutRes;
    private ClickViewHolder.ItemClickListener avatarLoader;

    GroupMemberListAdapter(OrderedRealmCollection<ServerMember> data,
                           int itemLayoutRes, int selectionMode,
                           int maxCount, ClickViewHolder.ItemClickListener avatarLoader) {
        super(data, null);
        this.maxCount = maxCount;
        maxVisible = selectionMode == 2 ? Integer.MAX_VALUE : 4;
        this.itemLayoutRes = itemLayoutRes;
        this.selectionMode = selectionMode;
        this.avatarLoader = avatarLoader;
        // In mode 3 the self member starts out checked; when no member is self, firstEnabledMember
        // returns null and that null is what gets added.
        if (selectionMode == 3) {
            checkedMembers.add(firstEnabledMember(data));
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        GroupMemberListHolder holder = new GroupMemberListHolder(LayoutInflater.from(parent.getContext()).inflate(itemLayoutRes, parent, false), avatarLoader);
        holder.setItemBackground(ThemeManager.accentRippleDrawable());
        return holder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        GroupMemberListHolder holder = (GroupMemberListHolder) viewHolder;
        ServerMember member = NullChecks.requireNonNull(getItem(position));
        holder.avatarView.setAvatar(member.getAvatar(), null, member.getName());
        holder.tvName.setText(member.getName());
        // A blocked member gets the "blocked" label in grey and a disabled button; everyone else
        // gets the "Add" label in the primary colour.
        holder.tvAddFriend.setText(member.isBlocked() ? R.string.blocked : R.string.Add);
        holder.tvAddFriend.setTextColor(member.isBlocked() ? Color.parseColor("#ffaaaaaa") : ThemeManager.getPrimaryColor());
        holder.tvAddFriend.setBackgroundDrawable(ThemeManager.createAccentRaisedDrawable());
        holder.tvAddFriend.setEnabled(!member.isBlocked());
        // Shown only in mode 1, only for someone other than self, and only when there is no
        // contact or the contact is not a friend.
        holder.tvAddFriend.setVisibility(selectionMode == 1 && (member.getContact() == null ||
                !(member.getContact() != null && member.getContact().isFriend())) && !member.isSelf() ? View.VISIBLE : View.GONE);
        // Excluded members appear checked even when they are not in checkedMembers.
        holder.checkBox.setChecked(checkedMembers.contains(member) || excludedMembers.contains(member));
        holder.checkBox.setVisibility(selectionMode == 2 && !member.isSelf() || selectionMode == 3 ? View.VISIBLE : View.GONE);
        // Enabled only in modes 2 and 3, never for self and never for excluded members, so in mode
        // 3 the self row is visible and checked but cannot be unchecked.
        holder.checkBox.setEnabled(((selectionMode == 2 || selectionMode == 3) && !member.isSelf()) && !excludedMembers.contains(member));
    }

    @Override
    public final int getItemCount() {
        // For example, maxCount 5 with 8 members gives 5 rows, and maxCount 5 with 3 members gives
        // 3.
        return Math.min(maxCount, super.getItemCount());
    }

    final void setExcludedMembers(List<ServerMember> excluded) {
        excludedMembers = excluded;
        // Rebinds every row so that checked and enabled states pick up the new exclusions.
        notifyDataSetChanged();
    }

    /**
     * Scans in iteration order and returns the first member whose isSelf is true; returns null for
     * a null collection or when no member is self.
     */
    static ServerMember firstEnabledMember(Collection<ServerMember> serverMemberList) {
        ServerMember result = null;
        if (serverMemberList != null) {
            Iterator<ServerMember> iterator = serverMemberList.iterator();
            while (iterator.hasNext()) {
                ServerMember item = iterator.next();
                if (item.isSelf()) {
                    result = item;
                    break;
                }
            }
        }
        return result;
    }

}
