/*
 * Row holder for the group list that keeps the avatar and name views, passes clicks to the
 * listener through the base class, and gives every row the theme's accent ripple as background.
 */
package com.zenrimex.cyvabex.ui.group;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.zenrimex.cyvabex.base.ClickViewHolder;
import com.zenrimex.cyvabex.view.AvatarView;
import com.cyvabex.R;
import com.cyvabex.ui.ThemeManager;

class GroupListHolder extends ClickViewHolder {

    @BindView(R.id.avatar)
    AvatarView avatarView;
    @BindView(R.id.tv_name)
    TextView tvName;

    GroupListHolder(View itemView, ItemClickListener itemClickListener) {
        super(itemView, itemClickListener);
        setBackground(ThemeManager.accentRippleDrawable());
    }
}
