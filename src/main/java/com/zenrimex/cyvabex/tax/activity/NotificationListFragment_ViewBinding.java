/*
 * Attaches the refresh layout and recycler view of NotificationListFragment from the root view,
 * after the base class has bound its own fields.
 */
package com.zenrimex.cyvabex.tax.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.internal.Utils;

import com.zenrimex.cyvabex.base.BaseTabFragment_ViewBinding;
import com.cyvabex.R;

public class NotificationListFragment_ViewBinding extends BaseTabFragment_ViewBinding {
    private NotificationListFragment target;

    public NotificationListFragment_ViewBinding(NotificationListFragment target, View source) {
        super(target, source);
        this.target = target;

        // findRequiredViewAsType fails, naming the quoted field, if the id is missing or the view
        // has another type.
        target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    }
}
