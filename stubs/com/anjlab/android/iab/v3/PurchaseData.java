// Stand-in for the in-app billing library com.anjlab.android.iab.v3, which no registry here serves: the fields of one purchase.
package com.anjlab.android.iab.v3;

import java.util.Date;

public class PurchaseData {

    public String orderId;
    public String productId;
    public Date purchaseTime;
    public String purchaseToken;
    public boolean autoRenewing;
}
