/*
 * Finds the view with id imageAvatarView under source and assigns it to the target, failing if it
 * is missing or of another type; unbind clears it and throws on a second call.
 */
package com.zenrimex.cyvabex.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvabex.R;

public class AvatarView_ViewBinding implements Unbinder {
    private AvatarView target;

    public AvatarView_ViewBinding(AvatarView target, View source) {
        this.target = target;

        target.imageAvatarView = Utils.findRequiredViewAsType(source, R.id
                .imageAvatarView, "field 'imageAvatarView'", CircleBottomTextImageView.class);
    }

    @Override
    public void unbind() {
        AvatarView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imageAvatarView = null;
    }
}
