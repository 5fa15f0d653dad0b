/*
 * Deletes the file at the path captured by create once the dialog this listener is set on is
 * dismissed.
 */
package com.zenrimex.cyvabex;

import android.content.DialogInterface;

import java.io.File;

final class DeleteFileOnDismissListener implements DialogInterface.OnDismissListener {
    
    private final String path;

    @Override
    public final void onDismiss(DialogInterface dialog) {
        String currentFile = this.path;
        File path = new File(currentFile);
        // A path that no longer exists is skipped, and the result of delete is not checked.
        if (path.exists()) path.delete();
    }

    private DeleteFileOnDismissListener(String path) {
        this.path = path;
    }

    public static DialogInterface.OnDismissListener create(String path) {
        return new DeleteFileOnDismissListener(path);
    }
}
