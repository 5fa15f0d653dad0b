/*
 * Looks up the activity's recycler view, swipe refresh layout and empty-state text view in the
 * root view and assigns them to its fields. findRequiredViewAsType throws if any view is missing
 * or has the wrong type. unbind nulls the fields and throws when called a second time, because the
 * first call clears target.
 */
package com.zenrimex.cyvabex;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvabex.R;

public class FindContactsActivity_ViewBinding implements Unbinder {
    private FindContactsActivity target;

    public FindContactsActivity_ViewBinding(FindContactsActivity target, View source) {
        this.target = target;
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
        target.mTvEmpty = Utils.findRequiredViewAsType(source, R.id.tv_empty, "field 'mTvEmpty'", TextView.class);
    }

    @Override
    public void unbind() {
        FindContactsActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
        target.mSwipeRefreshLayout = null;
        target.mTvEmpty = null;
    }
}
