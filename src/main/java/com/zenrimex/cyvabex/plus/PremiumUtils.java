/*
 * Premium helpers: a check that passes if either PlusManager's VIP test or
 * PremiumManager.isPremium holds, and a modal dialog for a failed purchase.
 */
package com.zenrimex.cyvabex.plus;

import android.content.Context;
import android.content.DialogInterface;

import com.cyvabex.R;

public final class PremiumUtils {
	public static boolean isVipOrPremium(Context context) {
		return PlusManager.isVip(context) || PremiumManager.isPremium(context);
	}

	public static void showPurchaseFailDialog(Context c, String failProductName, DialogInterface.OnClickListener listener) {
		android.support.v7.app.AlertDialog alertDialog = new android.support.v7.app.AlertDialog.Builder(c)
				.setMessage(c.getString(R.string.Purchase_to_server_fail_title_format, failProductName))
				.setPositiveButton(R.string.Reconnect, listener)
				.setNegativeButton(R.string.Cancel, null)
				.create();
		// Touching outside does not close it; Cancel only dismisses, while Reconnect runs the
		// caller's listener.
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}
}
