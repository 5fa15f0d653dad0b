/*
 * Defines the three subscription offers as shared constants. Each SubscriptionInfo pairs a product
 * id with an R.id resource, a month count and a price label. productIds and products both list the
 * annual, six-month and monthly plans in that order.
 */
package com.zenrimex.cyvabex.plus;

import com.cyvabex.R;

public interface SubscriptionProducts {

    SubscriptionInfo monthlyProduct = new SubscriptionInfo("com.cyvabex.android.premium.monthly",
            R.id.plus_one_month, 1, "$ 9.99/Mo");

    SubscriptionInfo sixMonthsProduct = new SubscriptionInfo("com.cyvabex.android.premium.6months",
            R.id.plus_six_months, 6, "$ 5.83/Mo");

    SubscriptionInfo annualProduct = new SubscriptionInfo("com.cyvabex.android.premium.annually",
            R.id.plus_one_year, 12, "$ 4.58/Mo");

    String[] productIds = new String[] {
            "com.cyvabex.android.premium.annually",
            "com.cyvabex.android.premium.6months",
            "com.cyvabex.android.premium.monthly"
    };

    SubscriptionInfo[] products = new SubscriptionInfo[] {
            annualProduct,
            sixMonthsProduct,
            monthlyProduct
    };

    /**
     * Three entries, matching the length and order of products.
     */
    String[] discountPercents = new String[] {
            "25",
            "10",
            "5"
    };

}
