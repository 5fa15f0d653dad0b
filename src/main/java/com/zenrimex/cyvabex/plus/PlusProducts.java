/*
 * Defines the three subscription offers as constants, each pairing a product id with a view id, a
 * month count and a per-month price label.
 */
package com.zenrimex.cyvabex.plus;

import com.cyvabex.R;

interface PlusProducts {
    SubscriptionInfo yearly = new SubscriptionInfo("com.cyvabex.android.vip.annually.588", R.id.plus_one_year, 12, "$ 0.49/Mo");

    SubscriptionInfo sixMonths = new SubscriptionInfo("com.cyvabex.android.vip.6months.414", R.id.plus_six_months, 6, "$ 0.69/Mo");

    SubscriptionInfo monthly = new SubscriptionInfo("com.cyvabex.android.vip.monthly", R.id.plus_one_month, 1, "$ 0.99/Mo");

    SubscriptionInfo[] products = {yearly, sixMonths, monthly};
    /**
     * Repeats the ids of the three constants, in the same order as products, so each pair of
     * entries must be kept in step.
     */
    String[] productIds = {"com.cyvabex.android.vip.annually.588", "com.cyvabex.android.vip.6months.414", "com.cyvabex.android.vip.monthly"};
}
