/*
 * Prepares files for a QQ share and hands them to the SDK. doInBackground picks one image source
 * from ShareInfo and writes it to the share cache, or writes the app icon instead when no image
 * file results. onPostExecute then dismisses the dialog and builds either an image-only bundle or
 * a default link bundle that uses the icon as its image. The QQShareListener created last reads
 * this task's activity and shareInfo to log the outcome.
 */
package com.zenrimex.cyvabex.share;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.zenrimex.cyvabex.share2.InviteText;
import com.zenrimex.cyvabex.share2.ShareInfo;
import com.zenrimex.cyvabex.share2.ShareMedia;
import com.cyvabex.ui.LoginManager;
import com.tencent.connect.share.QQShare;

final class QQShareTask extends AsyncTask<Void, Void, ShareUtils.ShareFiles> {

    final ShareInfo shareInfo;
    final Activity activity;
    final Dialog dialog;
    final QQShare share;

    QQShareTask(ShareInfo shareInfo, Activity activity, Dialog dialog, QQShare share) {
        this.shareInfo = shareInfo;
        this.activity = activity;
        this.dialog = dialog;
        this.share = share;
    }

    @Override
    protected ShareUtils.ShareFiles doInBackground(Void[] params) {
        ShareMedia image = shareInfo.image;
        ShareUtils.ShareFiles shareFiles = new ShareUtils.ShareFiles();
        if (image != null) {
            // Sources are tried in this order: icon (watermarked), the path in image.title
            // (decoded and watermarked), the resource id in priority, then image.image unchanged.
            // Only the first one present is used.
            if (image.icon != null) {
                shareFiles.image = ShareUtils.saveBitmapToFile(ShareUtils.addWatermark(activity, image.icon));
            } else if (!TextUtils.isEmpty(image.title)) {
                Bitmap bitmap = BitmapFactory.decodeFile(image.title);
                bitmap = ShareUtils.addWatermark(activity, bitmap);
                shareFiles.image = ShareUtils.saveBitmapToFile(bitmap);
            } else if (image.priority != 0) {
                shareFiles.image = ShareUtils.saveResourceToFile(activity, image.priority);
            } else if (image.image != null) {
                shareFiles.image = ShareUtils.saveBitmapToFile(image.image);
            }
        }
        // The app icon is saved only when no image file was produced, so at most one ShareFiles
        // field is set, and onPostExecute relies on that to choose the bundle type.
        if (shareFiles.image == null) {
            shareFiles.appIcon = ShareUtils.saveBitmapToFile(
                    ShareUtils.getAppIconBitmap(activity));
        }
        return shareFiles;
    }

    @Override
    protected void onPostExecute(ShareUtils.ShareFiles shareFiles) {
        super.onPostExecute(shareFiles);
        dialog.dismiss();
        Bundle params = new Bundle();
        // An image file takes precedence, so the share is image-only and no title, URL or summary
        // is sent.
        if (shareFiles.image != null) {
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE);
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL,
                    shareFiles.image.getAbsolutePath());
            params.putString(QQShare.SHARE_TO_QQ_APP_NAME, LoginManager.getAppLabel());
            params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, 2);
        } else if (shareFiles.appIcon != null) {
            InviteText content = shareInfo.content;
            String targetUrl = content.url;
            String title = content.source;
            String summary = content.title;
            // For isFromCyvaBex shares, a source longer than 15 characters is split. Its first 16
            // characters become the title and the rest the summary, replacing content.title.
            // Example: 20 characters give a 16-character title and a 4-character summary; exactly
            // 16 gives an empty summary.
            if (shareInfo.isFromCyvaBex() && !TextUtils.isEmpty(title)
                    && title.length() > 15) {
                summary = title.substring(16);
                title = title.substring(0, 16);
            }
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
            params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
            params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, targetUrl);
            params.putString(QQShare.SHARE_TO_QQ_SUMMARY, summary);
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, shareFiles.appIcon.getAbsolutePath());
            params.putString(QQShare.SHARE_TO_QQ_APP_NAME, LoginManager.getAppLabel());
        }
        share.shareToQQ(activity, params, new QQShareListener(this));
    }
}
