/*
 * Fills GroupListHolder's avatar and name fields from a row view by id and type, so a missing or
 * wrongly typed view fails when binding.
 */
package com.zenrimex.cyvabex.ui.group;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenrimex.cyvabex.view.AvatarView;
import com.cyvabex.R;

public class GroupListHolder_ViewBinding implements Unbinder {
    private GroupListHolder target;

    public GroupListHolder_ViewBinding(GroupListHolder target, View source) {
        this.target = target;
        target.avatarView = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatarView'", AvatarView.class);
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    }

    @Override
    public void unbind() {
        GroupListHolder target = this.target;
        // The target reference is cleared first, so calling unbind again returns here without
        // touching the fields.
        if (target == null) return;
        this.target = null;
        target.avatarView = null;
        target.tvName = null;
    }
}
