/*
 * Dialog button listener that makes the given WalletCyvaBexOutActivity retry its purchase,
 * whichever button it is attached to; create builds it because the constructor is private.
 */
package com.zenrimex.cyvabex.plus;

import android.content.DialogInterface;

final class WalletRetryClickListener implements DialogInterface.OnClickListener {
  private final WalletCyvaBexOutActivity activity;

  private WalletRetryClickListener(WalletCyvaBexOutActivity activity) {
    this.activity = activity;
  }

  @Override public final void onClick(DialogInterface dialog, int which) {
    activity.retryPurchase();
  }

	public static DialogInterface.OnClickListener create(WalletCyvaBexOutActivity activity) {
		return new WalletRetryClickListener(activity);
	}
}
