/*
 * Shows the premium subscription dialog: three plan cards, an auto-scrolling feature pager, and a
 * purchase button wired to the in-app billing helper. onCreateView builds the views, reads the
 * saved premium state and starts billing setup, whose success registers a purchases-updated
 * receiver and queries the inventory. The inventory listener fills in real prices and discounts
 * and finds existing purchases, and a purchase click waits for that query through the
 * purchaseRequested flag. A finished purchase or restore is sent to the server through
 * PremiumManager.subscribe, then saved locally and reflected by updateViews. onDestroyView
 * unregisters the receiver and nulls billingHelper, and every billing callback checks that field
 * first.
 */
package com.zenrimex.cyvabex.plus;

import com.cyvabex.R;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zenrimex.cyvabex.util.DialogUtil;
import com.zenrimex.cyvabex.util.Toasts;
import com.zenrimex.cyvabex.analytics.Analytics2;
import com.zenrimex.cyvabex.billing.util.BillingResult;
import com.zenrimex.cyvabex.billing.util.IabBroadcastReceiver;
import com.zenrimex.cyvabex.billing.util.IabHelper;
import com.zenrimex.cyvabex.billing.util.Inventory;
import com.zenrimex.cyvabex.billing.util.Purchase;
import com.zenrimex.cyvabex.billing.util.SkuDetails;
import com.zenrimex.cyvabex.common.BaseDialogFragment;
import com.zenrimex.cyvabex.common.WeakHandler;
import com.zenrimex.cyvabex.security.HackAppDetector;
import com.cyvabex.ui.CurrencySymbols;
import com.cyvabex.ui.DebugLog;
import com.cyvabex.ui.LoginManager;
import com.cyvabex.view.CirclePageIndicator;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class PremiumDialog extends BaseDialogFragment implements View.OnClickListener, IabBroadcastReceiver.Listener, SubscriptionProducts {

    /**
     * Removes any fragment already tagged "PremiumDialog" in its own committed transaction, then
     * shows a new instance under the same tag, so repeated calls leave only one such dialog
     * registered.
     */
    public static PremiumDialog show(FragmentManager manager, Bundle arguments) {
        FragmentTransaction transaction = manager.beginTransaction();
        Fragment preFragment = manager.findFragmentByTag("PremiumDialog");
        if (preFragment != null) {
            transaction.remove(preFragment);
        }
        transaction.commit();

        PremiumDialog dialog = new PremiumDialog();
        dialog.show(manager, "PremiumDialog");
        dialog.setArguments(arguments);
        return dialog;
    }

    /**
     * Builds the arguments read in onCreateView: the plan index to preselect (0 annual, 1 six
     * months, 2 monthly, by the onClick mapping) and the "from" value sent with the vipShow
     * analytics event.
     */
    public static Bundle createArguments(int defSelectedIndex, String from) {
        Bundle arguments = new Bundle();
        arguments.putInt("default_selected_index", defSelectedIndex);
        arguments.putString("from", from);
        return arguments;
    }

    /**
     * Same as createArguments with the six-month plan (index 1) preselected.
     */
    public static Bundle createArgumentsFrom(String from) {
        Bundle arguments = new Bundle();
        arguments.putInt("default_selected_index", 1);
        arguments.putString("from", from);
        return arguments;
    }

    private TextView daysLeftView;
    private Button purchaseButton;
    private ViewPager viewPager;
    private CirclePageIndicator pageIndicator;
    private FeaturePagerAdapter featureAdapter;

    /**
     * True only when the user holds an auto-renewing subscription; together with selectedIndex >=
     * 0 it locks the plan cards and the purchase button in updateViews.
     */
    private boolean hasPurchased = false;
    /**
     * Set at the end of onCreateView from HackAppDetector; when false the purchase button fails
     * and dismisses the dialog instead of buying.
     */
    private boolean safetyNetPassed = true;
    /**
     * Becomes true on the first inventory reply, success or failure; until then a purchase click
     * only shows a loading dialog and waits.
     */
    private boolean inventoryLoaded = false;
    /**
     * Records a purchase click that arrived before the inventory, so the inventory listener can
     * continue it with restoreOrPurchase.
     */
    private boolean purchaseRequested = false;
    /**
     * Index into productIds of the owned plan, or negative when none is owned; overwritten from
     * PremiumManager in onCreateView and then by each inventory reply.
     */
    private int selectedIndex = -2;
    private String selectedProduct = "";
    private Dialog loadingDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window.requestFeature has to run before the dialog's content is set, so the title bar is
        // removed here, before the view is returned.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        View v = inflater.inflate(R.layout.cyvabex_premium, null);

        planViews = new View[3];
        // Each card's view id comes from product.type, its month count from product.reason and its
        // placeholder price from product.token; the inventory listener later replaces the price
        // with store data.
        for (int i = 0; i < products.length; i++) {
            SubscriptionInfo product = products[i];
            View view = v.findViewById(product.type);
            planViews[i] = view;
            view.setOnClickListener(this);
            TextView month = (TextView) view.findViewById(R.id.tv_month);
            // Only the monthly product gets the singular "Month" label; every other plan reads
            // "Months".
            if ("com.cyvabex.android.premium.monthly".equals(productIds[i])) {
                month.setText(R.string.Month);
            } else {
                month.setText(R.string.Months);
            }
            TextView tips = (TextView) view.findViewById(R.id.tv_tips);
            TextView tvSave = (TextView) view.findViewById(R.id.tv_discount);
            // These fixed discount percentages are shown until an inventory query writes
            // percentages computed from store prices.
            if ("com.cyvabex.android.premium.annually".equals(productIds[i])) {
                tips.setText(R.string.Best_value);
                tvSave.setText(getString(R.string.Save_percent_format, "55"));
            } else if ("com.cyvabex.android.premium.6months".equals(productIds[i])) {
                tips.setText(R.string.Most_popular);
                tvSave.setText(getString(R.string.Save_percent_format, "42"));
            }
            TextView tvValue = (TextView) view.findViewById(R.id.tv_month_count);
            tvValue.setText(String.valueOf(product.reason));
            TextView tvPrice = (TextView) view.findViewById(R.id.tv_price);
            tvPrice.setText(product.token);
        }

        purchaseButton = (Button) v.findViewById(R.id.purchase_button_inner);
        ViewCompat.setBackground(purchaseButton, ContextCompat.getDrawable(getContext(), R.drawable.bg_premium_button_selector));
        purchaseButton.setOnClickListener(this);

        daysLeftView = (TextView) v.findViewById(R.id.days_left);

        // A non-negative saved state means a plan is already owned, so hasPurchased starts true
        // and updateViews locks the purchase controls before billing answers.
        selectedIndex = PremiumManager.getPremiumState(getActivity());
        hasPurchased = selectedIndex >= 0;

        viewPager = (ViewPager) v.findViewById(R.id.viewPager);
        List<Margins> features = new ArrayList<>();
        features.add(new Margins(R.drawable.ic_premium_out, R.string.Out_call, R.string.CyvaBex_Out_service_summary1, R.drawable.bg_vip_feature_min));
        features.add(new Margins(R.drawable.ic_premium_out, R.string.Out_call, R.string.CyvaBex_Out_service_summary2, R.drawable.bg_vip_feature_min));
        features.add(new Margins(R.drawable.ic_premium_no_ads, R.string.Turn_off_Ads, 0, R.drawable.bg_vip_feature_no_ads));
        features.add(new Margins(R.drawable.ic_premium_ringtones, R.string.All_ringtones, 0, R.drawable.bg_vip_feature_ringtones));
        features.add(new Margins(R.drawable.ic_premium_themes, R.string.All_themes, 0, R.drawable.bg_vip_feature_themes));
        featureAdapter = new FeaturePagerAdapter(features, true);
        // Runs before setAdapter, so the first feature page is usually not built yet; selectPlan
        // then only stores the discount text on the adapter.
        selectPlan(getArguments().getInt("default_selected_index"));
        viewPager.setAdapter(featureAdapter);
        // "default_scroll_index" is not written by either argument builder, so the pager starts at
        // page 0 unless a caller adds that key.
        viewPager.setCurrentItem(getArguments().getInt("default_scroll_index", 0));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Every scroll state change, including the one caused by the automatic scroll,
            // reschedules the next tick, which keeps the 3-second rotation going and restarts the
            // delay after a manual swipe.
            @Override
            public void onPageScrollStateChanged(int state) {
                scheduleAutoScroll();
            }
        });

        pageIndicator = (CirclePageIndicator) v.findViewById(R.id.button_pager_indicator);
        pageIndicator.setViewPager(viewPager);

        try {
            // Uses reflection to set the ViewPager's declared field "d" to a SlowScroller; if any
            // of the three caught exceptions occurs it is printed and the pager keeps its existing
            // behaviour.
            Field scroller = ViewPager.class.getDeclaredField("d");
            scroller.setAccessible(true);
            SlowScroller pagerScroller = new SlowScroller(viewPager.getContext());
            scroller.set(viewPager, pagerScroller);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        updateViews();

        String base64EncodedPublicKey = getString(R.string.in_app_billing_base64_encoded_public_key);
        billingHelper = new IabHelper(getActivity(), base64EncodedPublicKey);
        billingHelper.init();
        // Setup is asynchronous, and the listener can run after onDestroyView has disposed and
        // nulled billingHelper, so it returns early in that case.
        billingHelper.startSetup(new IabHelper.SetupFinishedListener() {
            @Override
            public void onSetupFinished(BillingResult result) {
                if (billingHelper == null) {
                    return;
                }
                if (!result.isFailure()) {
                    broadcastReceiver = new IabBroadcastReceiver(PremiumDialog.this);
                    IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                    // The receiver is registered only after a successful setup; onDestroyView
                    // unregisters it only when it is non-null, which matches this path.
                    getActivity().registerReceiver(broadcastReceiver, broadcastFilter);
                    try {
                        // The first query asks for product details of every productIds entry so
                        // the listener can show prices; later queries from notifyReceived pass
                        // false and null.
                        billingHelper.queryInventoryAsync(
                                true, Arrays.asList(SubscriptionProducts.productIds),
                                inventoryListener);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // After a failed setup the views are refreshed from the saved state; no
                    // inventory reply will come, so inventoryLoaded stays false.
                    updateViews();
                }
            }
        });

        Analytics2.logEvent(getActivity(), "vipShow", new String[] {"type", "premium", "from", getArguments().getString("from")});
        safetyNetPassed = !HackAppDetector.checkHackApps(getActivity());

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeMessages(AUTO_SCROLL_WHAT);
        if (broadcastReceiver != null) {
            getActivity().unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
        if (billingHelper != null) {
            try {
                billingHelper.dispose();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        billingHelper = null;
    }

    /**
     * Message code used only for the auto-scroll tick; scheduleAutoScroll and onDestroyView remove
     * it by this value.
     */
    private Handler handler = new AutoScrollHandler(this);;
    private static final int AUTO_SCROLL_WHAT = 9000;

    @Override
    public void onResume() {
        super.onResume();
        scheduleAutoScroll();
    }

    /**
     * Removing pending ticks before posting keeps at most one auto-scroll message queued, however
     * often this is called.
     */
    final void scheduleAutoScroll() {
        handler.removeMessages(AUTO_SCROLL_WHAT);
        handler.sendEmptyMessageDelayed(AUTO_SCROLL_WHAT, 3000L);
    }
    
    private static final class AutoScrollHandler extends WeakHandler {
        public AutoScrollHandler(PremiumDialog target) {
            super(target);
        }

        @Override
        public void handleMessage(Message msg, Object target) {
            PremiumDialog ref = (PremiumDialog) target;
            if (msg.what == AUTO_SCROLL_WHAT) {
                int next = (ref.viewPager.getCurrentItem() + 1) % ref.featureAdapter.getCount();
                ref.viewPager.setCurrentItem(next, true);
            }
        }
    }

    ///////////////////////////////BroadCast Receiver///////////////////////////////

    @Override
    public void notifyReceived() {
        try {
            billingHelper.queryInventoryAsync(false, null, inventoryListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Card ids map to plan indices: one year is 0, six months 1 and one month 2, the same
        // order the inventory listener uses for planViews.
        if (id == R.id.plus_one_month) {
            selectPlan(2);
        } else if (id == R.id.plus_six_months) {
            selectPlan(1);
        } else if (id == R.id.plus_one_year) {
            selectPlan(0);
        } else if (id == R.id.purchase_button_inner) {
            // Checks run in order: the hack-app result, then subscription support, and only then
            // the purchase itself.
            if (!safetyNetPassed) {
                Analytics2.logEvent(getActivity(), "vipClick", new String[] {"type", "premium", "product", selectedProduct, "action", "safetyNetCheckNotPassed"});
                onPurchaseFailed("safetyNetCheckNotPassed");
                dismiss();
            } else if (!billingHelper.isSubscriptionsSupported()) {
                Analytics2.logEvent(getActivity(), "vipClick", new String[] {"type", "premium", "product", selectedProduct, "action", "subscriptionNotSupported"});
                onPurchaseFailed("subscriptionNotSupported");
            } else {
                purchaseRequested = true;
                // Without an inventory the owned-plan state is unknown, so the click is parked in
                // purchaseRequested and the loading dialog stays until the inventory listener
                // dismisses it and proceeds.
                if (!inventoryLoaded) {
                    loadingDialog = DialogUtil.showProgressDialog(getContext(), R.string.Loading);
                } else {
                    restoreOrPurchase();
                }
            }
        }
    }

    private void selectPlan(int selection) {
        // The first feature page shows the selected plan's discount; the value is stored on the
        // adapter, and an already-built first page is also updated in place, but only when its
        // summary string is the one that takes a format argument.
        if (featureAdapter != null) {
            // The first feature page's summary shows the discount of the selected plan
            String summaryArg = featureAdapter.summary = discountPercents[selection];
            View firstPage = featureAdapter.cachedViews[0];
            if (firstPage != null && firstPage.getContext() != null) {
                Margins feature = featureAdapter.features.get(0);
                if (feature.right == R.string.CyvaBex_Out_service_summary1) {
                    String summary = firstPage.getContext().getString(feature.right, summaryArg);
                    ((TextView) firstPage.findViewById(R.id.tv_summary)).setText(summary);
                }
            }
        }

        // Only the selected card is marked selected, and its discount and tip labels are shown
        // unless it is the monthly card at index 2, so monthly never shows a badge.
        selectedProduct = productIds[selection];
        for (int i = 0; i < planViews.length; i++) {
            planViews[i].setSelected(i == selection);
            boolean hot = (i != 2) && (i == selection);
            ((TextView) planViews[i].findViewById(R.id.tv_discount)).setVisibility(hot ? View.VISIBLE : View.GONE);
            ((TextView) planViews[i].findViewById(R.id.tv_tips)).setVisibility(hot ? View.VISIBLE : View.GONE);
            TextView month = (TextView) planViews[i].findViewById(R.id.tv_month);
            if ("com.cyvabex.android.premium.monthly".equals(productIds[i])) {
                month.setText(R.string.Month);
            } else {
                month.setText(R.string.Months);
            }
        }
    }

    View[] planViews = new View[0];

    /**
     * The hosting activity has to forward its activity results here so the billing helper can
     * finish the purchase flow; returns false once the helper has been disposed.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.info("PremiumDialog", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        return billingHelper != null && billingHelper.handleActivityResult(requestCode, resultCode, data);
    }

    private void restoreOrPurchase() {
        // Restores instead of buying only when an auto-renewing plan is owned and the inventory
        // supplied a purchase to resend; otherwise it goes straight to the store purchase flow.
        if (selectedIndex >= 0 && hasPurchased && pendingPurchase != null) {
            Analytics2.logEvent(getActivity(), "vipClick", new String[] {"type", "premium", "product", selectedProduct, "action", "restore"});
            loadingDialog = DialogUtil.showProgressDialog(getContext(), R.string.Loading);
            // Sends the stored purchase to the server tagged "restorePremium"; response code 1
            // counts as success, and any other code falls back to a new purchase flow.
            PremiumManager.subscribe(getActivity().getPackageName(), pendingPurchase.sku, pendingPurchase.originalJson, pendingPurchase.token, "restorePremium", responseCode -> {
                if (responseCode == 1) {
                    DebugLog.info("PremiumDialog", "Restore successful.");
                    // Local state is saved only when the purchased SKU is one of productIds; its
                    // expiry comes from PremiumManager.computeExpireTime for that plan index.
                    if (Arrays.asList(productIds).indexOf(pendingPurchase.sku) >= 0) {
                        hasPurchased = pendingPurchase.autoRenewing;
                        selectedIndex = Arrays.asList(productIds).indexOf(pendingPurchase.sku);

                        long expire = PremiumManager.computeExpireTime(pendingPurchase, selectedIndex);
                        PremiumManager.saveState(getActivity(), selectedIndex);
                        PremiumManager.saveExpireTime(getActivity(), expire);
                        updateViews();
                    }

                } else {
                    DebugLog.info("PremiumDialog", "Restore failed.");
                    launchPurchaseFlow();
                }
                loadingDialog.dismiss();
            });

        } else {
            Analytics2.logEvent(getActivity(), "vipClick", new String[] {"type", "premium", "product", selectedProduct, "action", "purchase"});
            launchPurchaseFlow();
        }
        // Cleared right away, before the asynchronous restore answers, so a later inventory reply
        // does not start another restore or purchase.
        purchaseRequested = false;
    }

    /**
     * Starts a "subs" purchase for the selected product; the result arrives in
     * purchaseFinishedListener, and a thrown exception is reported as
     * "launchPurchaseFlowException".
     */
    private void launchPurchaseFlow() {
        DebugLog.info("PremiumDialog", "Launching purchase flow for vip subscription.");
        String oldSelectedProduct = selectedProduct;
        try {
            billingHelper.launchPurchaseFlow(getActivity(), selectedProduct, "subs", purchaseFinishedListener, oldSelectedProduct);
        } catch (Exception e) {
            onPurchaseFailed("launchPurchaseFlowException");
        }
    }

    IabHelper billingHelper;
    private IabBroadcastReceiver broadcastReceiver;

    /**
     * Locks the cards and shows "Purchased" when an auto-renewing plan is owned; otherwise
     * re-enables them. The days-left label shows the days PremiumManager reports and is hidden
     * when that is 0 or less.
     */
    public final void updateViews() {
        if (selectedIndex >= 0 && hasPurchased) {
            for (View planView : planViews) {
                planView.setOnClickListener(null);
                planView.setClickable(false);
                planView.setEnabled(false);
            }
            purchaseButton.setEnabled(false);
            purchaseButton.setText(R.string.Purchased);
        } else {
            for (View planView : planViews) {
                planView.setOnClickListener(this);
                planView.setEnabled(true);
            }
            purchaseButton.setEnabled(true);
            purchaseButton.setText(R.string.Continue);
        }

        int leftDays = PremiumManager.getRemainingDays(getContext());
        boolean vip = leftDays > 0;
        if (vip) {
            String days = getString(R.string.Days_left_format, leftDays);
            daysLeftView.setText(days);
        } else {
            daysLeftView.setVisibility(View.GONE);
        }
    }

    private IabHelper.QueryInventoryListener inventoryListener = new IabHelper.QueryInventoryListener() {
        @Override
        public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
            DebugLog.info("PremiumDialog", "Query inventory IabResult" + result + "Inventory" + inventory);
            // Set before anything else, and the loading dialog is dismissed before the
            // billingHelper check, so a parked click's spinner closes even if the view was
            // destroyed meanwhile.
            inventoryLoaded = true;
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            if (billingHelper == null) {
                return;
            }
            if (!result.isFailure()) {
                SkuDetails skuDetails = inventory.getSkuDetails("com.cyvabex.android.premium.monthly");
                if (skuDetails != null) {
                    String currencySymbol = CurrencySymbols.getCurrencySymbol(skuDetails.priceCurrencyCode);
                    // Store prices are in micros, so 9,990,000 becomes 9.99 and is shown with two
                    // decimals after the currency symbol.
                    float price = skuDetails.priceAmountMicros / 1000000.f;
                    String tokenPrice = currencySymbol + " " + String.format(Locale.US, "%.2f", price);
                    ((TextView)planViews[2].findViewById(R.id.tv_price)).setText(getString(R.string.VIP_price_format, tokenPrice));
                }
                skuDetails = inventory.getSkuDetails("com.cyvabex.android.premium.6months");
                SkuDetails monthlySkuDetails = inventory.getSkuDetails("com.cyvabex.android.premium.monthly");
                if (skuDetails != null) {
                    String currencySymbol = CurrencySymbols.getCurrencySymbol(skuDetails.priceCurrencyCode);
                    // Shows the six-month plan as a per-month price and rounds its saving against
                    // the monthly price up: 34.99 / 6 = 5.83, and 100 * (9.99 - 5.83) / 9.99 =
                    // 41.6 gives 42 percent.
                    float price = skuDetails.priceAmountMicros / 1000000.f / 6.f;
                    float monthlyPrice = monthlySkuDetails.priceAmountMicros / 1000000.f;
                    int save = (int) Math.ceil(100 * (monthlyPrice - price) / monthlyPrice);
                    String tokenPrice = currencySymbol + " " + String.format(Locale.US, "%.2f", price);
                    ((TextView)planViews[1].findViewById(R.id.tv_price)).setText(getString(R.string.VIP_price_format, tokenPrice));
                    ((TextView)planViews[1].findViewById(R.id.tv_discount)).setText(getString(R.string.Save_percent_format, String.valueOf(save)));
                }

                skuDetails = inventory.getSkuDetails("com.cyvabex.android.premium.annually");
                monthlySkuDetails = inventory.getSkuDetails("com.cyvabex.android.premium.monthly");
                if (skuDetails != null) {
                    String currencySymbol = CurrencySymbols.getCurrencySymbol(skuDetails.priceCurrencyCode);
                    // Same computation over twelve months: 53.99 / 12 = 4.50, and 100 * (9.99 -
                    // 4.50) / 9.99 = 54.96 gives 55 percent.
                    float price = skuDetails.priceAmountMicros / 1000000.f / 12.f;
                    float monthlyPrice = monthlySkuDetails.priceAmountMicros / 1000000.f;
                    int save = (int) Math.ceil(100 * (monthlyPrice - price) / monthlyPrice);
                    String tokenPrice = currencySymbol + " " + String.format(Locale.US, "%.2f", price);
                    ((TextView)planViews[0].findViewById(R.id.tv_price)).setText(getString(R.string.VIP_price_format, tokenPrice));
                    ((TextView)planViews[0].findViewById(R.id.tv_discount)).setText(getString(R.string.Save_percent_format, String.valueOf(save)));
                }

                DebugLog.info("PremiumDialog", "Query inventory was successful.");

                Purchase purchase;
                // State is rebuilt from the store: an auto-renewing purchase sets hasPurchased and
                // its index, and a non-renewing one sets the index only while no auto-renewing
                // purchase has been seen. pendingPurchase ends as the last purchase found in
                // productIds order.
                hasPurchased = false;
                selectedIndex = -1;
                for (String s : productIds) {
                    purchase = inventory.getPurchase(s);
                    if (purchase != null) {
                        DebugLog.info("PremiumDialog", "Purchase item: " + purchase);
                        int index = Arrays.asList(productIds).indexOf(purchase.sku);
                        if (purchase.autoRenewing) {
                            hasPurchased = true;
                            selectedIndex = index;
                        } else if (!hasPurchased){
                            selectedIndex = index;
                        }
                        pendingPurchase = purchase;
                    }
                }

                // Continues a click that arrived before the inventory; after a failed query the
                // click is reported as a failure with the store's message instead.
                if (purchaseRequested) {
                    restoreOrPurchase();
                }
            } else {
                if (purchaseRequested) {
                    onPurchaseFailed("gotInventoryFailed" + result.message);
                }
            }
        }
    };

    /**
     * Tells PremiumManager that premium was not gained, shows a failure toast and logs the error
     * tag together with the selected product.
     */
    final void onPurchaseFailed(String error) {
        PremiumManager.dispatchPremiumChanged(false);
        Toasts.showToast2(getContext(), getString(R.string.Get_CyvaBex_Plus_failed_description,
                getString(R.string.CyvaBex_Premium)));
        Analytics2.logEvent(getActivity(), "vipPurchaseResult", new String[] {"type", "premium", "product", selectedProduct, "result", "fail", "error", error});
    }

    private Purchase pendingPurchase = null;

    /**
     * Sends a finished purchase to the server tagged "purchasePremium". On response code 1 it
     * checks the store inventory again and saves the plan index and expiry locally. Otherwise it
     * shows a toast and the retry dialog.
     */
    private void savePurchase(final Purchase purchase) {
        loadingDialog = DialogUtil.showProgressDialog(getContext(), R.string.Loading);
        PremiumManager.subscribe(getActivity().getPackageName(), purchase.sku, purchase.originalJson, purchase.token, "purchasePremium", responseCode -> {
            loadingDialog.dismiss();
            if (responseCode == 1) {
                DebugLog.info("PremiumDialog", "Purchase server successful.");
                try {
                    // This re-query goes to verifyInventoryListener, which only sets the analytics
                    // user id; the local state below is saved without waiting for it.
                    billingHelper.queryInventoryAsync(false, null, verifyInventoryListener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (Arrays.asList(productIds).indexOf(purchase.sku) >= 0) {
                    hasPurchased = purchase.autoRenewing;
                    selectedIndex = Arrays.asList(productIds).indexOf(purchase.sku);
                    long expire = PremiumManager.computeExpireTime(purchase, selectedIndex);
                    PremiumManager.saveState(getActivity(), selectedIndex);
                    PremiumManager.saveExpireTime(getActivity(), expire);
                    updateViews();
                }
            } else {
                DebugLog.info("PremiumDialog", "Purchase server failed.");
                PremiumManager.dispatchPremiumChanged(false);
                Toasts.showToast2(getContext(), getString(R.string.Get_CyvaBex_Plus_failed_description,
                        getString(R.string.CyvaBex_Premium)));
                showSaveError();
            }
        });
    }

    /**
     * The dialog's click listener is built from this fragment, which gives it a way back to
     * retrySaveToServer.
     */
    final void showSaveError() {
        PremiumUtils.showPurchaseFailDialog(getContext(), getString(R.string.CyvaBex_Premium), PremiumDialogClickListener.create(this));
    }

    // Queries the purchases again and sends the best one (annual, then half-year, then monthly) to the server
    void retrySaveToServer() {
        try {
            billingHelper.queryInventoryAsync(false, null, new IabHelper.QueryInventoryListener() {
                @Override
                public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
                    DebugLog.info("PremiumDialog", "retrySaveToServer Got Inventory: " + String.valueOf(result) + ", inventory: " + String.valueOf(inventory));
                    if (result.isFailure()) {
                        showSaveError();
                    } else {
                        Purchase monthly = inventory.getPurchase("com.cyvabex.android.premium.monthly");
                        Purchase halfYearly = inventory.getPurchase("com.cyvabex.android.premium.6months");
                        Purchase annually = inventory.getPurchase("com.cyvabex.android.premium.annually");
                        Purchase purchase;
                        if (annually != null) {
                            purchase = annually;
                        } else if (halfYearly != null) {
                            purchase = halfYearly;
                        } else {
                            purchase = monthly;
                        }
                        if (purchase != null) {
                            savePurchase(purchase);
                        }
                    }
                }
            });
        } catch (Exception e) {
            showSaveError();
            e.printStackTrace();
        }
    }

    /**
     * Checks the inventory after a server save: i becomes the owned plan's index (annual 0, six
     * months 1, monthly 2), or stays -1 when the query failed or nothing is owned. Its only effect
     * is setting the analytics user id to the logged-in user when i is -1.
     */
    private final IabHelper.QueryInventoryListener verifyInventoryListener = new IabHelper.QueryInventoryListener() {
        @Override
        public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
            DebugLog.info("PremiumDialog", "Verify Got Inventory: " + result + ", inventory: " + inventory);
            int i = -1;
            if (result.isSuccess()) {
                Purchase monthly = inventory.getPurchase("com.cyvabex.android.premium.monthly");
                Purchase halfYearly = inventory.getPurchase("com.cyvabex.android.premium.6months");
                Purchase annually = inventory.getPurchase("com.cyvabex.android.premium.annually");
                if (annually != null) {
                    i = 0;
                } else if (halfYearly != null) {
                    i = 1;
                } else if (monthly != null) {
                    i = 2;
                }
            }

            if (i == -1) {
                Analytics2.setUserId(getActivity(), LoginManager.getLoginedUser());
            }
        }
    };

    /**
     * Receives the store's purchase result: a null billingHelper means the view was destroyed, so
     * the result is only logged. Response code -1005 is logged as a cancel, other failures go
     * through onPurchaseFailed, and a success is saved through savePurchase.
     */
    private IabHelper.PurchaseFinishedListener purchaseFinishedListener = new IabHelper.PurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(BillingResult result, Purchase purchase) {
            DebugLog.info("PremiumDialog", "Purchase finished: " + result + ", purchase: " + purchase);

            if (billingHelper == null) {
                Analytics2.logEvent(getActivity(), "vipPurchaseResult", new String[] {"type", "premium", "product", selectedProduct, "result", "fail", "error", "iabHelperIsNull + " + result.message});
                DebugLog.info("PremiumDialog", "vip_purchase_result purchase fail iab");
                return;
            }

            if (result.isFailure()) {
                if (result.responseCode == -1005) {
                    Analytics2.logEvent(getActivity(), "vipPurchaseResult", new String[] {"type", "premium", "product", selectedProduct, "result", "cancel"});
                    DebugLog.info("PremiumDialog", "vip_purchase_result purchase canceled");
                } else {
                    onPurchaseFailed("purchaseFailed" + result.message);
                    DebugLog.info("PremiumDialog", "vip_purchase_result purchase fail");
                }
                return;
            } else {
                DebugLog.info("PremiumDialog", "vip_purchase_result purchase ok");
                Analytics2.logEvent(getActivity(), "vipPurchaseResult", new String[] {"type", "premium", "product", selectedProduct, "result", "ok"});
                savePurchase(purchase);
            }
        }
    };
}
