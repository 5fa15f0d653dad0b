package com.zenrimex.cyvabex.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's store listing, read from the store's JSON; prices are in micros of the currency.
 */
public final class SkuDetails {

    public final String sku;
    public final String priceCurrencyCode;
    public final long priceAmountMicros;

    SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        sku = o.optString("productId");
        priceCurrencyCode = o.optString("price_currency_code");
        priceAmountMicros = o.optLong("price_amount_micros");
    }
}
