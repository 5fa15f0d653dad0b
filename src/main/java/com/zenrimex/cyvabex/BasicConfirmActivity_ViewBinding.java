/*
 * Wires BasicConfirmActivity to its layout: it looks up the four text views, routes clicks on the
 * OK view to confirm and clicks on both the cancel view and the dismiss layout to dismiss. It
 * keeps the clickable views so unbind can clear their listeners and the activity's fields.
 */
package com.zenrimex.cyvabex;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvabex.R;

public class BasicConfirmActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  private BasicConfirmActivity target;

  private View tvOkView;

  private View tvCancelView;

  private View layoutDismissView;

  public BasicConfirmActivity_ViewBinding(final BasicConfirmActivity target, View source) {
    this.target = target;

    View view;
    // The required lookups throw if the layout lacks the id, so a layout change without these ids
    // fails at bind time.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvSummary = Utils.findRequiredViewAsType(source, R.id.tv_summary, "field 'tvSummary'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_ok, "field 'tvConfirm' and method 'confirm'");
    target.tvConfirm = Utils.castView(view, R.id.tv_ok, "field 'tvConfirm'", TextView.class);
    tvOkView = view;
    // The debouncing listener drops rapid repeated taps, so confirm cannot run twice from a double
    // tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.confirm();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_cancel, "field 'tvCancel' and method 'dismiss'");
    target.tvCancel = Utils.castView(view, R.id.tv_cancel, "field 'tvCancel'", TextView.class);
    tvCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.dismiss(v);
      }
    });
    // The view itself is passed on, so dismiss can tell this layout apart from the cancel button
    // by its id.
    view = Utils.findRequiredView(source, R.id.layout_dismiss, "method 'dismiss'");
    layoutDismissView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.dismiss(v);
      }
    });
  }

  @Override
  public void unbind() {
    BasicConfirmActivity target = this.target;
    // Calling unbind twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvSummary = null;
    target.tvConfirm = null;
    target.tvCancel = null;

    tvOkView.setOnClickListener(null);
    tvOkView = null;
    tvCancelView.setOnClickListener(null);
    tvCancelView = null;
    layoutDismissView.setOnClickListener(null);
    layoutDismissView = null;
  }
}
