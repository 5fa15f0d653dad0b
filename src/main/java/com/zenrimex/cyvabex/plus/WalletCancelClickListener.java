/*
 * Dialog button listener that makes the given WalletCyvaBexOutActivity consume its owned
 * purchases, whichever button it is attached to; create builds it because the constructor is
 * private.
 */
package com.zenrimex.cyvabex.plus;

import android.content.DialogInterface;

final class WalletCancelClickListener implements DialogInterface.OnClickListener {
  private final WalletCyvaBexOutActivity activity;

  private WalletCancelClickListener(WalletCyvaBexOutActivity activity) {
    this.activity = activity;
  }

  @Override public final void onClick(DialogInterface dialog, int which) {
    activity.consumeOwnedPurchases();
  }

	public static DialogInterface.OnClickListener create(WalletCyvaBexOutActivity activity) {
		return new WalletCancelClickListener(activity);
	}
}
