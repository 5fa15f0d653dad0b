// Stand-in for the in-app billing library com.anjlab.android.iab.v3, which no registry here serves: a purchase as the store sent it, and its parsed fields.
package com.anjlab.android.iab.v3;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

public class PurchaseInfo {

    public final String responseData;
    public final PurchaseData purchaseData;

    public PurchaseInfo(String responseData) throws JSONException {
        this.responseData = responseData;
        JSONObject o = new JSONObject(responseData);
        purchaseData = new PurchaseData();
        purchaseData.orderId = o.optString("orderId");
        purchaseData.productId = o.optString("productId");
        purchaseData.purchaseTime = new Date(o.optLong("purchaseTime"));
        purchaseData.purchaseToken = o.optString("purchaseToken");
        purchaseData.autoRenewing = o.optBoolean("autoRenewing");
    }
}
