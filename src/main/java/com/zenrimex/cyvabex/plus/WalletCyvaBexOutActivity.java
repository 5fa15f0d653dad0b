/*
 * Screen for buying calling credits and opening premium plans. onCreate fills three credit cards
 * and three premium cards with fixed counts and prices, shows the cached balance, lists links to
 * pricing and account activity, and starts a billing processor whose callbacks drive purchases. A
 * credit click checks apps, network and login, sends users without a stored username to phone
 * verification, and otherwise launches the store purchase; the verification result comes back
 * through onActivityResult with request codes 1 to 3. Each bought or already owned product goes
 * through consumePurchase, which records the payment with the server and waits for a notification
 * before consuming it at the store. pendingPurchases, ready and destroyed are shared by these
 * paths: back is ignored while a payment is pending or loading shows, and billing is released only
 * when no payment is pending.
 */
package com.zenrimex.cyvabex.plus;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenrimex.cyvabex.FeedbackActivity;
import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.analytics.Analytics2;
import com.zenrimex.cyvabex.base.BaseWhiteToolbarActivity;
import com.zenrimex.cyvabex.common.BaseActionBarActivity;
import com.zenrimex.cyvabex.data.CreditChangedEvent;
import com.zenrimex.cyvabex.discover.out.CreditManager;
import com.zenrimex.cyvabex.discover.out.PricingActivity;
import com.zenrimex.cyvabex.login.newlogin.VerifyPhoneActivity;
import com.zenrimex.cyvabex.security.HackAppDetector;
import com.zenrimex.cyvabex.util.DialogUtil;
import com.zenrimex.cyvabex.util.NullChecks;
import com.zenrimex.cyvabex.util.SdkVersion;
import com.zenrimex.cyvabex.util.ViewBackgrounds;
import com.zenrimex.cyvabex.util.WindowFlagUtils;
import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcUeDb;
import com.cyvabex.ui.LoginManager;
import com.cyvabex.ui.MtcNotify;
import com.cyvabex.ui.ThemeManager;

import global.juscall.android.MyBillActivity;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class WalletCyvaBexOutActivity extends BaseWhiteToolbarActivity implements com.anjlab.android.iab.v3.BillingProcessor.IBillingHandler, BaseQuickAdapter.OnItemClickListener, ToggleListener {

    @BindView(R.id.recycler_view) RecyclerView mRecyclerView;
    @BindView(R.id.tv_balance) TextView mTvBalance;
    @BindView(R.id.tv_premium) TextView mTvPremium;
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.ll_premium_items) View mViewPremiumItems;
    /**
     * Product of the last purchase started here; onBillingError logs it, so it is still null if an
     * error arrives before any purchase was started.
     */
    private String productId;
    private com.anjlab.android.iab.v3.BillingProcessor billingHelper;
    private Dialog loadingDialog;
    /**
     * Payments sent to the server and not yet answered; raised in consumePurchase and lowered by
     * its OK or fail notification. While above zero, back is ignored and the billing processor is
     * not released.
     */
    private int pendingPurchases = 0;
    private AlertDialog failDialog;
    private PremiumDialog premiumDialog;
    /**
     * False until onCreate finishes and while the loading dialog from setLoadingVisible(false) is
     * up; back is ignored until it is true again.
     */
    private boolean ready = false;
    /**
     * Set in onDestroy; after that setLoadingVisible does nothing, no success dialog is shown, and
     * an answered payment may release billing itself.
     */
    private boolean destroyed = false;

    /**
     * Highest stage reached, only ever raised by setProgressLevel: 1 once the views are set up, 2
     * once billing is initialized.
     */
    private int progress = 0;
    /**
     * Opens this screen; the from value is logged with the creditsShow event in onCreate.
     */
    public static void start(Context c, String from) {
        Intent intent = new Intent(c, WalletCyvaBexOutActivity.class);
        intent.putExtra("from", from);
        c.startActivity(intent);
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.activity_wallet_cyvabex_out;
    }

    @Override
    protected final String getToolbarTitle() {
        return getString(R.string.Out_call);
    }

    @Override
    protected final String getPageName() {
        return "WalletCyvaBexOutActivity";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From API 16 the layout extends behind the status bar; from API 19 the toolbar margin
        // below makes room for it.
        if (SdkVersion.isSdkAtLeast(16)) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        // Paired with EventBus.getDefault().unregister(this) in onDestroy. The two manager listeners are
        // removed there as well.
        EventBus.getDefault().register(this);
        PlusManager.addListener(this);
        PremiumManager.addListener(this);

        if (SdkVersion.isSdkAtLeast(19)) {
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the toolbar spans the full width at
            // its content height.
            RelativeLayout.LayoutParams params =
                    new RelativeLayout.LayoutParams(-1, -2);
            params.topMargin = WindowFlagUtils.getStatusBarHeight(this);
            toolbar.setLayoutParams(params);
        }

        // Each PlanItem names an included card layout whose count, unit and price views are filled
        // in; these credit items use the four-argument constructor, so they carry no tips text.
        PlanItem[] creditsItems = new PlanItem[3];
        creditsItems[0] = new PlanItem(R.id.item_plus_five_credits, "5", R.string.credits, "7.99");
        creditsItems[1] = new PlanItem(R.id.item_plus_ten_credits, "10", R.string.credits, "11.99");
        creditsItems[2] = new PlanItem(R.id.item_plus_twenty_five_credits, "25", R.string.credits, "36.99");
        for (PlanItem item : creditsItems) {
            View v = findViewById(item.viewId);
            TextView monthCountTV = (TextView) v.findViewById(R.id.tv_month_count);
            monthCountTV.setText(item.countText);
            monthCountTV.setTextColor(ThemeManager.getPrimaryColor());
            TextView monthTV = (TextView) v.findViewById(R.id.tv_month);
            monthTV.setText(item.titleResId);
            monthTV.setTextColor(ThemeManager.getPrimaryColor());
            TextView priceTV = (TextView) v.findViewById(R.id.tv_price);
            // Credit_format wraps the price text, for example 7.99 on the five-credit card.
            priceTV.setText(getString(R.string.Credit_format, item.priceText));
            ViewBackgrounds.applyCardBackground(v, Color.parseColor("#dfdfe4"));
        }

        PlanItem[] premiumItems = new PlanItem[3];
        // The fifth argument is the free credit count shown in the tips line, for example 5 on the
        // one-month card.
        premiumItems[0] = new PlanItem(R.id.item_premium_one_month, "1", R.string.Month, "9.99", "5");
        premiumItems[1] = new PlanItem(R.id.item_premium_six_months, "6", R.string.Months, "34.99", "10");
        premiumItems[2] = new PlanItem(R.id.item_premium_one_year, "12", R.string.Months, "54.99", "25");
        for (PlanItem item : premiumItems) {
            View v = findViewById(item.viewId);
            TextView monthCountTV = (TextView) v.findViewById(R.id.tv_month_count);
            monthCountTV.setText(String.valueOf(item.countText));
            monthCountTV.setTextColor(ThemeManager.getPrimaryColor());
            TextView monthTV = (TextView) v.findViewById(R.id.tv_month);
            monthTV.setText(item.titleResId);
            monthTV.setTextColor(ThemeManager.getPrimaryColor());
            TextView priceTV = (TextView) v.findViewById(R.id.tv_price);
            priceTV.setText(getString(R.string.Credit_format, item.priceText));
            TextView tipTV = (TextView) v.findViewById(R.id.tv_tips);
            tipTV.setText(getString(R.string.free_credits_format, item.tipsText));
            // Premium cards put the stroke background on their inner bg_stroke view, while the
            // credit cards above color the whole card view.
            ViewBackgrounds.applyCardBackground(v.findViewById(R.id.bg_stroke), Color.parseColor("#dfdfe4"));
        }
        // Hides the premium section at once if the user is already premium.
        refreshPremiumViews();

        // Shows the cached balance first. The fetch result arrives later through
        // CreditChangedEvent.
        mTvBalance.setText(CreditManager.getCredit());
        CreditManager.fetchCredit();

        List<ActivityItem> data = com.d.a.a.a.a(new ActivityItem[] {
                new ActivityItem(R.string.Pricing, PricingActivity.class),
                new ActivityItem(R.string.Account_activity, MyBillActivity.class)});
        WalletAdapter adapter = new WalletAdapter(data);
        adapter.setOnItemClickListener(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(adapter);

        // Stage 1: views are ready; onBillingInitialized later raises this to 2.
        setProgressLevel(1);
        ready = true;
        // Created last, after the views and ready flag are set, because its callbacks use the
        // adapter-free state above and may call consumeOwnedPurchases at once.
        billingHelper = new com.anjlab.android.iab.v3.BillingProcessor(this, getString(R.string.in_app_billing_base64_encoded_public_key), this);
        Analytics2.logEvent(this, "creditsShow", new String[] {
                "from", getIntent().getStringExtra("from")
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The premium dialog gets the result first; only when it does not take it are the billing
        // processor and then the base class given the result. Request codes 1, 2 and 3 come from
        // the phone verification started by the three credit buttons, so an OK result resumes the
        // matching purchase, for example code 2 buys ten credits.
        if (premiumDialog == null || !premiumDialog.handleActivityResult(requestCode, resultCode, data)) {
            if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == 1) {
                    purchaseFiveCredits();
                } else if (requestCode == 2) {
                    purchaseTenCredits();
                } else if (requestCode == 3) {
                    purchaseTwentyFiveCredits();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back does nothing while a payment awaits the server or the loading dialog is up.
        if (!hasPendingPurchases() && ready) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // destroyed is set before disposeBillingIfIdle, so if a payment is still pending, its OK
        // handler calls disposeBillingIfIdle again later.
        destroyed = true;
        disposeBillingIfIdle();
        PremiumManager.removeListener(this);
        PlusManager.removeListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent returning the newest intent.
        setIntent(intent);
    }

    @Override
    public final void onToggle(boolean premium) {
        // Only a switch to premium acts: the premium offers are hidden and the balance is fetched
        // again; a switch away leaves the screen unchanged.
        if (premium) {
            refreshPremiumViews();
            CreditManager.fetchCredit();
        }
    }

    private void refreshPremiumViews() {
        // Premium users see neither the premium label nor the premium plan cards; all others see
        // both.
        boolean premium = PremiumManager.isPremium(this);
        mTvPremium.setVisibility(premium ? View.GONE : View.VISIBLE);
        mViewPremiumItems.setVisibility(premium ? View.GONE : View.VISIBLE);
    }

    /**
     * Delivered on the main thread; reads the saved balance from CreditManager rather than from
     * the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void ononCyvaBexOutCreditsChanged(CreditChangedEvent event) {
        mTvBalance.setText(CreditManager.getCredit());
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Opens the activity class stored with the tapped row, either pricing or account activity.
        ActivityItem item = NullChecks.requireNonNull((ActivityItem) adapter.getItem(position));
        startActivity(new Intent(this, item.targetActivity));
    }

    @Override
    public final void onBillingInitialized() {
        log("onBillingInitialized");
        // Products stay owned at the store until a server OK notification consumes them, so once
        // billing is ready this retries any left owned from earlier attempts.
        setProgressLevel(2);
        consumeOwnedPurchases();
    }

    @Override
    public final void onProductPurchased(String productId, com.anjlab.android.iab.v3.TransactionDetails info) {
        log("onProductPurchased: " + productId);
        Analytics2.logEvent(this, "creditsPurchaseResult", new String[] {
                "product", productId, "result", "ok"
        });
        // A fresh purchase: the success dialog may be shown, and owned is false so the result is
        // logged under cyvabexCreditsResult.
        consumePurchase(productId, info, true, false);
    }

    @Override
    public final void onBillingError(int errorCode, Throwable error) {
        log("onBillingError: " + errorCode);
        // Code 1 is logged as a cancel and shows nothing to the user; every other code is logged
        // as a fail together with the code.
        if (errorCode == 1) {
            Analytics2.logEvent(this, "creditsPurchaseResult", new String[] {
                    "product", productId, "result", "cancel"
            });
        } else {
            Analytics2.logEvent(this, "creditsPurchaseResult", new String[] {
                    "product", productId, "result", "fail", "error", String.valueOf(errorCode)
            });
        }
        // Code 7 retries consumption of owned products, code 101 offers the store page or
        // feedback, and any other code except 1 shows a toast.
        if (errorCode == 7) {
            consumeOwnedPurchases();
        } else if (errorCode == 101) {
            // A fail dialog already on screen is not stacked with a second one.
            if (failDialog == null || !failDialog.isShowing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.Failed_to_load_product_description);
                // Open the store page, falling back to the web page when no store app is installed
                builder.setPositiveButton(R.string.Check, (dialog, which) -> {
                    String packageName = getPackageName();
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + packageName)));
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
                    }
                });
                builder.setNegativeButton(R.string.Feedback, (dialog, which) ->
                        startActivity(new Intent(this, FeedbackActivity.class)));
                failDialog = builder.create();
                failDialog.show();
            }
        } else if (errorCode != 1) {
            Toast.makeText(this, R.string.Temporarily_unavailable, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void onPurchaseHistoryRestored() {
        log("onPurchaseHistoryRestored");
    }


    @OnClick({R.id.item_premium_one_month, R.id.item_premium_six_months, R.id.item_premium_one_year})
    void onShowPremiumDialog(View view) {
        // Maps the tapped card to the plan type passed to PremiumDialog: one month gives 2, six
        // months 1, one year 0, and any other id 1. The dialog is kept so onActivityResult can
        // offer it results first.
        int id = view.getId();
        int premiumType ;
        if (id == R.id.item_premium_one_month) {
            premiumType = 2;
        } else if (id == R.id.item_premium_six_months) {
            premiumType = 1;
        } else if (id == R.id.item_premium_one_year) {
            premiumType = 0;
        } else {
            premiumType = 1;
        }
        premiumDialog = PremiumDialog.show(getSupportFragmentManager(), PremiumDialog.createArguments(premiumType, "walletCyvaBexOutActivity"));
    }

    @OnClick(R.id.item_plus_five_credits) void onBuy5Credits() {
        // Blocked with a toast when HackAppDetector reports a hit, the network check fails or the
        // user is not logged in.
        if (HackAppDetector.checkHackApps(this) || !LoginManager.checkNetwork() || !LoginManager.isLoggedIn()) {
            Toast.makeText(this, R.string.Temporarily_unavailable, Toast.LENGTH_SHORT).show();
            return;
        }
        String u = MtcUeDb.Mtc_UeDbGetUserName();
        // Without a stored username the phone is verified first; request code 1 brings the result
        // back to onActivityResult, which then buys five credits.
        if (TextUtils.isEmpty(u)) {
            VerifyPhoneActivity.start(this, "outBuyCredits", 1);
        } else {
            purchaseFiveCredits();
        }
    }

    @OnClick(R.id.item_plus_ten_credits) void onBuy10redits() {
        if (HackAppDetector.checkHackApps(this) || !LoginManager.checkNetwork() || !LoginManager.isLoggedIn()) {
            Toast.makeText(this, R.string.Temporarily_unavailable, Toast.LENGTH_SHORT).show();
            return;
        }
        String u = MtcUeDb.Mtc_UeDbGetUserName();
        if (TextUtils.isEmpty(u)) {
            // Request code 2 lets onActivityResult resume the ten-credit purchase after
            // verification.
            VerifyPhoneActivity.start(this, "outBuyCredits", 2);
        } else {
            purchaseTenCredits();
        }
    }

    @OnClick(R.id.item_plus_twenty_five_credits) void onBuy25Credits() {
        if (HackAppDetector.checkHackApps(this) || !LoginManager.checkNetwork() || !LoginManager.isLoggedIn()) {
            Toast.makeText(this, R.string.Temporarily_unavailable, Toast.LENGTH_SHORT).show();
            return;
        }
        String u = MtcUeDb.Mtc_UeDbGetUserName();
        if (TextUtils.isEmpty(u)) {
            // Request code 3 lets onActivityResult resume the twenty-five-credit purchase after
            // verification.
            VerifyPhoneActivity.start(this, "outBuyCredits", 3);
        } else {
            purchaseTwentyFiveCredits();
        }
    }

    private void purchaseFiveCredits() {
        // Remembers the product for error logging, logs the click and launches the store purchase;
        // the result arrives in onProductPurchased or onBillingError.
        productId = "cyvabex.out.credit.5";
        Analytics2.logEvent(this, "creditsPurchaseClick", new String[] {
                "product", productId
        });
        billingHelper.purchase(this, "cyvabex.out.credit.5");
    }

    private void purchaseTenCredits() {
        // Same flow as purchaseFiveCredits with the ten-credit product.
        productId = "cyvabex.out.credit.10";
        Analytics2.logEvent(this, "creditsPurchaseClick", new String[] {
                "product", productId
        });
        billingHelper.purchase(this, "cyvabex.out.credit.10");
    }

    private void purchaseTwentyFiveCredits() {
        // Same flow as purchaseFiveCredits with the twenty-five-credit product.
        productId = "cyvabex.out.credit.25";
        Analytics2.logEvent(this, "creditsPurchaseClick", new String[] {
                "product", productId
        });
        billingHelper.purchase(this, "cyvabex.out.credit.25");
    }
    /**
     * Counts the payment as pending and sends the store purchase data to the server through
     * CreditManager.recordPayment, registering a notify callback for the answer. showSuccessDialog
     * is true only for fresh purchases; owned only picks the analytics event name. The store copy
     * is consumed only on the OK notification, so a failed or unanswered payment leaves the
     * product owned for consumeOwnedPurchases to retry.
     */
    private void consumePurchase(final String productId, com.anjlab.android.iab.v3.TransactionDetails info,
                                 final boolean showSuccessDialog, final boolean owned) {
        // false means not ready: ready drops and the loading dialog appears, which also blocks
        // back.
        setLoadingVisible(false);
        pendingPurchases++;
        // The full purchase data, not just the product id, is what the server records.
        final com.anjlab.android.iab.v3.PurchaseData googlePurchaseId = info.purchaseInfo.purchaseData;
        final String eventName = owned ? "cyvabexCreditsOwnedResult" : "cyvabexCreditsResult";
        CreditManager.recordPayment(googlePurchaseId, MtcNotify.addCallback(new MtcNotify.NotifyCallback() {
            @Override
            public void onNotify(String name, int id, String info) {
                log("consume mtcNotified name:" + name + "info:" + info);
                switch (name) {
                    case "MtcPaymentExecuteActionOkNotification":
                        // The payment stops counting as pending before the store consume, so a
                        // destroyed screen can release billing right after.
                        pendingPurchases--;
                        billingHelper.consumePurchase(productId);
                        // onDestroy skipped the release while this payment was pending; it happens
                        // now if no other payment is still pending.
                        if (destroyed) {
                            disposeBillingIfIdle();
                        }
                        try {
                            JSONObject json = new JSONObject(info);
                            // Payment details sit under MtcPaymentInformationKey; if that object
                            // is missing the next line throws, and the catch logs a json failure.
                            JSONObject r = json.optJSONObject("MtcPaymentInformationKey");
                            String curCredit = r.optString("curCredit");
                            String reason = r.optString("reason");
                            String userType = r.optString("userType");
                            // userType 2 gets the fake-user dialog instead of a balance update;
                            // the handler returns without saving credit or user type.
                            if (TextUtils.equals(userType, "2")) {
                                setLoadingVisible(true);
                                CreditManager.showFakeUserDialog(WalletCyvaBexOutActivity.this);
                                Analytics2.logEvent(JApplication.instance, eventName, new String[]{
                                        "result", "fail", "error", "fakeUser", "product", productId
                                });
                                return;
                            }
                            // reason 1 is success: curCredit, for example 25, is shown in the
                            // dialog and saved as the balance. Any other reason is logged as
                            // reasonNot1 and saves nothing.
                            if ("1".equals(reason)) {
                                Analytics2.logEvent(JApplication.instance, eventName, new String[]{
                                        "result", "ok", "product", productId
                                });
                                // Only fresh purchases on a live screen get a dialog; owned
                                // retries update the balance silently.
                                if (!destroyed && showSuccessDialog) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(WalletCyvaBexOutActivity.this);
                                    builder.setMessage(getString(R.string.Buy_credits_successfully_format, curCredit));
                                    builder.setPositiveButton(R.string.OK, null);
                                    builder.setCancelable(false);
                                    Dialog d = builder.create();
                                    d.setCanceledOnTouchOutside(false);
                                    d.show();
                                }
                                // Saved whether or not the dialog was shown.
                                CreditManager.saveCredit(curCredit);
                                CreditManager.saveUserType(userType);
                            } else {
                                Analytics2.logEvent(JApplication.instance, eventName, new String[]{
                                        "result", "fail", "error", "reasonNot1", "product", productId
                                });
                            }
                        } catch (Exception e) {
                            Analytics2.logEvent(JApplication.instance, eventName, new String[]{
                                    "result", "fail", "error", "json", "product", productId
                            });
                            e.printStackTrace();
                        }
                        // Dismisses the loading dialog and re-enables back, also after a parse
                        // failure.
                        setLoadingVisible(true);
                        break;
                    // Server failure: the product stays owned at the store, and the fail dialog's
                    // button retries every owned product through consumeOwnedPurchases.
                    case "MtcPaymentExecuteActionDidFailNotification":
                        Analytics2.logEvent(JApplication.instance, eventName, new String[]{
                                "result", "fail", "error", "failNotification", "product", productId
                        });
                        setLoadingVisible(true);
                        pendingPurchases--;
                        PremiumUtils.showPurchaseFailDialog(WalletCyvaBexOutActivity.this,
                                getString(R.string.credits), (dialog, which) -> consumeOwnedPurchases());
                        break;
                }
                // Reached after either handled case and after any other notification name; the
                // fake-user branch returns before this line.
                MtcNotify.removeCallback(id, this);
            }
        }));

    }

    final void consumeOwnedPurchases() {
        // Each product the billing processor lists as owned goes through consumePurchase with no
        // success dialog and the owned event name; an empty list does nothing.
        List<String> productIds = billingHelper.listOwnedProducts();
        for (String productId : productIds) {
            consumePurchase(productId, billingHelper.getPurchaseTransactionDetails(productId), false, true);
        }
    }

    private void setProgressLevel(int progress) {
        // Only raises the stage: once it is 2, setProgressLevel(1) leaves it at 2.
        if (this.progress < progress) {
            this.progress = progress;
        }
    }

    private boolean hasPendingPurchases() {
        return pendingPurchases > 0;
    }

    /**
     * Skipped while payments are pending, because their OK handler still calls
     * billingHelper.consumePurchase(productId).
     */
    private void disposeBillingIfIdle() {
        // Called from onDestroy and from the OK handler of a payment answered after destruction.
        if (!hasPendingPurchases() && billingHelper != null) {
            billingHelper.release();
        }
    }

    private void setLoadingVisible(boolean show) {
        // show true means ready: ready becomes true and the loading dialog is dismissed; false
        // sets ready to false and shows a new progress dialog. Nothing happens once destroyed.
        if (!destroyed) {
            ready = show;
            if (ready) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            } else {
                loadingDialog = DialogUtil.showProgressDialog(this, R.string.Loading);
            }
        }
    }

    /**
     * List of rows that open other screens; each row gets the theme's accent ripple background and
     * its title string.
     */
    private final class WalletAdapter extends BaseQuickAdapter<ActivityItem, BaseViewHolder> {

        WalletAdapter(List<ActivityItem> data) {
            super(R.layout.item_wallet_list, data);
        }

        @Override
        public final BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            BaseViewHolder holder = super.onCreateViewHolder(parent, viewType);
            android.support.v4.view.ViewCompat.setBackground(holder.itemView, ThemeManager.accentRippleDrawable());
            return holder;
        }

        @Override
        protected final void convert(BaseViewHolder helper, ActivityItem item) {
            ActivityItem activityItem = item;
            helper.setText(R.id.tv_title, activityItem.titleResId);
        }
    }

    /**
     * Row model: a title string resource and the activity class the row opens.
     */
    private final class ActivityItem {

        int titleResId;
        Class<? extends BaseActionBarActivity> targetActivity;

        public ActivityItem(int t, Class<? extends BaseActionBarActivity> a) {
            this.titleResId = t;
            this.targetActivity = a;
        }
    }

    /**
     * Card model: the included layout id, count text, unit string resource, price text and, for
     * premium plans only, the free credit tips text.
     */
    private final class PlanItem {

        int viewId;
        String countText;
        int titleResId;
        String priceText;
        String tipsText;

        public PlanItem(int vi, String ct, int ti, String pr) {
            this.viewId = vi;
            this.countText = ct;
            this.titleResId = ti;
            this.priceText = pr;
        }

        public PlanItem(int vi, String ct, int ti, String pr, String tipsText) {
            this.viewId = vi;
            this.countText = ct;
            this.titleResId = ti;
            this.priceText = pr;
            this.tipsText = tipsText;
        }
    }
}
