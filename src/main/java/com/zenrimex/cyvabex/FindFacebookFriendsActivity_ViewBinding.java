/*
 * Binds the activity's recycler view and refresh layout fields from the given root view, and
 * unbind sets them back to null.
 */
package com.zenrimex.cyvabex;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvabex.R;

public class FindFacebookFriendsActivity_ViewBinding implements Unbinder {
  private FindFacebookFriendsActivity target;

  public FindFacebookFriendsActivity_ViewBinding(FindFacebookFriendsActivity target, View source) {
    this.target = target;
    // Each lookup throws if the id is missing or the view has another type, naming the field in
    // the message.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    FindFacebookFriendsActivity target = this.target;
    // target is set to null on the first call, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mSwipeRefreshLayout = null;
  }
}
