/*
 * Wallet screen showing a premium card, a plus card and the out-call credit balance. onCreate
 * registers with EventBus and with both membership managers as a toggle listener, and onDestroy
 * removes all three registrations so none of them keeps the destroyed activity. Card looks come
 * from the managers' current state, and the plus card is hidden while premium is active. A click
 * opens a purchase dialog, and its reference is kept so activity results can be offered to it.
 */
package com.zenrimex.cyvabex.plus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.data.CreditChangedEvent;
import com.zenrimex.cyvabex.discover.out.CreditManager;
import com.cyvabex.R;
import com.cyvabex.ui.ThemeManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MembershipActivity extends BaseActivity implements ToggleListener {

    @BindView(R.id.v_premium)
    View mBgPremium;
    @BindView(R.id.iv_icon_premium)
    ImageView mIvIconPremium;
    @BindView(R.id.tv_title_premium)
    TextView mTvTitlePremium;
    @BindView(R.id.tv_summary_premium)
    TextView mTvSummaryPremium;
    @BindView(R.id.cardview_plus)
    CardView mCardPlus;
    @BindView(R.id.v_plus)
    View mBgPlus;
    @BindView(R.id.iv_icon_plus)
    ImageView mIvIconPlus;
    @BindView(R.id.tv_title_plus)
    TextView mTvTitlePlus;
    @BindView(R.id.tv_summary_plus)
    TextView mTvSummaryPlus;
    @BindView(R.id.tv_out_balance)
    TextView mTvBalance;

    /**
     * The most recently shown dialogs, kept only for routing results in onActivityResult. Each
     * click replaces the reference.
     */
    private PremiumDialog premiumDialog;
    private PlusDialogFragment plusDialog;

    public static void start(Context context) {
        Intent intent = new Intent(context, MembershipActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.activity_membership;
    }

    @Override
    protected final String getToolbarTitle() {
        return getString(R.string.Wallet);
    }

    @Override
    protected final String getPageName() {
        return "MembershipActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        PlusManager.addListener(this);
        PremiumManager.addListener(this);
        refreshCards();
        // Shows the known balance at once. fetchCredit asks for a fresh one, and
        // onCyvaBexOutCreditsChanged updates the text on the main thread when a change event
        // arrives.
        mTvBalance.setText(CreditManager.getCredit());
        CreditManager.fetchCredit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Because of short-circuiting, the premium dialog sees the result first. The plus dialog
        // gets it only if the premium dialog declines, and the base class gets it only if both
        // decline.
        if (!(premiumDialog != null && premiumDialog.handleActivityResult(requestCode, resultCode, data))
                && !(plusDialog != null && plusDialog.handleActivityResult(requestCode, resultCode, data))) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        PremiumManager.removeListener(this);
        PlusManager.removeListener(this);
        super.onDestroy();
    }

    /**
     * The view ids for these click handlers are wired in MembershipActivity_ViewBinding:
     * v_premium, v_plus and v_cyvabex_out.
     */
    @OnClick
    void onShowPremiumDialog() {
        // "membershipActivity" is passed as the source of the request, as in the other two
        // handlers.
        premiumDialog = PremiumDialog.show(getSupportFragmentManager(), PremiumDialog.createArgumentsFrom("membershipActivity"));
    }

    @OnClick
    void onShowPlusDialog() {
        plusDialog = PlusDialogFragment.show(getSupportFragmentManager(), PlusDialogFragment.createArguments("membershipActivity"));
    }

    @OnClick
    void onStartWalletOutActivity() {
        WalletCyvaBexOutActivity.start(this, "membershipActivity");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCyvaBexOutCreditsChanged(CreditChangedEvent event) {
        mTvBalance.setText(CreditManager.getCredit());
    }

    @Override
    public final void onToggle(boolean on) {
        // Only a switch to on refreshes the cards and the balance. A switch to off leaves the
        // screen as it is until it is recreated.
        if (on) {
            refreshCards();
            CreditManager.fetchCredit();
        }
    }

    /**
     * Example: with premium true the premium card uses its purchased look and the plus card is
     * GONE whatever the plus state is. With both false, both cards show the accent ripple
     * background with primary and secondary text colours.
     */
    private void refreshCards() {
        boolean isPremium = PremiumManager.isPremium(this);
        mBgPremium.setBackgroundDrawable(isPremium ? getResources().getDrawable(R.drawable.bg_card_premium) : ThemeManager.accentRippleDrawable());
        mIvIconPremium.setImageResource(isPremium ? R.drawable.ic_wallet_premium_purchased : R.drawable.ic_wallet_premium);
        mTvTitlePremium.setTextColor(isPremium ? getResources().getColor(R.color.premium_purchased_text_color) : getResources().getColor(R.color.text_color_primary));
        mTvSummaryPremium.setTextColor(isPremium ? getResources().getColor(R.color.premium_purchased_text_color) : getResources().getColor(R.color.text_color_secondary));

        boolean isPlus = PlusManager.isVip(this);
        mBgPlus.setBackgroundDrawable(isPlus ? getResources().getDrawable(R.drawable.bg_card_plus) : ThemeManager.accentRippleDrawable());
        mIvIconPlus.setImageResource(isPlus ? R.drawable.ic_wallet_plus_purchased : R.drawable.ic_wallet_plus);
        mTvTitlePlus.setTextColor(isPlus ? getResources().getColor(R.color.white) : getResources().getColor(R.color.text_color_primary));
        mTvSummaryPlus.setTextColor(isPlus ? getResources().getColor(R.color.white) : getResources().getColor(R.color.text_color_secondary));

        mCardPlus.setVisibility(PremiumManager.isPremium(this) ? View.GONE : View.VISIBLE);
    }
}
