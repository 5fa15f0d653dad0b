/*
 * Shows a paged dialog for buying or restoring a subscription plan. onCreateView builds three plan
 * cards, a feature carousel that auto-scrolls through a weak handler, and the billing helper,
 * whose async setup queries the inventory to fill in prices and owned purchases. A tap on the
 * purchase button either waits for that query or calls startCheckout. startCheckout re-registers
 * an owned auto-renewing purchase with the server or launches the store purchase flow. A
 * successful purchase is sent to the server by savePurchase, and a server failure offers a retry
 * through RetrySaveListener. The host activity must forward activity results to
 * handleActivityResult for the purchase flow to finish.
 */
package com.zenrimex.cyvabex.plus;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zenrimex.cyvabex.util.DialogUtil;
import com.zenrimex.cyvabex.util.Toasts;
import com.zenrimex.cyvabex.util.ViewBackgrounds;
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
import com.cyvabex.R;
import com.cyvabex.ui.CurrencySymbols;
import com.cyvabex.ui.DebugLog;
import com.cyvabex.ui.LoginManager;
import com.cyvabex.view.CirclePageIndicator;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class PlusDialogFragment extends BaseDialogFragment implements View.OnClickListener,
        IabBroadcastReceiver.Listener, PlusProducts {

    private static final String TAG = "PlusDialog";
    private static final String FRAGMENT_TAG = "PlusDialog";
    /**
     * What the auto-scroll handler message holds; scheduleAutoScroll keeps at most one of them
     * pending.
     */
    private static final int MESSAGE_AUTO_SCROLL = 9000;

    /**
     * Created in onCreateView and set to null in onDestroyView; the callbacks check for null so
     * that results arriving after disposal are ignored.
     */
    IabHelper mIabHelper;
    private IabBroadcastReceiver mBroadcastReceiver;

    private ViewPager mViewPager;
    private PagerAdapter mPagerAdapter;
    private CirclePageIndicator mPageIndicator;

    /**
     * Holds the fragment only weakly through WeakHandler, so a pending delayed message does not
     * keep a destroyed fragment alive.
     */
    private Handler mHandler = new AutoScrollHandler(this);
    private Dialog mLoadingDialog;

    /**
     * Removes any dialog already shown under FRAGMENT_TAG in a separate transaction, then shows a
     * new one. The arguments are set right after show(); they are in place by onCreateView, which
     * reads "from" from them.
     */
    public static PlusDialogFragment show(FragmentManager fm, Bundle args) {
        // DialogFragment.show() will take care of adding the fragment
        // in a transaction.  We also want to remove any currently showing
        // dialog, so make our own transaction and take care of that here.
        FragmentTransaction ft = fm.beginTransaction();
        final Fragment prev = fm.findFragmentByTag(FRAGMENT_TAG);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.commit();

        PlusDialogFragment fragment = new PlusDialogFragment();
        fragment.show(fm, FRAGMENT_TAG);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the arguments that onCreateView needs, since it reads "from" for the show analytics
     * event.
     */
    public static Bundle createArguments(String from) {
        Bundle args = new Bundle();
        args.putString("from", from);
        return args;
    }

    /**
     * Subscription state as the code reads it: an index of 0, 1 or 2 means the annual, six-month
     * or monthly plan is owned. mSubscribed is true only when an owned purchase is auto-renewing
     * or the saved state says so.
     */
    private boolean mSubscribed = false;
    /**
     * Set in onCreateView from the hack-app check; a false value blocks the purchase button.
     */
    private boolean mIsDeviceSafe = true;
    private boolean mInventoryQueried = false;  // Whether the inventory query has finished
    private boolean mPurchaseRequested = false;  // Whether the purchase subscription has been requested
    /**
     * Begins at -2, is reset to -1 when an inventory result arrives, and is forced back to 1 (the
     * six-month plan) by refreshPurchaseState when nothing is subscribed.
     */
    private int mSelectedIndex = -2;
    private String mSelectedProduct = "";
    /**
     * Empty until onCreateView fills three cards: index 0 annual, 1 six-month, 2 monthly.
     */
    View[] mPlanViews = {};

    private TextView mDaysLeftView;

    /**
     * The owned purchase kept from the last inventory result; startCheckout uses it to restore
     * instead of buying again.
     */
    private Purchase mOwnedPurchase = null;

    /**
     * Handles the inventory query that startSetup starts and that notifyReceived repeats. It fills
     * in real prices and the owned plan, and finishes a purchase click that arrived before the
     * query did.
     */
    private IabHelper.QueryInventoryListener mInventoryListener = new IabHelper.QueryInventoryListener() {

        @Override
        public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
            DebugLog.info(TAG, "Query inventory IabResult" + result + "Inventory" + inventory);
            // Set before the failure checks so that a later click will not wait for a result that
            // has already come.
            mInventoryQueried = true;
            if (mLoadingDialog != null) {
                mLoadingDialog.dismiss();
            }
            // The helper is null once the view is destroyed, and the views below may be gone too.
            if (mIabHelper == null) return;
            if (result.isFailure()) {
                // A failed query is only reported when a click was waiting on it; otherwise the
                // placeholder prices remain.
                if (mPurchaseRequested) {
                    showPurchaseFailure("gotInventoryFailed" + result.message);
                }
                return;
            }

            // Update the UI.
            {
                SkuDetails sd = inventory.getSkuDetails("com.cyvabex.android.vip.monthly");
                if (sd != null) {
                    String currencySymbol = CurrencySymbols.getCurrencySymbol(sd.priceCurrencyCode);
                    // Prices arrive in micros. For example, 9,990,000 micros divided by 1,000,000
                    // gives 9.99, formatted with Locale.US to two decimals so the decimal
                    // separator is always a dot.
                    float price = (float) sd.priceAmountMicros / (1000 * 1000);
                    String formattedPrice = currencySymbol + " " + String.format(Locale.US, "%.2f", price);
                    TextView tv = (TextView) mPlanViews[2].findViewById(R.id.tv_price);
                    tv.setText(getString(R.string.VIP_price_format, formattedPrice));
                }
            }

            {
                SkuDetails sdMon6 = inventory.getSkuDetails("com.cyvabex.android.vip.6months.414");
                SkuDetails sdMon1 = inventory.getSkuDetails("com.cyvabex.android.vip.monthly");
                if (sdMon6 != null) {
                    String currencySymbol = CurrencySymbols.getCurrencySymbol(sdMon6.priceCurrencyCode);
                    float price = (float) sdMon6.priceAmountMicros / (1000 * 1000);
                    // Shows a per-month price. The saving is measured against the monthly price
                    // and rounded up: with a monthly price of 10.00 and a six-month price of
                    // 42.00, the per-month price is 7.00 and saved = ceil((10 - 7) * 100 / 10) =
                    // 30. sdMon1 is read without a null check here.
                    price = price / 6;

                    float basePrice = (float) sdMon1.priceAmountMicros / (1000 * 1000);
                    int saved = (int) Math.ceil((basePrice - price) * 100 / basePrice);

                    String formattedPrice = currencySymbol + " " + String.format(Locale.US, "%.2f", price);
                    TextView tv = (TextView) mPlanViews[1].findViewById(R.id.tv_price);
                    tv.setText(getString(R.string.VIP_price_format, formattedPrice));
                    TextView tvDiscount = (TextView) mPlanViews[1].findViewById(R.id.tv_discount);
                    tvDiscount.setText(getString(R.string.Save_percent_format, String.valueOf(saved)));
                }
            }

            {
                SkuDetails sdAnnually = inventory.getSkuDetails("com.cyvabex.android.vip.annually.588");
                SkuDetails sdMon1 = inventory.getSkuDetails("com.cyvabex.android.vip.monthly");
                if (sdAnnually != null) {
                    String currencySymbol = CurrencySymbols.getCurrencySymbol(sdAnnually.priceCurrencyCode);
                    float price = (float) sdAnnually.priceAmountMicros / (1000 * 1000);
                    // As with the six-month plan: an annual price of 60.00 gives 5.00 per month,
                    // and against a monthly price of 10.00, saved = ceil(50) = 50.
                    price = price / 12;

                    float basePrice = (float) sdMon1.priceAmountMicros / (1000 * 1000);
                    int saved = (int) Math.ceil((basePrice - price) * 100 / basePrice);

                    String formattedPrice = currencySymbol + " " + String.format(Locale.US, "%.2f", price);
                    TextView tv = (TextView) mPlanViews[0].findViewById(R.id.tv_price);
                    tv.setText(getString(R.string.VIP_price_format, formattedPrice));
                    TextView tvDiscount = (TextView) mPlanViews[0].findViewById(R.id.tv_discount);
                    tvDiscount.setText(getString(R.string.Save_percent_format, String.valueOf(saved)));
                }
            }

            DebugLog.info(TAG, "Query inventory was successful.");

            // Do we have the premium upgrade?
            Purchase mport = null;
            mSubscribed = false;
            mSelectedIndex = -1;
            // Walks every product in order. An auto-renewing purchase sets mSubscribed and takes
            // the index; a non-renewing one takes the index only if no auto-renewing purchase has
            // been seen so far. mOwnedPurchase ends as the last owned purchase found in productIds
            // order.
            for (String id : productIds) {
                mport = inventory.getPurchase(id);
                if (mport != null) {
                    DebugLog.info(TAG, "Purchase item: " + mport);
                    int index = Arrays.asList(productIds).indexOf(mport.sku);
                    if (mport.autoRenewing) {
                        mSubscribed = true;
                        mSelectedIndex = index;
                    } else if (!mSubscribed) {
                        mSelectedIndex = index;
                    }
                    mOwnedPurchase = mport;
                }
            }

            // Finishes a purchase click that showed the loading dialog while the query was still
            // running.
            if (mPurchaseRequested) {
                startCheckout();
            }
        }
    };

    /**
     * Runs after a purchase has been saved to the server. It picks an owned plan, preferring
     * annual, then six-month, then monthly, and sets the analytics user id only when none is found
     * or the query failed.
     */
    private final IabHelper.QueryInventoryListener mVerifyInventoryListener =
            new IabHelper.QueryInventoryListener() {

        @Override
        public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
            DebugLog.info(TAG, "Verify Got Inventory: " + result + ", inventory: " + inventory);

            int index = -1;
            if (result.isSuccess()) {
                Purchase mport_monthly = null;
                Purchase mport_semianual = null;
                Purchase mport_annual = null;

                mport_monthly = inventory.getPurchase("com.cyvabex.android.vip.monthly");
                mport_semianual = inventory.getPurchase("com.cyvabex.android.vip.6months.414");
                mport_annual = inventory.getPurchase("com.cyvabex.android.vip.annually.588");

                if (mport_annual != null) {
                    index = 0;
                } else if (mport_semianual != null) {
                    index = 1;
                } else if (mport_monthly != null) {
                    index = 2;
                }
            }

            if (index == -1) {
                Analytics2.setUserId(getActivity(), LoginManager.getLoginedUser());
            }
        }
        
    };

    // Callback for when a purchase is finished
    private IabHelper.PurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.PurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(BillingResult result, Purchase purchase) {
            DebugLog.info(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
            if (mIabHelper == null) {
                Analytics2.logEvent(getActivity(), "vipPurchaseResult", new String[]{"type", "plus", "product", mSelectedProduct, "result", "fail", "error", "iabHelperIsNull + " + result.message});
                DebugLog.info(TAG, "vip_purchase_result purchase fail iabhelper");
                return;
            }
            if (result.isFailure()) {
                // This response code is logged as a user cancel, with no failure toast; every
                // other failure goes through showPurchaseFailure.
                if (result.responseCode == -1005) {
                    Analytics2.logEvent(getActivity(), "vipPurchaseResult", new String[]{"type", "plus", "product", mSelectedProduct, "result", "cancel"});
                    DebugLog.info(TAG, "vip_purchase_result purchase canceled");
                } else {
                    showPurchaseFailure("purchaseFailed" + result.message);
                    DebugLog.info(TAG, "vip_purchase_result purchase fail");
                }
            } else {
                DebugLog.info(TAG, "vip_purchase_result purchase ok");
                Analytics2.logEvent(getActivity(), "vipPurchaseResult", new String[]{"type", "plus", "product", mSelectedProduct, "result", "ok"});
                savePurchase(purchase);
            }
        }
    };

    private Button purchaseButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Window window = getDialog().getWindow();

        if (window != null) {
            // The window feature has to be requested before the content is added, so it is done
            // first here.
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }

        final View view = inflater.inflate(R.layout.cyvabex_plus, null);

        // Sized for three cards; the loop below assumes that products has exactly three entries,
        // matched by index to productIds.
        mPlanViews = new View[3];

        for (int idx = 0; idx < products.length; ++idx) {
            SubscriptionInfo info = products[idx];
            // In each products entry, type holds the card's view id, reason holds the month count
            // shown, and token holds the price text shown until the inventory result replaces it.
            View planView = view.findViewById(info.type);
            mPlanViews[idx] = planView;
            planView.setOnClickListener(this);
            TextView tvMonth = (TextView) planView.findViewById(R.id.tv_month);

            if ("com.cyvabex.android.vip.monthly".equals(productIds[idx])) {
                tvMonth.setText(R.string.Month);
            } else {
                tvMonth.setText(R.string.Months);
            }

            TextView tvTips = (TextView) planView.findViewById(R.id.tv_tips);
            TextView tv = (TextView) planView.findViewById(R.id.tv_discount);

            // Fixed discount labels of 50 and 30 percent; the inventory listener overwrites them
            // with computed values once prices load.
            if ("com.cyvabex.android.vip.annually.588".equals(productIds[idx])) {
                tvTips.setText(R.string.Best_value);
                tv.setText(getString(R.string.Save_percent_format, "50"));
            } else if ("com.cyvabex.android.vip.6months.414".equals(productIds[idx])) {
                tvTips.setText(R.string.Most_popular);
                tv.setText(getString(R.string.Save_percent_format, "30"));
            }

            TextView tvMonthCount = (TextView) planView.findViewById(R.id.tv_month_count);
            tvMonthCount.setText(String.valueOf(info.reason));
            TextView tvPrice = (TextView) planView.findViewById(R.id.tv_price);
            tvPrice.setText(info.token);
        }

        // Preselects the six-month card; refreshPurchaseState below may change the selection once
        // the saved state is known.
        selectPlan(1);

        purchaseButton = (Button) view.findViewById(R.id.purchase_button_inner);
        ViewBackgrounds.applyDefaultBackground(purchaseButton);
        purchaseButton.setOnClickListener(this);
        mDaysLeftView = (TextView) view.findViewById(R.id.days_left);

        // Starts from the locally saved state, so the owned plan shows before billing replies; any
        // index of 0 or more counts as subscribed.
        mSelectedIndex = PlusManager.getVipState(getActivity());
        mSubscribed = mSelectedIndex >= 0;

        mViewPager = (ViewPager) view.findViewById(R.id.viewPager);
        List<Margins> introPages = new ArrayList<>();
        introPages.add(new Margins(R.drawable.ic_plus_no_ads, R.string.Turn_off_Ads, 0, 0));
        introPages.add(new Margins(R.drawable.ic_plus_ringtone, R.string.All_ringtones, 0, 0));
        introPages.add(new Margins(R.drawable.ic_plus_themes, R.string.All_themes, 0, 0));
        mPagerAdapter = new FeaturePagerAdapter(introPages, false);
        mViewPager.setAdapter(mPagerAdapter);
        // Selecting any page, whether by swipe or by auto-scroll, restarts the 3-second timer,
        // which keeps the carousel cycling and delays the next step after a manual swipe.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                scheduleAutoScroll();
            }
        });
        mPageIndicator = (CirclePageIndicator) view.findViewById(R.id.button_pager_indicator);
        mPageIndicator.setViewPager(mViewPager);

        // 设置轮播滑动时间
        try {
            // Replaces the pager's private field named "d" with a SlowScroller through reflection.
            // If any of the three exceptions is thrown, it is only printed and the pager is left
            // as it was.
            Field mField = ViewPager.class.getDeclaredField("d");
            mField.setAccessible(true);
            SlowScroller mScroller = new SlowScroller(mViewPager.getContext());
            mField.set(mViewPager, mScroller);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // Needs purchaseButton and mDaysLeftView, so it must run after both are looked up above.
        refreshPurchaseState();

        String base64EncodedPublicKey = getString(R.string.in_app_billing_base64_encoded_public_key);

        // Create the helper, passing it our context and the public key to verify signatures with
        mIabHelper = new IabHelper(getActivity(), base64EncodedPublicKey);
        mIabHelper.init();

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        mIabHelper.startSetup(new IabHelper.SetupFinishedListener() {
            @Override
            public void onSetupFinished(BillingResult result) {
                if (mIabHelper == null) return;
                if (result.isFailure()) {
                    refreshPurchaseState();
                    return;
                }

                // Register for broadcast messages about updated purchases.
                mBroadcastReceiver = new IabBroadcastReceiver(PlusDialogFragment.this);
                IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                getActivity().registerReceiver(mBroadcastReceiver, broadcastFilter);

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                try {
                    mIabHelper.queryInventoryAsync(true, java.util.Arrays.asList(PlusProducts.productIds), mInventoryListener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        Analytics2.logEvent(getActivity(), "vipShow", new String[]{"type", "plus", "from", getArguments().getString("from")});

        // A positive hack-app check marks the device unsafe, which makes the purchase button fail
        // and close the dialog.
        mIsDeviceSafe = !HackAppDetector.checkHackApps(getActivity());

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Drops any pending auto-scroll so that the handler does not touch the pager after its
        // view is gone.
        mHandler.removeMessages(MESSAGE_AUTO_SCROLL);

        if (mBroadcastReceiver != null) {
            getActivity().unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }

        if (mIabHelper != null) {
            try {
                // Exceptions thrown by dispose are only printed; the helper is set to null either
                // way so that late callbacks return early.
                mIabHelper.dispose();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mIabHelper = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the carousel timer each time the dialog comes back to the foreground.
        scheduleAutoScroll();
    }

    @Override
    public void notifyReceived() {
        try {
            mIabHelper.queryInventoryAsync(false, null, mInventoryListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.plus_one_month) {
            selectPlan(2);
        } else if (id == R.id.plus_six_months) {
            selectPlan(1);
        } else if (id == R.id.plus_one_year) {
            selectPlan(0);
        } else if (id == R.id.purchase_button_inner) {
            // Three outcomes: an unsafe device fails and dismisses the dialog; unsupported
            // subscriptions fail and leave the dialog open; otherwise the request is marked and
            // checkout runs now or after the inventory query returns.
            if(!mIsDeviceSafe){
                Analytics2.logEvent(getActivity(), "vipClick", new String[]{"type", "plus", "product", mSelectedProduct, "action", "safetyNetCheckNotPassed"});
                showPurchaseFailure("safetyNetCheckNotPassed");
                dismiss();
            }   else if (!mIabHelper.isSubscriptionsSupported()) {
                Analytics2.logEvent(getActivity(), "vipClick", new String[]{"type", "plus", "product", mSelectedProduct, "action", "subscriptionNotSupported"});
                showPurchaseFailure("subscriptionNotSupported");
            } else {
                mPurchaseRequested = true;
                if (!mInventoryQueried) {
                    // The inventory listener dismisses this dialog and calls startCheckout because
                    // mPurchaseRequested is set.
                    mLoadingDialog = DialogUtil.showProgressDialog(getContext(), R.string.Loading);
                } else {
                    startCheckout();
                }
            }
        }
    }

    /**
     * Records the chosen product and marks only that card selected. The discount and tip labels
     * show only on the selected card and never on index 2, the monthly plan.
     */
    private void selectPlan(int index) {
        mSelectedProduct = productIds[index];
        for (int n = 0; n < mPlanViews.length; ++n) {
            View v = mPlanViews[n];
            v.setSelected(n == index);
            boolean animate = n != 2 && n == index;
            TextView tv = (TextView) v.findViewById(R.id.tv_discount);
            tv.setVisibility(animate ? View.VISIBLE : View.GONE);
            TextView tvTips = (TextView) v.findViewById(R.id.tv_tips);
            tvTips.setVisibility(animate ? View.VISIBLE : View.GONE);

            TextView tvMonth = (TextView) v.findViewById(R.id.tv_month);

            if ("com.cyvabex.android.vip.monthly".equals(productIds[n])) {
                tvMonth.setText(R.string.Month);
            } else {
                tvMonth.setText(R.string.Months);
            }
        }
    }

    /**
     * The host activity must pass results here for the purchase flow to complete. It returns false
     * once the helper is disposed.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.info(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        return mIabHelper != null && this.mIabHelper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * With an owned auto-renewing purchase, it sends that purchase to the server as a restore and
     * falls back to a new purchase flow if the server reply is anything other than 1; otherwise it
     * launches the purchase flow directly.
     */
    private void startCheckout() {

        if (mSelectedIndex >= 0 && mSubscribed && mOwnedPurchase != null) {
            Analytics2.logEvent(getActivity(), "vipClick", new String[]{"type", "plus", "product", mSelectedProduct, "action", "restore"});
            mLoadingDialog = DialogUtil.showProgressDialog(getContext(), R.string.Loading);
            PlusManager.subscribe(getActivity().getPackageName(),
                    mOwnedPurchase.sku,
                    mOwnedPurchase.orderId,
                    mOwnedPurchase.token, "restorePlus", (code) -> {

                        if (code == 1) {
                            DebugLog.info(TAG, "Restore successful.");
                            if (Arrays.asList(productIds).indexOf(mOwnedPurchase.sku) >= 0) {
                                mSubscribed = mOwnedPurchase.autoRenewing;
                                mSelectedIndex = Arrays.asList(productIds).indexOf(mOwnedPurchase.sku);
                                long milis = PlusManager.computeExpireTime(mOwnedPurchase, mSelectedIndex);
                                PlusManager.saveVipState(getActivity(), mSelectedIndex);
                                PlusManager.saveExpireTime(getActivity(), milis);
                                refreshPurchaseState();
                            }
                        } else {
                            DebugLog.info(TAG, "Restore failed.");
                            launchPurchaseFlow();
                        }

                        // The server callback dismisses the loading dialog on both paths.
                        mLoadingDialog.dismiss();
                    });
        } else {
            Analytics2.logEvent(getActivity(), "vipClick", new String[]{"type", "plus", "product", mSelectedProduct, "action", "purchase"});
            launchPurchaseFlow();
        }

        // Cleared right away, before the async restore returns, so that a later inventory result
        // does not start checkout again.
        mPurchaseRequested = false;
    }

    private void launchPurchaseFlow() {
        // The selected product id is also sent as the developer payload.
        String payload = mSelectedProduct;

        DebugLog.info(TAG, "Launching purchase flow for vip subscription.");
        try {
            mIabHelper.launchPurchaseFlow(getActivity(), mSelectedProduct,
                    "subs", mPurchaseFinishedListener, payload);
        } catch (Exception e) {
            showPurchaseFailure("launchPurchaseFlowException");
        }


    }

    /**
     * Locks the cards and the button as "Purchased" while subscribed, otherwise re-enables them.
     * It then selects the owned plan or defaults to index 1, and shows the remaining days or hides
     * that view.
     */
    public void refreshPurchaseState() {

        if(mSelectedIndex >= 0 && mSubscribed) {
            for (View v : mPlanViews) {
                v.setOnClickListener(null);
                v.setClickable(false);
                v.setEnabled(false);
            }
            purchaseButton.setEnabled(false);
            purchaseButton.setText(R.string.Purchased);
        }else{
            for (View v : mPlanViews) {
                v.setOnClickListener(this);
                v.setEnabled(true);
            }
            purchaseButton.setEnabled(true);
            purchaseButton.setText(R.string.Continue);
        }

        // When not subscribed, a non-renewing owned index is also replaced by 1.
        if(mSelectedIndex < 0 || !mSubscribed)
            mSelectedIndex = 1;
        selectPlan(mSelectedIndex);

        int days_left = PlusManager.getRemainingDays(getContext());
        if (days_left > 0) {
            String desc = getString(R.string.Days_left_format, days_left);
            mDaysLeftView.setText(desc);
        } else {
            mDaysLeftView.setVisibility(View.GONE);
        }
    }

    /**
     * Each failure path tells PlusManager that the state is not subscribed, shows the same toast,
     * and logs content as the error reason.
     */
    final void showPurchaseFailure(String content) {
        PlusManager.notifyStateChanged(false);
        Toasts.showToast2(getContext(), getString(R.string.Get_CyvaBex_Plus_failed_description, getString(R.string.CyvaBex_Plus)));
        Analytics2.logEvent(getActivity(), "vipPurchaseResult", new String[]{"type", "plus", "product", mSelectedProduct, "result", "fail", "error", content});
    }

    /**
     * Registers a completed purchase with the server while a loading dialog is shown. A reply of 1
     * saves the plan index and expiry locally and re-verifies the inventory; any other reply shows
     * the failure toast and offers a retry.
     */
    private void savePurchase(Purchase purchase) {
        mLoadingDialog = DialogUtil.showProgressDialog(getContext(), R.string.Loading);

        PlusManager.subscribe(getActivity().getPackageName(), purchase.sku, purchase.orderId, purchase.token,
                "purchasePlus", (code) -> {

                    mLoadingDialog.dismiss();

                    if (code == 1) {
                        DebugLog.info(TAG, "Purchase server successful.");

                        try {
                            mIabHelper.queryInventoryAsync(false, null, mVerifyInventoryListener);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Only SKUs found in productIds update the saved state, since the index
                        // feeds computeExpireTime and the card selection.
                        if (Arrays.asList(productIds).indexOf(purchase.sku) >= 0) {
                            mSubscribed = purchase.autoRenewing;
                            mSelectedIndex = Arrays.asList(productIds).indexOf(purchase.sku);
                            long milis = PlusManager.computeExpireTime(purchase, mSelectedIndex);
                            PlusManager.saveVipState(getActivity(), mSelectedIndex);
                            PlusManager.saveExpireTime(getActivity(), milis);

                            refreshPurchaseState();
                        }
                    } else {
                        DebugLog.info(TAG, "Purchase server failed.");
                        PlusManager.notifyStateChanged(false);
                        Toasts.showToast2(getContext(), getString(R.string.Get_CyvaBex_Plus_failed_description, getString(R.string.CyvaBex_Plus)));
                        showRetryDialog();
                    }
                });
    }

    /**
     * The dialog's button calls retrySaveToServer through RetrySaveListener.
     */
    final void showRetryDialog() {
        PremiumUtils.showPurchaseFailDialog(getContext(), getString(R.string.CyvaBex_Plus),
                RetrySaveListener.createListener(this));
    }

    // Queries the owned purchases again and saves the longest plan to the server.
    final void retrySaveToServer() {
        try {
            // A failed query or an exception opens the retry dialog again, so retries continue
            // until a save happens or the user leaves the dialog. When no plan is owned, nothing
            // happens.
            mIabHelper.queryInventoryAsync(false, null, (result, inventory) -> {
                DebugLog.info(TAG, "retrySaveToServer Got Inventory: " + result + ", inventory: " + inventory);
                if (result.isFailure()) {
                    showRetryDialog();
                    return;
                }
                Purchase mport_monthly = null;
                Purchase mport_semianual = null;
                Purchase mport_annual = null;

                mport_monthly = inventory.getPurchase("com.cyvabex.android.vip.monthly");
                mport_semianual = inventory.getPurchase("com.cyvabex.android.vip.6months.414");
                mport_annual = inventory.getPurchase("com.cyvabex.android.vip.annually.588");

                Purchase purchase = mport_annual != null ? mport_annual : (mport_semianual != null ? mport_semianual : mport_monthly);

                if (purchase != null) {
                    savePurchase(purchase);
                }
            });
        } catch (Exception e) {
            showRetryDialog();
            e.printStackTrace();
        }
    }

    /**
     * Removing the message before sending it keeps only one timer pending, so repeated page
     * changes do not stack scrolls.
     */
    final void scheduleAutoScroll() {
        mHandler.removeMessages(MESSAGE_AUTO_SCROLL);
        mHandler.sendEmptyMessageDelayed(MESSAGE_AUTO_SCROLL, 3000);
    }

    private static final class AutoScrollHandler extends WeakHandler {

        public AutoScrollHandler(PlusDialogFragment target) {
            super(target);
        }

        @Override
        public final void handleMessage(Message msg, Object target) {
            PlusDialogFragment pf = (PlusDialogFragment) target;
            switch (msg.what) {
                case MESSAGE_AUTO_SCROLL: {
                    // Advances one page and wraps to the first page after the last: with three
                    // pages, 2 becomes (2 + 1) % 3 = 0. The page change triggers onPageSelected,
                    // which schedules the next step.
                    pf.mViewPager.setCurrentItem((pf.mViewPager
                                    .getCurrentItem() + 1)
                                    % pf.mPagerAdapter.getCount(),
                            true);
                    break;
                }
            }
        }

    }

}
