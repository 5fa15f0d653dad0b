package com.zenrimex.cyvabex.billing.util;

import java.util.HashMap;
import java.util.Map;

/**
 * What a query found: the listings of the products asked for and the purchases owned, by sku.
 */
public final class Inventory {

    final Map<String, SkuDetails> skuMap = new HashMap<>();
    final Map<String, Purchase> purchaseMap = new HashMap<>();

    public SkuDetails getSkuDetails(String sku) {
        return skuMap.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchaseMap.get(sku);
    }

    @Override
    public String toString() {
        return "Inventory{skus=" + skuMap.keySet() + ", purchases=" + purchaseMap.keySet() + "}";
    }
}
