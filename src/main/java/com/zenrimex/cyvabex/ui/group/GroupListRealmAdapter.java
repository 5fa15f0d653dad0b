/*
 * Realm-backed adapter that lists groups in the fixed row_item_group_list layout, one row per
 * GroupEntity in the ordered collection. Each row shows the group name, plus an avatar built from
 * the name with the avatar_group drawable and no image path. Every holder gets the same click
 * listener. Unlike GroupListAdapter, it sets no tag on the item view.
 */
package com.zenrimex.cyvabex.ui.group;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.cyvabex.R;
import com.zenrimex.cyvabex.base.ClickViewHolder;
import com.zenrimex.cyvabex.base.RealmRecyclerAdapter;
import com.zenrimex.cyvabex.db.GroupEntity;
import com.zenrimex.cyvabex.util.NullChecks;

import io.realm.OrderedRealmCollection;

public final class GroupListRealmAdapter extends RealmRecyclerAdapter<GroupEntity, RecyclerView.ViewHolder> {

    private ClickViewHolder.ItemClickListener avatarLoader;

    GroupListRealmAdapter(OrderedRealmCollection<GroupEntity> data,
                          ClickViewHolder.ItemClickListener avatarLoader) {
        super(data, null);
        this.avatarLoader = avatarLoader;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        GroupListHolder holder = (GroupListHolder) viewHolder;
        // getItem comes from the Realm base adapter; a null entry fails here instead of binding a
        // blank row.
        GroupEntity group = NullChecks.requireNonNull(getItem(position));
        holder.tvName.setText(group.getName());
        holder.avatarView.setAvatarWithColor(null, null, group.getName(), -1, R.drawable.avatar_group);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GroupListHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_group_list, parent, false), avatarLoader);
    }

}
