/*
 * Binds GroupInfoFragment's views from the inflated layout and routes clicks on tv_more to
 * showAllMembers through a debouncing listener. unbind clears every field it set and detaches that
 * listener.
 */
package com.zenrimex.cyvabex.ui.group;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvabex.R;

public class GroupInfoFragment_ViewBinding implements Unbinder {
  private GroupInfoFragment target;

  /**
   * Kept so that unbind can remove the click listener from the same view.
   */
  private View tvMoreView;

  public GroupInfoFragment_ViewBinding(final GroupInfoFragment target, View source) {
    this.target = target;

    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.dividerMore = Utils.findRequiredView(source, R.id.divider_more, "field 'dividerMore'");
    // A required lookup fails when the id is missing from the layout, and the description string
    // names the field and method in that error.
    View view = Utils.findRequiredView(source, R.id.tv_more, "field 'tvMore' and method 'showAllMembers'");
    target.tvMore = Utils.castView(view, R.id.tv_more, "field 'tvMore'", TextView.class);
    tvMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View clicked) {
        target.showAllMembers();
      }
    });
    target.recyclerViewMembers = Utils.findRequiredViewAsType(source, R.id.recyclerView_members, "field 'recyclerViewMembers'", RecyclerView.class);
    target.recyclerViewFunc = Utils.findRequiredViewAsType(source, R.id.recyclerView_func, "field 'recyclerViewFunc'", RecyclerView.class);
  }

  @Override
  public final void unbind() {
    GroupInfoFragment target = this.target;
    // A second call to unbind throws, because the target reference is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvName = null;
    target.dividerMore = null;
    target.tvMore = null;
    target.recyclerViewMembers = null;
    target.recyclerViewFunc = null;

    tvMoreView.setOnClickListener(null);
    tvMoreView = null;
  }
}
