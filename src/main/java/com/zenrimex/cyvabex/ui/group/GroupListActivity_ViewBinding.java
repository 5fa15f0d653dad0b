/*
 * Fills GroupListActivity's four view fields from its inflated layout and clears them again on
 * unbind. The constructor looks up each view by id and expected type, so a missing view or a wrong
 * type fails when binding.
 */
package com.zenrimex.cyvabex.ui.group;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvabex.R;

public class GroupListActivity_ViewBinding implements Unbinder {
    private GroupListActivity target;

    public GroupListActivity_ViewBinding(GroupListActivity target, View source) {
        this.target = target;
        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SwipeRefreshLayout.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        target.tvEmpty = Utils.findRequiredViewAsType(source, R.id.tvEmpty, "field 'tvEmpty'", TextView.class);
        target.tvEmptyResult = Utils.findRequiredViewAsType(source, R.id.tvEmptyResult, "field 'tvEmptyResult'", TextView.class);
    }

    @Override
    public void unbind() {
        GroupListActivity target = this.target;
        // Because the target reference is cleared first, a second unbind returns early and leaves
        // the fields alone.
        if (target == null) return;
        this.target = null;
        target.refreshLayout = null;
        target.recyclerView = null;
        target.tvEmpty = null;
        target.tvEmptyResult = null;
    }
}
