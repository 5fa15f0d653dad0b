/*
 * Binds InfoActivity's views. It looks up the container and the dismiss view in the source view,
 * stores the container on the activity, and routes debounced clicks on the dismiss view to
 * dismiss. unbind drops these references and the click listener.
 */
package com.zenrimex.cyvabex;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvabex.R;

public class InfoActivity_ViewBinding implements Unbinder {
  private InfoActivity target;

  private View viewDismiss;

  public InfoActivity_ViewBinding(final InfoActivity target, View source) {
    this.target = target;

    View view;
    target.container = Utils.findRequiredView(source, R.id.fragment, "field 'container'");
    view = Utils.findRequiredView(source, R.id.layout_dismiss, "method 'dismiss'");
    viewDismiss = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.dismiss();
      }
    });
  }

  @Override
  public void unbind() {
    InfoActivity target = this.target;
    // A second unbind throws, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;

    viewDismiss.setOnClickListener(null);
    viewDismiss = null;
  }
}
