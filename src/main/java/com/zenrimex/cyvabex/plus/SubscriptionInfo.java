/*
 * Holds a product id with a type, reason and token set once by the constructor; all fields except
 * productId are package-visible.
 */
package com.zenrimex.cyvabex.plus;

public final class SubscriptionInfo {
	private String productId;
	int type;
	int reason;
	String token;

	public SubscriptionInfo(String productId, int type, int reason, String token) {
		this.productId = productId;
		this.type = type;
		this.reason = reason;
		this.token = token;
	}
}
