/*
 * Builds a QR-code invite image off the main thread, then, on the main thread, dismisses the
 * caller's progress dialog and opens an ACTION_SEND email with that image attached and the invite
 * text in the body. If no image could be made, it falls back to the attachment-free mailto
 * composer in ShareUtils.shareByEmail.
 */
package com.zenrimex.cyvabex.share;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.zenrimex.cyvabex.share2.InviteText;
import com.zenrimex.cyvabex.share2.ShareInfo;

import java.io.File;

public final class EmailShareTask extends AsyncTask<Void, Void, Bitmap> {

    final Context context;
    final Dialog dialog;
    final ShareInfo shareInfo;

    public EmailShareTask(Context context, Dialog dialog, ShareInfo shareInfo) {
        this.context = context;
        this.dialog = dialog;
        this.shareInfo = shareInfo;
    }

    @Override
    protected Bitmap doInBackground(Void[] params) {
        return ShareUtils.createShareQrCode(context);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        dialog.dismiss();
        Intent intent;
        try {
            if (bitmap != null) {
                intent = new Intent(Intent.ACTION_SEND);
                // EXTRA_EMAIL takes an array of addresses, and here its single entry is
                // shareInfo.text.
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{shareInfo.text});
                InviteText content = shareInfo.content;
                intent.putExtra(Intent.EXTRA_SUBJECT, content.source);
                intent.putExtra(Intent.EXTRA_TEXT, content.source + "\n" + content.title + "\n" + content.url);
                intent.setType("image/*");
                // getShareUri may set grant flags on this intent on API 24 and above, so it must
                // run before startActivity.
                File file = ShareUtils.saveBitmapToAvatarFile(bitmap);
                Uri uri = ShareUtils.getShareUri(context, file, intent);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                context.startActivity(intent);
            } else {
                ShareUtils.shareByEmail(context, shareInfo);
            }
        } catch (ActivityNotFoundException e) {
            ShareUtils.showNoAppDialog(context);
        }
    }
}
