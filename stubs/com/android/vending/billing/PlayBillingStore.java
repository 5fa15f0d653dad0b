// Stand-in for the Google Play billing service that the app's billing glue
// (com.zenrimex.cyvabex.billing.util) and the in-app billing library (com.anjlab.android.iab.v3)
// talk to. It answers unpaid: it owns no purchases, lists no products and declines every
// purchase. Only a test's own call to recordPurchaseForTest may record a purchase.
package com.android.vending.billing;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PlayBillingStore {

    public static final int RESULT_OK = 0;
    public static final int RESULT_ITEM_UNAVAILABLE = 4;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    /** Item type to (sku to purchase JSON), in the order recorded. */
    private static final Map<String, Map<String, String>> purchases = new LinkedHashMap<>();

    private PlayBillingStore() {
    }

    public static boolean isBillingSupported(String itemType) {
        return ITEM_TYPE_INAPP.equals(itemType) || ITEM_TYPE_SUBS.equals(itemType);
    }

    /** The purchases owned for itemType, as sku to purchase JSON. */
    public static synchronized Map<String, String> getPurchases(String itemType) {
        Map<String, String> owned = purchases.get(itemType);
        return owned == null ? new LinkedHashMap<String, String>() : new LinkedHashMap<>(owned);
    }

    /** Product details as JSON for the given skus: the stand-in lists no products. */
    public static List<String> getSkuDetails(String itemType, List<String> skus) {
        return new ArrayList<>();
    }

    /** Asks to buy sku; the stand-in never takes a payment, so the answer is always unpaid. */
    public static int buy(String sku, String itemType) {
        return RESULT_ITEM_UNAVAILABLE;
    }

    /** Uses up an owned one-time product, so that it can be bought again. */
    public static synchronized int consume(String sku) {
        Map<String, String> owned = purchases.get(ITEM_TYPE_INAPP);
        return owned != null && owned.remove(sku) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
    }

    /** For tests only: records a purchase as the store would after a payment. */
    public static synchronized void recordPurchaseForTest(String itemType, String sku, String purchaseJson) {
        Map<String, String> owned = purchases.get(itemType);
        if (owned == null) {
            owned = new LinkedHashMap<>();
            purchases.put(itemType, owned);
        }
        owned.put(sku, purchaseJson);
    }

    /** For tests only: forgets every recorded purchase. */
    public static synchronized void clearForTest() {
        purchases.clear();
    }
}
