/*
 * Dialog button listener that makes the given PremiumDialog retry saving to the server for
 * whichever button it is attached to; create is the only way to build it.
 */
package com.zenrimex.cyvabex.plus;

import android.content.DialogInterface;

final class PremiumDialogClickListener implements DialogInterface.OnClickListener {
  private final PremiumDialog target;

  private PremiumDialogClickListener(PremiumDialog target) {
    this.target = target;
  }

  @Override public final void onClick(DialogInterface dialog, int which) {
    target.retrySaveToServer();
  }

	public static DialogInterface.OnClickListener create(PremiumDialog target) {
		return new PremiumDialogClickListener(target);
	}
}
