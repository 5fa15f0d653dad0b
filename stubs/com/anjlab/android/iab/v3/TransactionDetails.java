// Stand-in for the in-app billing library com.anjlab.android.iab.v3, which no registry here serves: the details of one owned purchase.
package com.anjlab.android.iab.v3;

public class TransactionDetails {

    public final String productId;
    public final String orderId;
    public final String purchaseToken;
    public final PurchaseInfo purchaseInfo;

    public TransactionDetails(PurchaseInfo info) {
        purchaseInfo = info;
        productId = info.purchaseData.productId;
        orderId = info.purchaseData.orderId;
        purchaseToken = info.purchaseData.purchaseToken;
    }
}
