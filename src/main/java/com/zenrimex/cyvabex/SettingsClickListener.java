/*
 * Dialog click listener that opens this app's system settings screen through
 * PermissionHelper.openAppSettings, whichever button was pressed. createPermissionDialog obtains
 * it through the create factory for its positive button.
 */
package com.zenrimex.cyvabex;

import android.content.Context;
import android.content.DialogInterface;

final class SettingsClickListener implements DialogInterface.OnClickListener {

    private final Context context;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        PermissionHelper.openAppSettings(context);
    }

    private SettingsClickListener(Context context) {
        this.context = context;
    }

    public static DialogInterface.OnClickListener create(Context context) {
        return new SettingsClickListener(context);
    }
}
