/*
 * Binds BoomerangPreviewDialog's avatar and its name, description and label texts from a view
 * tree, and sets those four fields to null on unbind. No listeners are set, so nothing else needs
 * undoing.
 */
package com.zenrimex.cyvabex.ui.boomerang;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvabex.R;
import com.zenrimex.cyvabex.view.AvatarView;

/**
 * Binds the views of BoomerangPreviewDialog.
 */
public class BoomerangPreviewDialog_ViewBinding implements Unbinder {
    private BoomerangPreviewDialog target;

    public BoomerangPreviewDialog_ViewBinding(BoomerangPreviewDialog target, View source) {
        this.target = target;
        // Each lookup throws, naming the field, when its id is missing or the view is not of the
        // expected type.
        target.avatarView = Utils.findRequiredViewAsType(source, R.id.avatarView, "field 'avatarView'", AvatarView.class);
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
        target.tvDescription = Utils.findRequiredViewAsType(source, R.id.tv_description, "field 'tvDescription'", TextView.class);
        target.tvLabel = Utils.findRequiredViewAsType(source, R.id.tv_label, "field 'tvLabel'", TextView.class);
    }

    @Override
    public void unbind() {
        BoomerangPreviewDialog target = this.target;
        // A second unbind throws, because the first one reset target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.avatarView = null;
        target.tvName = null;
        target.tvDescription = null;
        target.tvLabel = null;
    }
}
