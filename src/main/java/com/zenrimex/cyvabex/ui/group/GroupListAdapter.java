/*
 * RecyclerView adapter over a plain list of server members, drawing each row from a layout
 * resource the caller chooses. onCreateViewHolder inflates that layout into a GroupListHolder that
 * carries the shared click listener. onBindViewHolder fills the avatar and name and stores the
 * member as the row view's tag. The row count always follows the current size of items.
 */
package com.zenrimex.cyvabex.ui.group;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.zenrimex.cyvabex.base.ClickViewHolder;
import com.zenrimex.cyvabex.db.ServerMember;
import com.zenrimex.cyvabex.util.NullChecks;

import java.util.List;

public final class GroupListAdapter extends RecyclerView.Adapter {

    List<ServerMember> items;

    private int itemLayoutRes;
    private ClickViewHolder.ItemClickListener avatarLoader;

    public GroupListAdapter(List<ServerMember> items, int itemLayoutRes,
                            ClickViewHolder.ItemClickListener avatarLoader) {
        this.itemLayoutRes = itemLayoutRes;
        this.items = items;
        this.avatarLoader = avatarLoader;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        GroupListHolder holder = (GroupListHolder) viewHolder;
        // A null entry in the list fails here instead of producing an empty row.
        ServerMember member = NullChecks.requireNonNull(items.get(position));
        holder.avatarView.setAvatar(member.getAvatar(), null, member.getName());
        holder.tvName.setText(member.getName());
        // The tag lets a click handler on the row read back the member that was bound to it.
        holder.itemView.setTag(member);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GroupListHolder(LayoutInflater.from(parent.getContext()).inflate(itemLayoutRes, parent, false), avatarLoader);
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

}
