/*
 * Connects MembershipActivity's annotated fields and click handlers to views in the inflated
 * layout. The constructor looks up each required view, which fails with the quoted description if
 * the view is missing, stores it in the target's field, and attaches debouncing click listeners to
 * the three clickable views. unbind reverses this exactly once: it nulls the target's fields and
 * detaches the listeners, and a second call throws.
 */
package com.zenrimex.cyvabex.plus;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvabex.R;

public class MembershipActivity_ViewBinding implements Unbinder {
  private MembershipActivity target;

  /**
   * The clickable views are also kept here so unbind can detach their listeners. cyvabexOutView
   * has no field on the target.
   */
  private View premiumBackground;

  private View plusBackground;

  private View cyvabexOutView;

  public MembershipActivity_ViewBinding(MembershipActivity target, View view) {
    this.target = target;

    View v;
    v = Utils.findRequiredView(view, R.id.v_premium, "field 'mBgPremium' and method 'onShowPremiumDialog'");
    target.mBgPremium = v;
    premiumBackground = v;
    // DebouncingOnClickListener drops rapid repeat clicks, so a double tap opens the dialog once.
    v.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onShowPremiumDialog();
      }
    });
    target.mIvIconPremium = Utils.findRequiredViewAsType(view, R.id.iv_icon_premium, "field 'mIvIconPremium'", ImageView.class);
    target.mTvTitlePremium = Utils.findRequiredViewAsType(view, R.id.tv_title_premium, "field 'mTvTitlePremium'", TextView.class);
    target.mTvSummaryPremium = Utils.findRequiredViewAsType(view, R.id.tv_summary_premium, "field 'mTvSummaryPremium'", TextView.class);
    target.mCardPlus = Utils.findRequiredViewAsType(view, R.id.cardview_plus, "field 'mCardPlus'", CardView.class);
    v = Utils.findRequiredView(view, R.id.v_plus, "field 'mBgPlus' and method 'onShowPlusDialog'");
    target.mBgPlus = v;
    plusBackground = v;
    v.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onShowPlusDialog();
      }
    });
    target.mIvIconPlus = Utils.findRequiredViewAsType(view, R.id.iv_icon_plus, "field 'mIvIconPlus'", ImageView.class);
    target.mTvTitlePlus = Utils.findRequiredViewAsType(view, R.id.tv_title_plus, "field 'mTvTitlePlus'", TextView.class);
    target.mTvSummaryPlus = Utils.findRequiredViewAsType(view, R.id.tv_summary_plus, "field 'mTvSummaryPlus'", TextView.class);
    target.mTvBalance = Utils.findRequiredViewAsType(view, R.id.tv_out_balance, "field 'mTvBalance'", TextView.class);
    // This view is bound only for its click handler; no target field receives it.
    v = Utils.findRequiredView(view, R.id.v_cyvabex_out, "method 'onStartWalletOutActivity'");
    cyvabexOutView = v;
    v.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onStartWalletOutActivity();
      }
    });
  }

  @Override
  public void unbind() {
    MembershipActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields are, so any later unbind hits the check above and
    // throws.
    this.target = null;

    target.mBgPremium = null;
    target.mIvIconPremium = null;
    target.mTvTitlePremium = null;
    target.mTvSummaryPremium = null;
    target.mCardPlus = null;
    target.mBgPlus = null;
    target.mIvIconPlus = null;
    target.mTvTitlePlus = null;
    target.mTvSummaryPlus = null;
    target.mTvBalance = null;

    // Detaching the listeners drops the anonymous classes that reference the activity.
    premiumBackground.setOnClickListener(null);
    premiumBackground = null;
    plusBackground.setOnClickListener(null);
    plusBackground = null;
    cyvabexOutView.setOnClickListener(null);
    cyvabexOutView = null;
  }
}
