/*
 * Turns one purchase record of the store's JSON into final fields and keeps the raw text. The
 * constructor is package-private, so only this package can build one.
 */
package com.zenrimex.cyvabex.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One owned product, read from the store's purchase JSON.
 */
public final class Purchase {

    public final String itemType;
    public final String orderId;
    public final String sku;
    public final long purchaseTime;
    public final String token;
    public final boolean autoRenewing;
    public final String originalJson;

    /**
     * Missing keys don't fail: optString gives an empty string, optLong 0 and optBoolean false.
     * Only text that isn't a JSON object throws JSONException.
     */
    Purchase(String itemType, String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        this.itemType = itemType;
        orderId = o.optString("orderId");
        sku = o.optString("productId");
        purchaseTime = o.optLong("purchaseTime");
        token = o.optString("purchaseToken");
        autoRenewing = o.optBoolean("autoRenewing");
        originalJson = json;
    }

    @Override
    public String toString() {
        return "Purchase(type:" + itemType + "): " + originalJson;
    }
}
