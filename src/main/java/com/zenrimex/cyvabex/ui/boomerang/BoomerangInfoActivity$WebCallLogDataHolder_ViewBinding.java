/*
 * Fills one WebCallLogDataHolder's avatar, time and status views from a row's view tree and clears
 * them on unbind. No clicks are wired, so the holder is the only thing this object keeps.
 */
package com.zenrimex.cyvabex.ui.boomerang;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvabex.R;
import com.zenrimex.cyvabex.view.AvatarView;
import com.zenrimex.cyvabex.view.CenterDrawableTextView;

/**
 * Binds the views of WebCallLogDataHolder.
 */
public class BoomerangInfoActivity$WebCallLogDataHolder_ViewBinding implements Unbinder {
    private BoomerangInfoActivity.WebCallLogDataHolder target;

    public BoomerangInfoActivity$WebCallLogDataHolder_ViewBinding(BoomerangInfoActivity.WebCallLogDataHolder target, View source) {
        this.target = target;
        target.avatarView = Utils.findRequiredViewAsType(source, R.id.avatarView, "field 'avatarView'", AvatarView.class);
        target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
        // The row layout must hold a CenterDrawableTextView under this id, or this lookup throws
        // naming field 'tvStatus'.
        target.tvStatus = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'tvStatus'", CenterDrawableTextView.class);
    }

    @Override
    public void unbind() {
        BoomerangInfoActivity.WebCallLogDataHolder target = this.target;
        // Unbinding twice throws, since the holder reference was cleared on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.avatarView = null;
        target.tvTime = null;
        target.tvStatus = null;
    }
}
