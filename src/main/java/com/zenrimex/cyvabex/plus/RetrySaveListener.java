/*
 * Dialog click listener that passes the retry dialog's button press on to the fragment's
 * retrySaveToServer, which queries owned purchases again and resends one to the server.
 */
package com.zenrimex.cyvabex.plus;

import android.content.DialogInterface;

final class RetrySaveListener implements DialogInterface.OnClickListener {

    final private PlusDialogFragment fragment;

    static public DialogInterface.OnClickListener createListener(PlusDialogFragment fragment) {
        return new RetrySaveListener(fragment);
    }

    private RetrySaveListener(PlusDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Ignores which button was pressed; every click starts a retry.
        fragment.retrySaveToServer();
    }
}
