/*
 * Wires the activity's views and clicks for ButterKnife. The constructor looks up five views into
 * the activity's fields and attaches debounced click listeners to three premium cards and three
 * credit cards, keeping each clicked view so unbind can detach it. All three premium cards call
 * onShowPremiumDialog with the clicked view, which picks the plan from its id; each credit card
 * calls its own buy method. unbind may run once; it clears the activity's fields and every
 * listener.
 */
package com.zenrimex.cyvabex.plus;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvabex.R;

public class WalletCyvaBexOutActivity_ViewBinding implements Unbinder {
  private WalletCyvaBexOutActivity target;

  private View viewPremiumOneMonth;

  private View viewPremiumSixMonths;

  private View viewPremiumOneYear;

  private View viewPlusFiveCredits;

  private View viewPlusTenCredits;

  private View viewPlusTwentyFiveCredits;

  public WalletCyvaBexOutActivity_ViewBinding(final WalletCyvaBexOutActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup fails at once, naming the quoted field or method, if the layout lacks the id or
    // the view has another type.
    target.mTvPremium = Utils.findRequiredViewAsType(source, R.id.tv_premium, "field 'mTvPremium'", TextView.class);
    target.mViewPremiumItems = Utils.findRequiredView(source, R.id.ll_premium_items, "field 'mViewPremiumItems'");
    target.mTvBalance = Utils.findRequiredViewAsType(source, R.id.tv_balance, "field 'mTvBalance'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.item_premium_one_month, "method 'onShowPremiumDialog'");
    viewPremiumOneMonth = view;
    // DebouncingOnClickListener suppresses repeat clicks arriving in quick succession, so a double
    // tap does not start the flow twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShowPremiumDialog(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_premium_six_months, "method 'onShowPremiumDialog'");
    viewPremiumSixMonths = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShowPremiumDialog(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_premium_one_year, "method 'onShowPremiumDialog'");
    viewPremiumOneYear = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShowPremiumDialog(p0);
      }
    });
    // Credit cards call their no-argument buy method; the view is stored only so unbind can remove
    // the listener.
    view = Utils.findRequiredView(source, R.id.item_plus_five_credits, "method 'onBuy5Credits'");
    viewPlusFiveCredits = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBuy5Credits();
      }
    });
    view = Utils.findRequiredView(source, R.id.item_plus_ten_credits, "method 'onBuy10redits'");
    viewPlusTenCredits = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBuy10redits();
      }
    });
    view = Utils.findRequiredView(source, R.id.item_plus_twenty_five_credits, "method 'onBuy25Credits'");
    viewPlusTwentyFiveCredits = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBuy25Credits();
      }
    });
  }

  @Override
  public void unbind() {
    WalletCyvaBexOutActivity target = this.target;
    // A second unbind throws, since the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvPremium = null;
    target.mViewPremiumItems = null;
    target.mTvBalance = null;
    target.mRecyclerView = null;
    target.toolbar = null;

    // Listeners are removed from the stored views so later clicks no longer reach the activity.
    viewPremiumOneMonth.setOnClickListener(null);
    viewPremiumOneMonth = null;
    viewPremiumSixMonths.setOnClickListener(null);
    viewPremiumSixMonths = null;
    viewPremiumOneYear.setOnClickListener(null);
    viewPremiumOneYear = null;
    viewPlusFiveCredits.setOnClickListener(null);
    viewPlusFiveCredits = null;
    viewPlusTenCredits.setOnClickListener(null);
    viewPlusTenCredits = null;
    viewPlusTwentyFiveCredits.setOnClickListener(null);
    viewPlusTwentyFiveCredits = null;
  }
}
