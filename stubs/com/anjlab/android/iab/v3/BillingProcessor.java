// Stand-in for the in-app billing library com.anjlab.android.iab.v3, which no registry here serves. It talks to the store stand-in (com.android.vending.billing.PlayBillingStore),
// which answers unpaid, and reports to the handler on the main thread.
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.PlayBillingStore;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class BillingProcessor {

    public interface IBillingHandler {
        void onProductPurchased(String productId, TransactionDetails details);

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();

        void onPurchaseHistoryRestored();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private IBillingHandler handler;

    public BillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
        this.handler = handler;
        mainHandler.post(() -> {
            if (this.handler != null) {
                this.handler.onBillingInitialized();
            }
        });
    }

    public boolean purchase(Activity activity, String productId) {
        final int response = PlayBillingStore.buy(productId, PlayBillingStore.ITEM_TYPE_INAPP);
        final TransactionDetails details = response == PlayBillingStore.RESULT_OK
                ? getPurchaseTransactionDetails(productId) : null;
        mainHandler.post(() -> {
            if (handler == null) {
                return;
            }
            if (details != null) {
                handler.onProductPurchased(productId, details);
            } else {
                handler.onBillingError(response, null);
            }
        });
        return response == PlayBillingStore.RESULT_OK;
    }

    /** No store screen is ever opened, so no activity result belongs to the processor. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public boolean consumePurchase(String productId) {
        return PlayBillingStore.consume(productId) == PlayBillingStore.RESULT_OK;
    }

    public TransactionDetails getPurchaseTransactionDetails(String productId) {
        String json = PlayBillingStore.getPurchases(PlayBillingStore.ITEM_TYPE_INAPP).get(productId);
        if (json == null) {
            return null;
        }
        try {
            return new TransactionDetails(new PurchaseInfo(json));
        } catch (JSONException e) {
            return null;
        }
    }

    public List<String> listOwnedProducts() {
        return new ArrayList<>(PlayBillingStore.getPurchases(PlayBillingStore.ITEM_TYPE_INAPP).keySet());
    }

    public void release() {
        handler = null;
    }
}
