/*
 * Binds BoomerangShareActivity's title text, share background image and close image, and clears
 * all three on unbind. No click listener is attached here, so unbind has no listener to remove.
 */
package com.zenrimex.cyvabex.ui.boomerang;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvabex.R;

/**
 * Binds the views of BoomerangShareActivity.
 */
public class BoomerangShareActivity_ViewBinding implements Unbinder {
    private BoomerangShareActivity target;

    public BoomerangShareActivity_ViewBinding(BoomerangShareActivity target, View source) {
        this.target = target;
        target.tvCreatedTitle = Utils.findRequiredViewAsType(source, R.id.tv_created_title, "field 'tvCreatedTitle'", TextView.class);
        target.ivShareBg = Utils.findRequiredViewAsType(source, R.id.iv_share_bg, "field 'ivShareBg'", ImageView.class);
        // This lookup is required like the others: a layout without iv_close, or with something
        // other than an ImageView under that id, fails binding.
        target.ivClose = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'ivClose'", ImageView.class);
    }

    @Override
    public void unbind() {
        BoomerangShareActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.tvCreatedTitle = null;
        target.ivShareBg = null;
        target.ivClose = null;
    }
}
