/*
 * Holds the static helpers behind each share target: the system chooser, WeChat, QQ, email,
 * Twitter, Instagram, WhatsApp and the two Facebook packages. onShare, shareToInstagram,
 * shareToWhatsApp and QQShareTask follow one path. A background AsyncTask picks a source from
 * ShareInfo (a bitmap to watermark, a file path, a resource id or a plain bitmap) and writes it as
 * PNG into the share cache. The main-thread step then turns the file into a URI with getShareUri
 * and starts an intent. WeChat and QQ go through their SDKs instead of plain intents. The save
 * helpers empty the share cache before each write, so a file saved by an earlier call is removed
 * when a later one saves.
 */
package com.zenrimex.cyvabex.share;

import com.cyvabex.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.avatar.MediaPaths;
import com.zenrimex.cyvabex.state.ShareState;
import com.zenrimex.cyvabex.util.DialogUtil;
import com.zenrimex.cyvabex.util.SdkVersion;
import com.zenrimex.cyvabex.util.Toasts;
import com.zenrimex.cyvabex.share2.InviteText;
import com.zenrimex.cyvabex.share2.ShareInfo;
import com.zenrimex.cyvabex.share2.ShareMedia;
import com.zenrimex.cyvabex.share2.ShareTitle;
import com.zenrimex.cyvabex.zxing.encode.QRCodeEncoder;
import com.cyvabex.ui.ActionBarUtils;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public final class ShareUtils {
    /**
     * Has the same body as beforeShareInvite, and both notify the application instance and
     * ShareState that a share is starting.
     */
    public static void beforeShare() {
        JApplication.instance.onShareStarted();
        ShareState.onShareStarted();
    }

    public static void beforeShareInvite() {
        JApplication.instance.onShareStarted();
        ShareState.onShareStarted();
    }

    @SuppressLint("StaticFieldLeak")
    public static void onShare(Context context, ShareInfo shareInfo, String chooserTitle) {
        try {
            // This one intent is shared by both AsyncTask steps: doInBackground sets its type, and
            // onPostExecute adds extras and may override that type.
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            final Dialog dialog = DialogUtil.showProgressDialog(context, R.string.Loading);
            new AsyncTask<Void, Void, File>() {
                @Override
                protected File doInBackground(Void[] params) {
                    ShareMedia image = shareInfo.image;
                    ShareTitle link = shareInfo.link;
                    File file = null;

                    // The order of image sources is icon (watermarked), then the path in
                    // image.title (decoded and watermarked, and a file that fails to decode yields
                    // no file), then the resource id in priority, then image.image unchanged.
                    if (image != null) {
                        shareIntent.setType("image/*");
                        if (image.icon != null) {
                            file = saveBitmapToFile(addWatermark(context, image.icon));
                        } else if (!TextUtils.isEmpty(image.title)) {
                            Bitmap bitmap = BitmapFactory.decodeFile(image.title);
                            if (bitmap != null) {
                                bitmap = addWatermark(context, bitmap);
                                file = saveBitmapToFile(bitmap);
                            }
                        } else if (image.priority != 0) {
                            file = saveResourceToFile(context, image.priority);
                        } else if (image.image != null) {
                            file = saveBitmapToFile(image.image);
                        }

                    } else if (link != null) {
                        if (!TextUtils.isEmpty(link.title)) {
                            shareIntent.setType("video/*");
                            file = new File(link.title);
                        }
                    }
                    return file;
                }

                @Override
                protected void onPostExecute(File file) {
                    super.onPostExecute(file);
                    dialog.dismiss();
                    if (file != null) {
                        Uri uri = getShareUri(context, file, shareIntent);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    } else {
                        shareIntent.setType("text/plain");
                    }
                    InviteText text = shareInfo.content;
                    // For example, source A, title B and url C give A, B and C on three lines.
                    String shareText = text.source + "\n" + text.title + "\n" + text.url;
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                    context.startActivity(Intent.createChooser(shareIntent, chooserTitle));
                }
            }.executeOnExecutor(Executors.newCachedThreadPool());
        } catch (ActivityNotFoundException e) {
            showNoAppDialog(context);
        }
    }
    @SuppressLint("StaticFieldLeak")
    public static void shareWebPageToWeChat(final Context context, final ShareInfo shareInfo, final boolean scene) {
        new AsyncTask<Void, Void, File>() {
            @Override
            protected File doInBackground(Void[] params) {
                Bitmap bitmap = getAppIconBitmap(context);
                return saveBitmapToFile(bitmap);
            }

            @Override
            protected void onPostExecute(File file) {
                super.onPostExecute(file);
                if (file != null) {
                    // The icon is read back from the saved file and is used only as the web page
                    // thumbnail.
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    // registerWeChat registers the app id on its own IWXAPI before a second
                    // instance is created here for sending.
                    registerWeChat(context);
                    IWXAPI api = WXAPIFactory.createWXAPI(context, context.getString(R.string.wx_app_id));
                    InviteText content = shareInfo.content;
                    WXMediaMessage msg;
                    String url = content.url;
                    // isFromCyvaBex shares go as plain text with no thumbnail; all others go as a
                    // web page card.
                    if (shareInfo.isFromCyvaBex()) {
                        WXTextObject textObj = new WXTextObject();
                        textObj.text = content.source + "\n" + content.title + "\n" + url;
                        msg = new WXMediaMessage(textObj);
                        msg.description = textObj.text;
                    } else {
                        WXWebpageObject webpage = new WXWebpageObject();
                        webpage.webpageUrl = url;
                        msg = new WXMediaMessage(webpage);
                        // Source and title are joined only for invites sent to the timeline. For
                        // example, source Join and title Now give the title Join Now there, but
                        // just Join in a chat.
                        msg.title = scene && shareInfo.isInvite() ? content.source + " " + content.title : content.source;
                        msg.description = content.title;

                        // The thumbnail is a 150x150 PNG at quality 100, and the source bitmap is
                        // recycled right after scaling, so it must not be used past this point.
                        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
                        bitmap.recycle();

                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        thumb.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        thumb.recycle();
                        byte[] thumbData = baos.toByteArray();
                        try {
                            baos.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        msg.thumbData = thumbData;
                    }

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // The transaction is JSON holding isInvite, from, moments and the current
                    // time. If building it throws JSONException, an img-prefixed timestamp is used
                    // instead.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("isInvite", shareInfo.isInvite());
                        jsonObject.put("from", shareInfo.from);
                        jsonObject.put("moments", scene);
                        jsonObject.put("currentTimeMillis", System.currentTimeMillis());
                        req.transaction = jsonObject.toString();
                    } catch (JSONException e) {
                        req.transaction = "img" + System.currentTimeMillis();
                    }
                    req.message = msg;
                    req.scene = scene ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
                    api.sendReq(req);
                }
            }

        }.executeOnExecutor(Executors.newCachedThreadPool());
    }
    @SuppressLint("StaticFieldLeak")
    public static void shareImageToWeChat(final Context context, final ShareInfo shareInfo, final boolean scene) {
        // 注册
        registerWeChat(context);
        // Init
        IWXAPI api = WXAPIFactory.createWXAPI(context, context.getString(R.string.wx_app_id));
        // Url
        InviteText content = shareInfo.content;
        String url = content.url;
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "";
        msg.description = url;
        // Load
        final Dialog dialog = DialogUtil.showProgressDialog(context, R.string.Loading);
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void[] params) {
                Bitmap bitmap = null;
                ShareMedia image = shareInfo.image;
                // Unlike onShare, this tries the path in image.title before icon, then the
                // resource id in priority, then image.image. Bitmaps from the resource or from
                // image.image are not watermarked.
                if (image != null) {
                    if (!TextUtils.isEmpty(image.title)) {
                        bitmap = BitmapFactory.decodeFile(image.title);
                        if (bitmap != null) {
                            bitmap = addWatermark(context, bitmap);
                        }
                    } else if (image.icon != null) {
                        bitmap = addWatermark(context, image.icon);
                    } else if (image.priority != 0) {
                        bitmap = BitmapFactory.decodeResource(context.getResources(), image.priority);
                    } else if (image.image != null) {
                        bitmap = image.image;
                    }
                }
                // If no source gave a bitmap, the app icon is written to the share cache and read
                // back. A null file leaves the result null, and then nothing is sent.
                if (bitmap == null) {
                    File file = saveBitmapToFile(getAppIconBitmap(context));
                    if (file != null) {
                        bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    }
                }
                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                dialog.dismiss();
                if (bitmap == null) {
                    return;
                }

                // 缩略图
                Bitmap postBitmap = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
                // The thumbnail is a 150x150 JPEG at quality 80, while the full image below uses
                // quality 60. The full bitmap stays alive until both have been compressed.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                postBitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                postBitmap.recycle();
                byte[] thumbData = baos.toByteArray();
                // 釋放
                try {
                    baos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // 赋值缩略图
                msg.thumbData = thumbData;

                // 图片
                WXImageObject wxImageObject = new WXImageObject();
                // The full bitmap is compressed to JPEG bytes, which replace the web page object
                // as the message's media object.
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);
                byte[] imageBytes = baos.toByteArray();
                try {
                    baos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                wxImageObject.imageData = imageBytes;
                msg.mediaObject = wxImageObject;

                // 创建分享任务 req
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // Uses the same transaction JSON and fallback as shareWebPageToWeChat.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("isInvite", shareInfo.isInvite());
                    jsonObject.put("from", shareInfo.from);
                    jsonObject.put("moments", scene);
                    jsonObject.put("currentTimeMillis", System.currentTimeMillis());
                    req.transaction = jsonObject.toString();
                } catch (JSONException e) {
                    req.transaction = "img" + System.currentTimeMillis();
                }
                req.message = msg;
                req.scene = scene ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
                // 分享
                api.sendReq(req);
                // 释放
                bitmap.recycle();
            }
        }.executeOnExecutor(Executors.newCachedThreadPool());
    }

    @SuppressLint("StaticFieldLeak")
    public static void shareToQQ(final Activity activity, final ShareInfo shareInfo) {
        // check qq installed
        if (!ActionBarUtils.isAppInstalled(activity, "com.tencent.mobileqq")) {
            String qqName = activity.getString(R.string.QQ);
            // The alert title is app_not_installed_format filled in with the QQ string.
            String qqUninstalledMsg = activity.getString(R.string.app_not_installed_format, qqName);
            new AlertDialog.Builder(activity).setTitle(qqUninstalledMsg).setPositiveButton(R.string.OK, null).show();
        } else {
            QQAuth mQQAuth = QQAuth.createInstance(activity.getString(R.string.qq_app_id), activity.getApplicationContext());
            final QQShare mQQShare = new QQShare(activity, mQQAuth.getQQToken());
            final Dialog dialog = DialogUtil.showProgressDialog(activity, R.string.Loading);
            new QQShareTask(shareInfo, activity, dialog, mQQShare).executeOnExecutor(Executors.newCachedThreadPool());
        }
    }

    /**
     * Opens a mailto: composer addressed to shareInfo.text, with the source as subject and
     * no attachment. An empty text gives a mailto: URI with no recipient.
     */
    public static void shareByEmail(Context context, ShareInfo shareInfo) {
        try {
            Intent data = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + shareInfo.text));
            InviteText content = shareInfo.content;
            data.putExtra(Intent.EXTRA_SUBJECT, content.source);
            data.putExtra(Intent.EXTRA_TEXT, content.source + "\n" + content.title + "\n" + content.url);
            context.startActivity(data);
        } catch (ActivityNotFoundException e) {
            ShareUtils.showNoAppDialog(context);
        }
    }

    /**
     * Runs entirely on the calling thread, including any bitmap encoding and file writing. It
     * sends to the first resolved ACTION_SEND activity whose lower-cased package name starts with
     * com.twitter. When none matches, it opens a web URL built from the twitter_share_by_url
     * format, with the text joined by spaces.
     */
    public static void shareToTwitter(Context context, ShareInfo shareInfo) {
        Resources res = context.getResources();
        InviteText inviteText = shareInfo.content;
        String url = inviteText.url;
        String shareText = inviteText.source + "\n" + inviteText.title + "\n" + url;

        File file = null;
        ShareMedia image = shareInfo.image;
        ShareTitle link = shareInfo.link;

        Intent data = new Intent(Intent.ACTION_SEND);
        data.putExtra(Intent.EXTRA_TEXT, shareText);

        if (image != null) {
            data.setType("image/*");
            // Without a path, the resource id in priority is used, then image.icon (watermarked),
            // then image.image.
            if (TextUtils.isEmpty(image.title)) {
                if (image.priority != 0) {
                    file = saveResourceToFile(context, image.priority);
                } else if (image.icon != null) {
                    file = saveBitmapToFile(addWatermark(context, image.icon));
                } else if (image.image != null) {
                    file = saveBitmapToFile(image.image);
                }
            } else {
                // A non-empty image.title is used directly as the file path, with no decoding or
                // watermarking.
                file = new File(image.title);
            }
        } else if (link != null) {
            if (!TextUtils.isEmpty(link.title)) {
                data.setType("video/*");
                file = new File(link.title);
            }
        }

        if (file != null) {
            Uri uri = getShareUri(context, file, data);
            data.putExtra(Intent.EXTRA_STREAM, uri);
        }

        boolean canHandle = false;
        PackageManager pkManager = context.getPackageManager();
        // The query runs after the type and stream are set, so only activities that accept this
        // exact intent are considered.
        List<ResolveInfo> resInfo = pkManager.queryIntentActivities(data, PackageManager.MATCH_DEFAULT_ONLY);
        // Only the first match is used, and setting its exact class sends the intent to it without
        // a chooser.
        for (ResolveInfo info : resInfo) {
            ActivityInfo activityInfo = info.activityInfo;
            String packageName = activityInfo.packageName.toLowerCase();
            if (packageName.startsWith("com.twitter")) {
                String name = activityInfo.name;
                data.setClassName(activityInfo.packageName, name);
                canHandle = true;
                break;
            }
        }

        if (canHandle) {
            context.startActivity(data);
        } else {
            try {
                String twitterText = inviteText.source + " " + inviteText.title + " " + inviteText.url;
                // The format receives an empty string as its first argument and the space-joined
                // text as its second.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(res.getString(R.string.twitter_share_by_url), "", twitterText))));
            } catch (ActivityNotFoundException e2) {
                Toasts.showToast2(context, R.string.Can_not_open_web_page);
                e2.printStackTrace();
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    public static void shareToInstagram(final Context context, final ShareInfo shareInfo) {
        try {
            final Intent data = new Intent(Intent.ACTION_SEND);
            final Dialog dialog = DialogUtil.showProgressDialog(context, R.string.Loading);
            new AsyncTask<Void, Void, File>() {
                @Override
                protected File doInBackground(Void[] params) {
                    File file = null;
                    ShareMedia image = shareInfo.image;
                    ShareTitle link = shareInfo.link;
                    if (image != null) {
                        data.setType("image/*");
                        if (image.icon != null) {
                            file = saveBitmapToFile(addWatermark(context, image.icon));
                        } else if (!TextUtils.isEmpty(image.title)) {
                            Bitmap bitmap = BitmapFactory.decodeFile(image.title);
                            if (bitmap != null) {
                                bitmap = addWatermark(context, bitmap);
                                file = saveBitmapToFile(bitmap);
                            }
                        } else if (image.priority != 0) {
                            file = saveResourceToFile(context, image.priority);
                        } else if (image.image != null) {
                            file = saveBitmapToFile(image.image);
                        }
                    } else if (link != null) {
                        if (!TextUtils.isEmpty(link.title)) {
                            data.setType("video/*");
                            file = new File(link.title);
                        }
                    }
                    return file;
                }

                @Override
                protected void onPostExecute(File file) {
                    super.onPostExecute(file);
                    dialog.dismiss();
                    if (file != null) {
                        Uri uri = getShareUri(context, file, data);
                        data.putExtra(Intent.EXTRA_STREAM, uri);
                    } else {
                        InviteText inviteText = shareInfo.content;
                        String url = inviteText.url;
                        String shareText = inviteText.source + "\n" + inviteText.title + "\n" + url;
                        data.putExtra(Intent.EXTRA_TEXT, shareText);
                        data.setType("text/plain");
                    }
                    data.setPackage("com.instagram.android");
                    context.startActivity(data);
                }
            }.executeOnExecutor(Executors.newCachedThreadPool());
        } catch (ActivityNotFoundException e) {
            ShareUtils.showNoAppDialog(context);
        }
    }

    @SuppressLint("StaticFieldLeak")
    public static void shareToWhatsApp(final Context context, final ShareInfo shareInfo) {
        try {
            final Intent data = new Intent(Intent.ACTION_SEND);
            final Dialog dialog = DialogUtil.showProgressDialog(context, R.string.Loading);
            new AsyncTask<Void, Void, File>() {
                @Override
                protected File doInBackground(Void[] params) {
                    File file = null;
                    ShareMedia image = shareInfo.image;
                    ShareTitle link = shareInfo.link;
                    if (image != null) {
                        data.setType("image/*");
                        if (image.icon != null) {
                            file = saveBitmapToFile(addWatermark(context, image.icon));
                        } else if (!TextUtils.isEmpty(image.title)) {
                            Bitmap bitmap = BitmapFactory.decodeFile(image.title);
                            if (bitmap != null) {
                                bitmap = addWatermark(context, bitmap);
                                file = saveBitmapToFile(bitmap);
                            }
                        } else if (image.priority != 0) {
                            file = saveResourceToFile(context, image.priority);
                        } else if (image.image != null) {
                            file = saveBitmapToFile(image.image);
                        }
                    } else if (link != null) {
                        if (!TextUtils.isEmpty(link.title)) {
                            data.setType("video/*");
                            file = new File(link.title);
                        }
                    }
                    return file;
                }

                @Override
                protected void onPostExecute(File file) {
                    super.onPostExecute(file);
                    dialog.dismiss();
                    if (file != null) {
                        Uri uri = getShareUri(context, file, data);
                        data.putExtra(Intent.EXTRA_STREAM, uri);
                    } else {
                        InviteText inviteText = shareInfo.content;
                        String url = inviteText.url;
                        String shareText = inviteText.source + "\n" + inviteText.title + "\n" + url;
                        data.putExtra(Intent.EXTRA_TEXT, shareText);
                        data.setType("text/plain");
                    }
                    data.setPackage("com.whatsapp");
                    context.startActivity(data);
                }
            }.executeOnExecutor(Executors.newCachedThreadPool());
        } catch (ActivityNotFoundException e) {
            ShareUtils.showNoAppDialog(context);
        }
    }

    /**
     * Both Facebook packages receive text only, and any image or link in ShareInfo is ignored.
     */
    public static void shareToFacebook(Context context, ShareInfo shareInfo) {
        shareTextToApp(context, shareInfo, "com.facebook.katana");
    }

    public static void shareToMessenger(Context context, ShareInfo shareInfo) {
        shareTextToApp(context, shareInfo, "com.facebook.orca");
    }

    /**
     * Sends the share text to one app, as shareToWhatsApp does when there is no file.
     */
    private static void shareTextToApp(Context context, ShareInfo shareInfo, String packageName) {
        InviteText inviteText = shareInfo.content;
        Intent data = new Intent(Intent.ACTION_SEND);
        data.putExtra(Intent.EXTRA_TEXT, inviteText.source + "\n" + inviteText.title + "\n" + inviteText.url);
        data.setType("text/plain");
        data.setPackage(packageName);
        try {
            context.startActivity(data);
        } catch (ActivityNotFoundException e) {
            showNoAppDialog(context);
        }
    }

    /**
     * Probes for an activity in com.whatsapp that accepts a text/plain ACTION_SEND, and returns
     * true when at least one resolves.
     */
    public static boolean isWhatsAppInstalled(Context context) {
        Intent data = new Intent(Intent.ACTION_SEND);
        data.putExtra(Intent.EXTRA_TEXT, "");
        data.setType("text/plain");
        data.setPackage("com.whatsapp");
        PackageManager pkManager = context.getPackageManager();
        List<ResolveInfo> resInfo = pkManager.queryIntentActivities(data, PackageManager.MATCH_DEFAULT_ONLY);
        return resInfo != null && resInfo.size() > 0;
    }

    // 给分享的图片添加水印
    public static Bitmap addWatermark(Context context, Bitmap src) {
        // Returns a new ARGB_8888 copy of src with the water_print drawable drawn near its
        // bottom-left corner, leaving src itself unchanged.
        int width;
        int height;
        Bitmap bitmap;
        Bitmap mark = BitmapFactory.decodeResource(context.getResources(), R.drawable.water_print);

        width = src.getWidth();
        height = src.getHeight();
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(bitmap);
        cv.drawBitmap(src, 0, 0, null);
        Resources resource = context.getResources();
        int paddingLeft = resource.getDimensionPixelOffset(R.dimen.share_watermark_margin_left);
        int paddingBottom = resource.getDimensionPixelOffset(R.dimen.share_watermark_margin_bottom);
        // The mark sits paddingLeft from the left edge and paddingBottom above the bottom edge.
        // For example, a 1920-pixel-high source with a 200-pixel mark and a 40-pixel margin puts
        // the mark's top at y = 1920 - 200 - 40 = 1680.
        cv.drawBitmap(mark, paddingLeft, height - mark.getHeight() - paddingBottom, null);
        cv.save();
        cv.restore();
        return bitmap;
    }
    /**
     * Encodes the invite URL as a square QR code share_qrcode_width pixels wide, with zero margin,
     * UTF-8 and level H error correction. It draws the code horizontally centred on the
     * bg_share_qrcode background, share_qrcode_padding_top from the top. Any exception, or a null
     * bitmap from QRCodeEncoder, gives null, which EmailShareTask answers with a mailto share and
     * InstagramShareTask by sending nothing.
     */
    static Bitmap createShareQrCode(Context context) {
        try {
            String url = InviteText.getInviteUrl();
            Resources resource = context.getResources();
            int width = resource.getDimensionPixelOffset(R.dimen.share_qrcode_width);
            int height = width;

            QRCodeWriter writer = new QRCodeWriter();
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.MARGIN, 0);
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            BitMatrix bitMatrix = writer.encode(url, BarcodeFormat.QR_CODE, width, height, hints);
            Bitmap qrBitMap = QRCodeEncoder.createBitmap(context, bitMatrix, true);

            if (qrBitMap != null) {
                Bitmap rootBg = BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_share_qrcode);
                Bitmap bitmap = Bitmap.createBitmap(rootBg.getWidth(),
                        rootBg.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas cv = new Canvas(bitmap);
                cv.drawBitmap(rootBg, 0f, 0f, null);
                // For example, a 720-pixel background and a 400-pixel code give left = (720 - 400)
                // / 2 = 160.
                int left = (rootBg.getWidth() - qrBitMap.getWidth()) / 2;
                int top = resource.getDimensionPixelOffset(R.dimen.share_qrcode_padding_top);
                cv.drawBitmap(qrBitMap, left, top, null);
                cv.save();
                cv.restore();
                return bitmap;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * On API 24 and above, returns a FileProvider content URI under the package name plus
     * .fileprovider and sets read and write grant flags on intent, replacing any flags it already
     * had. Below 24, it returns a plain file URI and leaves intent untouched.
     */
    public static Uri getShareUri(Context context, File file, Intent intent) {
        Uri uri;
        if (SdkVersion.isSdkAtLeast(24)) {
            // 临时赋予读写权限
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    /**
     * Creates an IWXAPI with the wx_app_id string and registers that id. The WeChat share methods
     * call this before creating the IWXAPI they send with.
     */
    static void registerWeChat(Context context) {
        String APP_ID = context.getString(R.string.wx_app_id);
        IWXAPI api = WXAPIFactory.createWXAPI(context, APP_ID, true);
        api.registerApp(APP_ID);
    }

    /**
     * Decodes resId and writes it as PNG to a file in the share cache, named by the current time
     * in milliseconds. Returns null when the cache path is null. Write exceptions are printed, and
     * the File is returned regardless.
     */
    static File saveResourceToFile(Context context, int resId) {
        // Clearing first deletes any file an earlier save left in the share cache, so only the
        // most recent saved file remains.
        clearAvatarDir();
        String folder = MediaPaths.getShareCachePath();
        File file = null;
        if (folder != null) {
            String name = System.currentTimeMillis() + ".png";
            file = new File(folder, name);
            // Since the directory was just cleared, the file normally does not exist yet and is
            // written.
            if (!file.exists() || file.length() == 0) {
                FileOutputStream fout = null;
                try {
                    fout = new FileOutputStream(file);
                    Bitmap image = BitmapFactory.decodeResource(context.getResources(), resId);
                    image.compress(Bitmap.CompressFormat.PNG, 100, fout);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (fout != null) {
                        try {
                            fout.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return file;
    }

    /**
     * Follows the same steps as saveResourceToFile but compresses the given bitmap, which is not
     * recycled.
     */
    static File saveBitmapToFile(Bitmap bm) {
        clearAvatarDir();
        String folder = MediaPaths.getShareCachePath();
        File file = null;
        if (folder != null) {
            String name = System.currentTimeMillis() + ".png";
            file = new File(folder, name);
            if (!file.exists() || file.length() == 0) {
                FileOutputStream fout = null;
                try {
                    fout = new FileOutputStream(file);
                    bm.compress(Bitmap.CompressFormat.PNG, 100, fout);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (fout != null) {
                        try {
                            fout.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return file;
    }

    /**
     * Unlike saveBitmapToFile, this takes its path from MediaPaths.newAvatarCachePath and does not
     * clear the share cache. An existing non-empty file at that path is returned without being
     * rewritten.
     */
    static File saveBitmapToAvatarFile(Bitmap bm) {
        File file = null;
        String path = MediaPaths.newAvatarCachePath();
        if (path != null) {
            file = new File(path);
            if (!file.exists() || file.length() == 0) {
                FileOutputStream fout = null;
                try {
                    fout = new FileOutputStream(file);
                    bm.compress(Bitmap.CompressFormat.PNG, 100, fout);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (fout != null) {
                        try {
                            fout.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return file;
    }

    /**
     * Does nothing when the share cache path is null or empty, and otherwise deletes that
     * directory through ActionBarUtils.deleteDir.
     */
    private static void clearAvatarDir() {
        String shareCacheDir = MediaPaths.getShareCachePath();
        if (!TextUtils.isEmpty(shareCacheDir)) {
            ActionBarUtils.deleteDir(new File(shareCacheDir));
        }
    }

    /**
     * Shows a single-button alert with the No_application_found_to_handle_this_action message.
     */
    public static void showNoAppDialog(Context context) {
        new AlertDialog.Builder(context)
                .setMessage(context.getResources().getString(R.string.No_application_found_to_handle_this_action))
                .setPositiveButton(R.string.OK, null)
                .show();
    }

    /**
     * Draws the app's icon into a bitmap of its intrinsic size, using the default activity icon if
     * the lookup throws. Opaque icons use RGB_565, and others use ARGB_8888 to keep transparency.
     */
    static Bitmap getAppIconBitmap(Context context) {
        PackageManager pkgManager = context.getPackageManager();
        Drawable appIcon;
        try {
            appIcon = pkgManager.getApplicationIcon(context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
            appIcon = pkgManager.getDefaultActivityIcon();
        }

        int intrinsicWidth = appIcon.getIntrinsicWidth();
        int intrinsicHeight = appIcon.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight,
                appIcon.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        appIcon.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
        appIcon.draw(canvas);

        return bitmap;
    }

    /**
     * Holds the result of QQShareTask.doInBackground: image is the prepared share image and
     * appIcon the fallback icon file.
     */
    static final class ShareFiles {
        File image;
        File appIcon;
    }
}
