/*
 * Binds ShareNameCardActivity's container view and sends clicks on the dismiss layout to its
 * dismiss method through a debouncing listener; unbind clears both and throws if called a second
 * time.
 */
package com.zenrimex.cyvabex;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvabex.R;

public class ShareNameCardActivity_ViewBinding implements Unbinder {
  private ShareNameCardActivity target;

  private View dismissView;

  public ShareNameCardActivity_ViewBinding(final ShareNameCardActivity target, View source) {
    this.target = target;

    View view;
    target.container = Utils.findRequiredView(source, R.id.fragment, "field 'container'");
    view = Utils.findRequiredView(source, R.id.layout_dismiss, "method 'dismiss'");
    dismissView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.dismiss();
      }
    });
  }

  @Override
  public void unbind() {
    ShareNameCardActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;

    // Removing the listener drops the reference its click handler holds to the activity.
    dismissView.setOnClickListener(null);
    dismissView = null;
  }
}
