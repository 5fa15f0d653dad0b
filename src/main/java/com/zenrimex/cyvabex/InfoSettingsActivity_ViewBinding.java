/*
 * Binds InfoSettingsActivity's views: the constructor finds three TextViews and a RecyclerView in
 * the source view and assigns them to the target's fields. It also wires a debounced click on the
 * dismiss layout to target.dismiss(). unbind() undoes this once, clearing the target and detaching
 * the listener.
 */
package com.zenrimex.cyvabex;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import com.cyvabex.R;

public class InfoSettingsActivity_ViewBinding implements Unbinder {
  private InfoSettingsActivity target;

  /**
   * Kept only so that unbind() can remove the click listener installed in the constructor.
   */
  private View dismissLayout;

  public InfoSettingsActivity_ViewBinding(InfoSettingsActivity target, View source) {
    this.target = target;

    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvPhoneNumber = Utils.findRequiredViewAsType(source, R.id.tv_phone_number, "field 'tvPhoneNumber'", TextView.class);
    target.tvState = Utils.findRequiredViewAsType(source, R.id.tv_state, "field 'tvState'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.layout_dismiss, "method 'dismiss'");
    dismissLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.dismiss();
      }
    });
  }

  @Override
  public void unbind() {
    InfoSettingsActivity target = this.target;
    // A second unbind() fails here, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    dismissLayout.setOnClickListener(null);
    dismissLayout = null;
  }
}
