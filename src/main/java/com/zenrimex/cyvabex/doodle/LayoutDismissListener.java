/*
 * Dialog dismiss listener that passes every dismissal on to the wrapped DoodleLayout's
 * onDismissSaveDialog, and can be obtained only through create.
 */
package com.zenrimex.cyvabex.doodle;

import android.content.DialogInterface;

final class LayoutDismissListener implements DialogInterface.OnDismissListener {

    private final DoodleLayout layout;

    private LayoutDismissListener(DoodleLayout layout) {
        this.layout = layout;
    }

    public static DialogInterface.OnDismissListener create(DoodleLayout layout) {
        return new LayoutDismissListener(layout);
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        layout.onDismissSaveDialog();
    }
}
