/*
 * Binds BoomerangInfoActivity's avatar, its name, label and description texts, and its list from
 * the activity's view tree, and sets them back to null on unbind. No click handlers are attached,
 * so unbind only clears fields.
 */
package com.zenrimex.cyvabex.ui.boomerang;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvabex.R;
import com.zenrimex.cyvabex.view.AvatarView;

/**
 * Binds the views of BoomerangInfoActivity.
 */
public class BoomerangInfoActivity_ViewBinding implements Unbinder {
    private BoomerangInfoActivity target;

    public BoomerangInfoActivity_ViewBinding(BoomerangInfoActivity target, View source) {
        this.target = target;
        target.avatarView = Utils.findRequiredViewAsType(source, R.id.avatarView, "field 'avatarView'", AvatarView.class);
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
        target.tvLabel = Utils.findRequiredViewAsType(source, R.id.tv_label, "field 'tvLabel'", TextView.class);
        target.tvDescription = Utils.findRequiredViewAsType(source, R.id.tv_description, "field 'tvDescription'", TextView.class);
        // All five lookups are required. A layout that lacks any of these ids, or holds a view of
        // another type there, fails construction with an exception naming the field.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        BoomerangInfoActivity target = this.target;
        // A second unbind throws, because the first already reset target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.avatarView = null;
        target.tvName = null;
        target.tvLabel = null;
        target.tvDescription = null;
        target.recyclerView = null;
    }
}
