/*
 * Connects GroupInfoActivity to its layout. The constructor looks up the container and the dismiss
 * area, and wires a debounced click on the dismiss area to dismiss(). unbind() releases both.
 */
package com.zenrimex.cyvabex.ui.group;

import android.view.View;

import butterknife.Unbinder;

import com.cyvabex.R;

public class GroupInfoActivity_ViewBinding implements Unbinder {
  private GroupInfoActivity target;

  private View viewLayoutDismiss;

  public GroupInfoActivity_ViewBinding(final GroupInfoActivity target, View source) {
    this.target = target;

    View view;
    // The quoted description names the member in the error raised if the view id is missing.
    target.container = butterknife.internal.Utils.findRequiredView(source, R.id.fragment, "field 'container'");
    view = butterknife.internal.Utils.findRequiredView(source, R.id.layout_dismiss, "method 'dismiss'");
    viewLayoutDismiss = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.dismiss();
      }
    });
  }

  @Override
  public void unbind() {
    GroupInfoActivity target = this.target;
    // Unbinding works once, and a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;

    viewLayoutDismiss.setOnClickListener(null);
    viewLayoutDismiss = null;
  }
}
