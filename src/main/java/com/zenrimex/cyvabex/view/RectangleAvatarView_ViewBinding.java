/*
 * Butter Knife binding for RectangleAvatarView. The constructor fills the view's image and text
 * fields from the source view, and unbind() nulls those fields and drops the target.
 */
package com.zenrimex.cyvabex.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvabex.R;

/**
 * Binds RectangleAvatarView's views by id. findRequiredView throws if the layout lacks one of them.
 */
public class RectangleAvatarView_ViewBinding implements Unbinder {
    private RectangleAvatarView target;

    public RectangleAvatarView_ViewBinding(RectangleAvatarView target, View source) {
        this.target = target;

        target.imageAvatarView = Utils.findRequiredViewAsType(source, R.id.imageAvatarView, "field 'imageAvatarView'", ImageView.class);
        target.textAvatarView = Utils.findRequiredViewAsType(source, R.id.textAvatarView, "field 'textAvatarView'", TextView.class);
    }

    @Override
    public void unbind() {
        RectangleAvatarView target = this.target;
        // A second unbind finds the target already null and throws, so each binding can be unbound
        // only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imageAvatarView = null;
        target.textAvatarView = null;
    }
}
