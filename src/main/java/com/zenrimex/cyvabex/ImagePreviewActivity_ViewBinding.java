/*
 * Stores the view_pager view of the given source into the activity's viewPager field. unbind
 * clears that field and the stored activity; a second unbind throws.
 */
package com.zenrimex.cyvabex;

import android.view.View;
import android.support.v4.view.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvabex.R;

/**
 * Binds ImagePreviewActivity's views by id. findRequiredView throws if the layout lacks one of them.
 */
public class ImagePreviewActivity_ViewBinding implements Unbinder {
    private ImagePreviewActivity target;

    public ImagePreviewActivity_ViewBinding(ImagePreviewActivity target, View source) {
        this.target = target;

        target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
    }

    @Override
    public void unbind() {
        ImagePreviewActivity target = this.target;
        // A null activity means unbind already ran once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.viewPager = null;
    }
}
