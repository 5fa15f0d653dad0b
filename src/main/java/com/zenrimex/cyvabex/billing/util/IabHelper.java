/*
 * Wraps PlayBillingStore's static calls in a listener-based billing API. startSetup must succeed
 * first, or queryInventoryAsync and launchPurchaseFlow throw IllegalStateException at once. Each
 * call does its store work on the calling thread and only posts the result. dispose suppresses
 * queued callbacks until init resets the helper.
 */
package com.zenrimex.cyvabex.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.PlayBillingStore;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The app's glue to the store's billing service. Every answer is delivered later on the main
 * thread, as the service would.
 */
public final class IabHelper {

    /**
     * Codes carried by BillingResult: 0 is what isSuccess accepts, 3 reports a device without
     * in-app billing, and -1002 is set here when a store reply's JSON fails to parse.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_BAD_RESPONSE = -1002;

    public interface SetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    public interface QueryInventoryListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    public interface PurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    /**
     * Bound to the main looper, whichever thread calls the helper.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set only by a successful startSetup; checkSetupDone reads it.
     */
    private boolean setupDone;
    private boolean subscriptionsSupported;
    /**
     * Read when a queued callback runs, not when it is posted, so dispose also drops answers
     * already queued.
     */
    private boolean disposed;

    public IabHelper(Context context, String base64PublicKey) {
    }

    /** Resets the helper so that startSetup can run. */
    public void init() {
        setupDone = false;
        disposed = false;
    }

    /**
     * No earlier setup is required; on failure, setupDone and subscriptionsSupported are left as
     * they were.
     */
    public void startSetup(final SetupFinishedListener listener) {
        final BillingResult result;
        if (PlayBillingStore.isBillingSupported(PlayBillingStore.ITEM_TYPE_INAPP)) {
            setupDone = true;
            subscriptionsSupported = PlayBillingStore.isBillingSupported(PlayBillingStore.ITEM_TYPE_SUBS);
            result = new BillingResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.");
        } else {
            result = new BillingResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
        }
        post(() -> listener.onSetupFinished(result));
    }

    public boolean isSubscriptionsSupported() {
        return subscriptionsSupported;
    }

    /**
     * Lists the owned purchases of both item types and, when querySkuDetails is set, the
     * listings of moreSkus.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, final QueryInventoryListener listener) {
        checkSetupDone("queryInventory");
        final Inventory inventory = new Inventory();
        BillingResult result = new BillingResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
        try {
            // Both item types fill the same maps keyed by sku, so an sku owned under both types
            // keeps the subscription entry, which is put last.
            for (String itemType : new String[]{PlayBillingStore.ITEM_TYPE_INAPP, PlayBillingStore.ITEM_TYPE_SUBS}) {
                for (Map.Entry<String, String> e : PlayBillingStore.getPurchases(itemType).entrySet()) {
                    inventory.purchaseMap.put(e.getKey(), new Purchase(itemType, e.getValue()));
                }
                // With querySkuDetails false or moreSkus null, only purchases are listed;
                // otherwise moreSkus is looked up once per item type.
                if (querySkuDetails && moreSkus != null) {
                    for (String json : PlayBillingStore.getSkuDetails(itemType, new ArrayList<>(moreSkus))) {
                        SkuDetails details = new SkuDetails(json);
                        inventory.skuMap.put(details.sku, details);
                    }
                }
            }
        } catch (JSONException e) {
            // Parsing stops at the first bad JSON, and the listener still gets the inventory
            // filled up to that point.
            result = new BillingResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
        }
        final BillingResult finalResult = result;
        post(() -> listener.onQueryInventoryFinished(finalResult, inventory));
    }

    /** Asks the store to sell sku; the answer comes to listener, with the purchase if paid. */
    public void launchPurchaseFlow(Activity activity, String sku, String itemType, final PurchaseFinishedListener listener, String extraData) {
        checkSetupDone("launchPurchaseFlow");
        int response = PlayBillingStore.buy(sku, itemType);
        Purchase purchase = null;
        // The purchase is read back from the owned list only on code 0; a success whose sku is
        // missing there reports success with a null purchase.
        if (response == BILLING_RESPONSE_RESULT_OK) {
            String json = PlayBillingStore.getPurchases(itemType).get(sku);
            try {
                purchase = json == null ? null : new Purchase(itemType, json);
            } catch (JSONException e) {
                // An unparsable purchase turns success into -1002 with the message Unable to buy
                // item and a null purchase.
                response = IABHELPER_BAD_RESPONSE;
            }
        }
        final BillingResult result = new BillingResult(response,
                response == BILLING_RESPONSE_RESULT_OK ? "Success" : "Unable to buy item");
        final Purchase finalPurchase = purchase;
        post(() -> listener.onPurchaseFinished(result, finalPurchase));
    }

    /** The purchase flow never opens a store screen, so no activity result is the helper's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        setupDone = false;
        disposed = true;
    }

    private void checkSetupDone(String operation) {
        if (!setupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    /**
     * The disposed check runs on the main thread when the callback runs; for example, startSetup
     * followed at once by dispose never reaches its listener.
     */
    private void post(Runnable r) {
        mainHandler.post(() -> {
            if (!disposed) {
                r.run();
            }
        });
    }
}
