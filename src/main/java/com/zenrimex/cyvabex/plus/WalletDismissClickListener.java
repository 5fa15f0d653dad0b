/*
 * Dialog button listener that makes the given WalletCyvaBexOutActivity dismiss its purchase error,
 * whichever button it is attached to; create builds it because the constructor is private.
 */
package com.zenrimex.cyvabex.plus;

import android.content.DialogInterface;

final class WalletDismissClickListener implements DialogInterface.OnClickListener {
  private final WalletCyvaBexOutActivity activity;

  private WalletDismissClickListener(WalletCyvaBexOutActivity activity) {
    this.activity = activity;
  }

  @Override public final void onClick(DialogInterface dialog, int which) {
    activity.dismissPurchaseError();
  }

	public static DialogInterface.OnClickListener create(WalletCyvaBexOutActivity activity) {
		return new WalletDismissClickListener(activity);
	}
}
