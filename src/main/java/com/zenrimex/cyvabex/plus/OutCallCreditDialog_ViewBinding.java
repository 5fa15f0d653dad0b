/*
 * Binds OutCallCreditDialog's four views and wires the close icon and the top-up button to
 * onDismiss and onTopup through debouncing click listeners. unbind clears the fields and listeners
 * exactly once, and a second call throws because target is already null.
 */
package com.zenrimex.cyvabex.plus;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvabex.R;

public class OutCallCreditDialog_ViewBinding implements Unbinder {
  private OutCallCreditDialog target;

  /**
   * Untyped references to the clickable views, kept only so unbind can remove their listeners.
   */
  private View closeButton;

  private View topupButton;

  public OutCallCreditDialog_ViewBinding(OutCallCreditDialog target, View view) {
    this.target = target;

    View v;
    v = Utils.findRequiredView(view, R.id.iv_close, "field 'mIvClose' and method 'onDismiss'");
    // The same found view serves as both the click target and the typed field. castView checks its
    // type, and it fails with the quoted description if the view is not an ImageView.
    target.mIvClose = Utils.castView(v, R.id.iv_close, "field 'mIvClose'", ImageView.class);
    closeButton = v;
    v.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onDismiss();
      }
    });
    target.mIvFlag = Utils.findRequiredViewAsType(view, R.id.iv_flag, "field 'mIvFlag'", ImageView.class);
    target.mTvCallCredit = Utils.findRequiredViewAsType(view, R.id.tv_out_call_credit, "field 'mTvCallCredit'", TextView.class);
    v = Utils.findRequiredView(view, R.id.btn_top_up, "field 'mBtnTopup' and method 'onTopup'");
    target.mBtnTopup = Utils.castView(v, R.id.btn_top_up, "field 'mBtnTopup'", Button.class);
    topupButton = v;
    v.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onTopup();
      }
    });
  }

  @Override
  public void unbind() {
    OutCallCreditDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvClose = null;
    target.mIvFlag = null;
    target.mTvCallCredit = null;
    target.mBtnTopup = null;

    // Removing the listeners drops the anonymous classes that hold the dialog.
    closeButton.setOnClickListener(null);
    closeButton = null;
    topupButton.setOnClickListener(null);
    topupButton = null;
  }
}
