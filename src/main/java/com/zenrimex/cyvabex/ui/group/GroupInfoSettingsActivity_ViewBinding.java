/*
 * Binds GroupInfoSettingsActivity's name text and list, and makes a tap on the cancel text call
 * dismiss. unbind clears the two fields and removes that listener.
 */
package com.zenrimex.cyvabex.ui.group;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvabex.R;

/**
 * Binds the views of GroupInfoSettingsActivity and routes its clicks.
 */
public class GroupInfoSettingsActivity_ViewBinding implements Unbinder {
    private GroupInfoSettingsActivity target;
    private View viewTvCancel;

    public GroupInfoSettingsActivity_ViewBinding(GroupInfoSettingsActivity target, View source) {
        this.target = target;
        View view;
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        // The cancel text is looked up only for its click. No field of the activity receives it,
        // so viewTvCancel is the only reference to it here.
        view = Utils.findRequiredView(source, R.id.tv_cancel, "method 'dismiss'");
        viewTvCancel = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.dismiss();
            }
        });
    }

    @Override
    public void unbind() {
        GroupInfoSettingsActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.tvName = null;
        target.recyclerView = null;
        // The listener is removed last. By then the activity's fields are already null, and
        // afterwards the cancel text no longer calls back into the activity.
        viewTvCancel.setOnClickListener(null);
        viewTvCancel = null;
    }
}
