/*
 * Renders the QR-code invite image in the background and then, on the main thread, dismisses the
 * progress dialog and sends only that image through ACTION_SEND to the app with package
 * com.instagram.android. When no image could be made, nothing is sent and only the dialog is
 * closed.
 */
package com.zenrimex.cyvabex.share;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;

public final class InstagramShareTask extends AsyncTask<Void, Void, Bitmap> {

    final Context context;
    final Dialog dialog;

    public InstagramShareTask(Context context, Dialog dialog) {
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    protected Bitmap doInBackground(Void[] params) {
        return ShareUtils.createShareQrCode(context);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        dialog.dismiss();
        if (bitmap != null) {
            Intent intent;
            try {
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                File file = ShareUtils.saveBitmapToAvatarFile(bitmap);
                Uri uri = ShareUtils.getShareUri(context, file, intent);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                // Pinning the package skips the chooser. If that app is absent, startActivity
                // throws ActivityNotFoundException and the no-app dialog is shown instead.
                intent.setPackage("com.instagram.android");
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                ShareUtils.showNoAppDialog(context);
            }
        }
    }
}
