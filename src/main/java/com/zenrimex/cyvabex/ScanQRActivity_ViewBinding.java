/*
 * Connects ScanQRActivity to its layout with Butter Knife: the constructor looks up the toolbar by
 * id under source and stores it in the activity, and unbind clears it again.
 */
package com.zenrimex.cyvabex;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvabex.R;

/**
 * Binds the scan screen's toolbar, which onCreate moves below the status bar.
 */
public class ScanQRActivity_ViewBinding implements Unbinder {
    private ScanQRActivity target;

    public ScanQRActivity_ViewBinding(ScanQRActivity target, View source) {
        this.target = target;
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    }

    @Override
    public void unbind() {
        ScanQRActivity target = this.target;
        // Because target is cleared first, a second unbind throws here instead of running twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.toolbar = null;
    }
}
