/*
 * Holds the views of one member row and turns taps on the add-friend label and the check box into
 * child clicks for the shared ItemClickListener, tagged with the row's current adapter position.
 * The constructor wires both child listeners once, so a recycled holder keeps them for every row
 * it shows.
 */
package com.zenrimex.cyvabex.ui.group;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zenrimex.cyvabex.base.ClickViewHolder;
import com.zenrimex.cyvabex.view.AvatarView;
import com.cyvabex.R;

/**
 * Row holder for one group member: avatar, name, an add-friend button and a check box. Row clicks
 * go to onItemClick2, button and box clicks to onItemChildClick.
 */
final class GroupMemberListHolder extends ClickViewHolder {

    final AvatarView avatarView;
    final TextView tvName;
    final TextView tvAddFriend;
    final CheckBox checkBox;

    GroupMemberListHolder(View itemView, ItemClickListener listener) {
        super(itemView, listener);
        avatarView = (AvatarView) itemView.findViewById(R.id.avatar);
        tvName = (TextView) itemView.findViewById(R.id.tv_name);
        tvAddFriend = (TextView) itemView.findViewById(R.id.tv_add_friend);
        checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
        tvAddFriend.setOnClickListener(this::onChildClick);
        checkBox.setOnClickListener(this::onChildClick);
    }

    void setItemBackground(Drawable background) {
        setBackground(background);
    }

    private void onChildClick(View view) {
        // The position is read when the tap happens, not stored at bind time, so it stays correct
        // after items move; NO_POSITION means the row is being removed or not laid out yet, and
        // the tap is dropped.
        int position = getAdapterPosition();
        if (position != RecyclerView.NO_POSITION && clickListener != null) {
            clickListener.onItemChildClick(view, position);
        }
    }
}
