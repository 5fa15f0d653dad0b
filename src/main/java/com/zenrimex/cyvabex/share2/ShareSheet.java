/*
 * Builds and shows a bottom-sheet grid of share and invite targets, or skips the sheet and opens
 * the system chooser when that would be the only choice. The static show method picks an item list
 * from ShareInfo.type, using one of three private list builders or an inline list, and hands it to
 * ShareItemsAdapter. The adapter forwards taps on each item cell to one click listener set up in
 * show. That listener maps the tapped ShareItem's type code to a ShareUtils call, an intent or a
 * background task, then logs the choice and notifies the optional ShareCallback. List order
 * depends on the profile country code and on which apps are installed, so the same type can yield
 * different grids on different devices.
 */
package com.zenrimex.cyvabex.share2;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrimex.cyvabex.ChooseUserActivity;
import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.analytics.Analytics2;
import com.zenrimex.cyvabex.avatar.MediaPaths;
import com.zenrimex.cyvabex.doodle.DoodleLayout;
import com.zenrimex.cyvabex.share.EmailShareTask;
import com.zenrimex.cyvabex.share.InstagramShareTask;
import com.zenrimex.cyvabex.share.ShareUtils;
import com.zenrimex.cyvabex.util.DialogUtil;
import com.zenrimex.cyvabex.util.MediaSaver;
import com.zenrimex.cyvabex.util.SdkVersion;
import com.zenrimex.cyvabex.util.Toasts;
import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcProfDb;
import com.cyvabex.ui.ActionBarUtils;
import com.cyvabex.ui.LoginManager;
import com.cyvabex.ui.ThemeManager;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * Not meant to be instantiated; every member is static or a nested type, and callers use show to
 * get a dialog or null.
 */
public final class ShareSheet {
    /**
     * Convenience overload that passes a null ShareCallback, so taps are still logged but nobody
     * is told that a share happened.
     */
    public static BottomSheetDialog show(final Activity activity, final String str, final ShareInfo info, final DoodleLayout.OnItemChooseListener listener) {
        return show(activity, str, info, listener, null);
    }

    /**
     * Returns the shown dialog, or null when the sheet was skipped and the system chooser was
     * launched instead, so callers must handle null. When listener is non-null it takes over every
     * tap: the built-in share actions, analytics click event and callback are all bypassed.
     */
    public static BottomSheetDialog show(final Activity activity, String title, final ShareInfo shareInfo, final DoodleLayout.OnItemChooseListener listener, final ShareCallback callback) {
        BottomSheetDialog bottomSheetDialog;
        List<ShareItem> shareItemsWithSave;
        // Only types 4 and 5 are checked ahead of time for the "More only" shortcut; for every
        // other type this list stays null and the sheet is always shown. For example, type 5 on a
        // device with no WhatsApp, Messenger, Facebook or Instagram yields just [More], so the
        // sheet is skipped.
        if (shareInfo.type == 4) {
            shareItemsWithSave = getShareItemsWithSave(activity, shareInfo.image != null && shareInfo.image.canSave);
        } else {
            shareItemsWithSave = shareInfo.type == 5 ? getLimitedInviteItems(activity) : null;
        }
        // When "More" is the only option, open the system chooser directly instead of the sheet
        if (shareItemsWithSave == null || shareItemsWithSave.size() != 1 || shareItemsWithSave.get(0).type != 16) {
            // Sheet path: the content view must be set before BottomSheetBehavior.from can find
            // its parent, which is why these steps run in this order.
            bottomSheetDialog = new BottomSheetDialog(activity);
            List<ShareItem> arrayList;
            ShareItemsAdapter shareItemsAdapter;
            View inflate = LayoutInflater.from(activity).inflate(R.layout.sns_message, null);
            bottomSheetDialog.setContentView(inflate);
            BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from((View) inflate.getParent());
            // The runnable wrapping the behavior is queued on the handler instead of being run
            // inline, so it runs after this method has returned and the dialog has been shown.
            LoginManager.handler.post(ExpandSheetRunnable.create(bottomSheetBehavior));
            if (SdkVersion.isSdkAtLeast(19)) {
                Window window = bottomSheetDialog.getWindow();
                if (window != null) {
                    // WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    window.addFlags(67108864);
                }
            }
            ((TextView) inflate.findViewById(R.id.title)).setText(title);
            RecyclerView recyclerView = (RecyclerView) inflate.findViewById(R.id.recycler_view_bottom_sheet);
            // Five columns per row, so eight items fill one row of five and a second row of three.
            recyclerView.setLayoutManager(new GridLayoutManager(activity, 5));
            recyclerView.setHasFixedSize(true);
            // Each branch builds a fresh list for the adapter. Types 1 and 2 share the same invite
            // list, types 4 and 5 rebuild the list already checked above, and type 7 and any other
            // value get inline lists.
            if (shareInfo.type == 2) {
                arrayList = getInviteItems(activity);
                shareItemsAdapter = new ShareItemsAdapter(activity, arrayList);
            } else if (shareInfo.type == 1) {
                arrayList = getInviteItems(activity);
                shareItemsAdapter = new ShareItemsAdapter(activity, arrayList);
            } else if (shareInfo.type == 4) {
                arrayList = getShareItemsWithSave(activity, shareInfo.image != null && shareInfo.image.canSave);
                shareItemsAdapter = new ShareItemsAdapter(activity, arrayList);
            } else if (shareInfo.type == 5) {
                arrayList = getLimitedInviteItems(activity);
                shareItemsAdapter = new ShareItemsAdapter(activity, arrayList);
            } else if (shareInfo.type == 7) {
                // Type 7 list: it resembles getInviteItems but uses the plain Instagram code 27
                // and Email code 13, not the avatar-image codes 37 and 36.
                arrayList = new ArrayList<>();
                // With country code "86", WeChat, Moments and QQ lead the list. Otherwise the same
                // entries are appended after Twitter, so only their position changes.
                if (MtcProfDb.Mtc_ProfDbGetCountryCode().equals("86")) {
                    if (WXAPIFactory.createWXAPI(activity, activity.getString(R.string.wx_app_id)).isWXAppInstalled()) {
                        arrayList.add(new ShareItem(R.drawable.share_invite_wechat, R.string.Wechat, 0));
                        arrayList.add(new ShareItem(R.drawable.share_invite_moments, R.string.Moments, 1));
                    }
                    if (ActionBarUtils.isPackageInstalled(activity, "com.tencent.mobileqq")) {
                        arrayList.add(new ShareItem(R.drawable.share_invite_qq, R.string.QQ, 2));
                    }
                    if (ShareUtils.isWhatsAppInstalled(activity)) {
                        arrayList.add(new ShareItem(R.drawable.share_invite_whatsapp, R.string.WhatsApp, 11));
                    }
                    arrayList.add(new ShareItem(R.drawable.share_invite_message, R.string.Sms, 12));
                    // Messenger is offered only when its package is installed and
                    // isJusTalkcChannel is false. prepareFacebook runs before the item is added,
                    // each time such a list is built.
                    if (ActionBarUtils.isPackageInstalled(activity, "com.facebook.orca") && !JApplication.isJusTalkcChannel()) {
                        JApplication.instance.prepareFacebook();
                        arrayList.add(new ShareItem(R.drawable.share_invite_messenger, R.string.Messenger, 5));
                    }
                    arrayList.add(new ShareItem(R.drawable.share_invite_facebook, R.string.Facebook, 4));
                    if (ActionBarUtils.isPackageInstalled(activity, "com.instagram.android")) {
                        arrayList.add(new ShareItem(R.drawable.share_invite_instagram, R.string.Instagram, 27));
                    }
                    arrayList.add(new ShareItem(R.drawable.share_invite_twitter, R.string.Twitter, 6));
                } else {
                    if (ShareUtils.isWhatsAppInstalled(activity)) {
                        arrayList.add(new ShareItem(R.drawable.share_invite_whatsapp, R.string.WhatsApp, 11));
                    }
                    arrayList.add(new ShareItem(R.drawable.share_invite_message, R.string.Sms, 12));
                    if (ActionBarUtils.isPackageInstalled(activity, "com.facebook.orca") && !JApplication.isJusTalkcChannel()) {
                        JApplication.instance.prepareFacebook();
                        arrayList.add(new ShareItem(R.drawable.share_invite_messenger, R.string.Messenger, 5));
                    }
                    arrayList.add(new ShareItem(R.drawable.share_invite_facebook, R.string.Facebook, 4));
                    if (ActionBarUtils.isPackageInstalled(activity, "com.instagram.android")) {
                        arrayList.add(new ShareItem(R.drawable.share_invite_instagram, R.string.Instagram, 27));
                    }
                    arrayList.add(new ShareItem(R.drawable.share_invite_twitter, R.string.Twitter, 6));
                    if (WXAPIFactory.createWXAPI(activity, activity.getString(R.string.wx_app_id)).isWXAppInstalled()) {
                        arrayList.add(new ShareItem(R.drawable.share_invite_wechat, R.string.Wechat, 0));
                        arrayList.add(new ShareItem(R.drawable.share_invite_moments, R.string.Moments, 1));
                    }
                    if (ActionBarUtils.isPackageInstalled(activity, "com.tencent.mobileqq")) {
                        arrayList.add(new ShareItem(R.drawable.share_invite_qq, R.string.QQ, 2));
                    }
                }
                // Email, Copy link and More are always appended last, so this list is never empty
                // and More is always the final cell.
                arrayList.add(new ShareItem(R.drawable.share_invite_mail, R.string.Email, 13));
                arrayList.add(new ShareItem(R.drawable.share_invite_copylink, R.string.Copy_link, 34));
                arrayList.add(new ShareItem(R.drawable.share_invite_more, R.string.More, 16));
                shareItemsAdapter = new ShareItemsAdapter(activity, arrayList);
            } else {
                // Fallback list for any unlisted type: same as type 7 but opens with the in-app
                // item, code 33, in both country orderings.
                arrayList = new ArrayList<>();
                if (MtcProfDb.Mtc_ProfDbGetCountryCode().equals("86")) {
                    arrayList.add(new ShareItem(R.drawable.share_invite_cyvabex, R.string.app_name, 33));
                    if (WXAPIFactory.createWXAPI(activity, activity.getString(R.string.wx_app_id)).isWXAppInstalled()) {
                        arrayList.add(new ShareItem(R.drawable.share_invite_wechat, R.string.Wechat, 0));
                        arrayList.add(new ShareItem(R.drawable.share_invite_moments, R.string.Moments, 1));
                    }
                    if (ActionBarUtils.isPackageInstalled(activity, "com.tencent.mobileqq")) {
                        arrayList.add(new ShareItem(R.drawable.share_invite_qq, R.string.QQ, 2));
                    }
                    if (ShareUtils.isWhatsAppInstalled(activity)) {
                        arrayList.add(new ShareItem(R.drawable.share_invite_whatsapp, R.string.WhatsApp, 11));
                    }
                    arrayList.add(new ShareItem(R.drawable.share_invite_message, R.string.Sms, 12));
                    if (ActionBarUtils.isPackageInstalled(activity, "com.facebook.orca") && !JApplication.isJusTalkcChannel()) {
                        JApplication.instance.prepareFacebook();
                        arrayList.add(new ShareItem(R.drawable.share_invite_messenger, R.string.Messenger, 5));
                    }
                    arrayList.add(new ShareItem(R.drawable.share_invite_facebook, R.string.Facebook, 4));
                    if (ActionBarUtils.isPackageInstalled(activity, "com.instagram.android")) {
                        arrayList.add(new ShareItem(R.drawable.share_invite_instagram, R.string.Instagram, 27));
                    }
                    arrayList.add(new ShareItem(R.drawable.share_invite_twitter, R.string.Twitter, 6));
                } else {
                    arrayList.add(new ShareItem(R.drawable.share_invite_cyvabex, R.string.app_name, 33));
                    if (ShareUtils.isWhatsAppInstalled(activity)) {
                        arrayList.add(new ShareItem(R.drawable.share_invite_whatsapp, R.string.WhatsApp, 11));
                    }
                    arrayList.add(new ShareItem(R.drawable.share_invite_message, R.string.Sms, 12));
                    if (ActionBarUtils.isPackageInstalled(activity, "com.facebook.orca") && !JApplication.isJusTalkcChannel()) {
                        JApplication.instance.prepareFacebook();
                        arrayList.add(new ShareItem(R.drawable.share_invite_messenger, R.string.Messenger, 5));
                    }
                    arrayList.add(new ShareItem(R.drawable.share_invite_facebook, R.string.Facebook, 4));
                    if (ActionBarUtils.isPackageInstalled(activity, "com.instagram.android")) {
                        arrayList.add(new ShareItem(R.drawable.share_invite_instagram, R.string.Instagram, 27));
                    }
                    arrayList.add(new ShareItem(R.drawable.share_invite_twitter, R.string.Twitter, 6));
                    if (WXAPIFactory.createWXAPI(activity, activity.getString(R.string.wx_app_id)).isWXAppInstalled()) {
                        arrayList.add(new ShareItem(R.drawable.share_invite_wechat, R.string.Wechat, 0));
                        arrayList.add(new ShareItem(R.drawable.share_invite_moments, R.string.Moments, 1));
                    }
                    if (ActionBarUtils.isPackageInstalled(activity, "com.tencent.mobileqq")) {
                        arrayList.add(new ShareItem(R.drawable.share_invite_qq, R.string.QQ, 2));
                    }
                }
                arrayList.add(new ShareItem(R.drawable.share_invite_mail, R.string.Email, 13));
                arrayList.add(new ShareItem(R.drawable.share_invite_copylink, R.string.Copy_link, 34));
                arrayList.add(new ShareItem(R.drawable.share_invite_more, R.string.More, 16));
                shareItemsAdapter = new ShareItemsAdapter(activity, arrayList);
            }
            recyclerView.setAdapter(shareItemsAdapter);
            // Logs the sheet being shown under an invite or share event name, depending on
            // shareInfo.isInvite.
            Analytics2.logEvent(activity, shareInfo.isInvite() ? "inviteShow" : "shareShow", new String[]{"from", shareInfo.from});
            // The listener is assigned after setAdapter. This is enough because the adapter reads
            // clickListener only when a cell is tapped, and no tap can happen before the dialog is
            // shown.
            shareItemsAdapter.clickListener = new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // onBindViewHolder tags every cell with its ShareItem, so the view passed in
                    // carries the item; a view without a tag is ignored.
                    ShareItem shareItem = (ShareItem) view.getTag();
                    if (shareItem != null) {
                        final int i = shareItem.type;
                        // External listener mode: the type code and shareInfo.from go to the
                        // caller and the method returns, so no intent, analytics click or callback
                        // happens here.
                        if (listener != null) {
                            listener.onItemChoose(i, shareInfo.from);
                            return;
                        }
                        // str doubles as the analytics target name and as a "something handled"
                        // flag. Any code left with an empty str, such as an unknown type reaching
                        // default, logs nothing and skips the callback.
                        String str = "";
                        switch (i) {
                            case 0:
                                str = "wechat";
                                ShareUtils.shareWebPageToWeChat(activity, shareInfo, false);
                                break;
                            case 1:
                                str = "moments";
                                ShareUtils.shareWebPageToWeChat(activity, shareInfo, true);
                                break;
                            case 2:
                                str = "qq";
                                ShareUtils.shareToQQ(activity, shareInfo);
                                break;
                            case 4:
                                str = "facebook";
                                ShareUtils.shareToFacebook(activity, shareInfo);
                                break;
                            case 5:
                                str = "messenger";
                                ShareUtils.shareToMessenger(activity, shareInfo);
                                break;
                            case 6:
                                str = "twitter";
                                ShareUtils.shareToTwitter(activity, shareInfo);
                                break;
                            case 11:
                                str = "whatsapp";
                                ShareUtils.shareToWhatsApp(activity, shareInfo);
                                break;
                            case 12:
                                str = "messages";
                                try {
                                    // shareInfo.text is used as the SMS recipient in the smsto
                                    // URI. The body joins content.source, title and url on
                                    // separate lines. Any exception, not only a missing app, leads
                                    // to the no-app dialog.
                                    Intent intent = new Intent("android.intent.action.SENDTO", Uri.parse("smsto:" + shareInfo.text));
                                    intent.putExtra("sms_body", shareInfo.content.source + "\n" + shareInfo.content.title + "\n" + shareInfo.content.url);
                                    activity.startActivity(intent);
                                } catch (Exception e) {
                                    ShareUtils.showNoAppDialog(activity);
                                }
                                break;
                            case 13:
                                str = "mail";
                                ShareUtils.shareByEmail(activity, shareInfo);
                                break;
                            case 16:
                                str = "more";
                                ShareUtils.onShare(activity, shareInfo, activity.getString(R.string.Invite_friends_via));
                                break;
                            case 21:
                                str = "wechat";
                                ShareUtils.shareImageToWeChat(activity, shareInfo, false);
                                break;
                            case 22:
                                str = "moments";
                                ShareUtils.shareImageToWeChat(activity, shareInfo, true);
                                break;
                            case 23:
                                str = "qq";
                                ShareUtils.shareToQQ(activity, shareInfo);
                                break;
                            case 24:
                                str = "facebook";
                                ShareUtils.shareToFacebook(activity, shareInfo);
                                break;
                            case 25:
                                str = "messenger";
                                ShareUtils.shareToMessenger(activity, shareInfo);
                                break;
                            case 26:
                                str = "twitter";
                                ShareUtils.shareToTwitter(activity, shareInfo);
                                break;
                            case 27:
                                str = "instagram";
                                ShareUtils.shareToInstagram(activity, shareInfo);
                                break;
                            case 28:
                                str = "save";
                                // The save target path comes from image.title. A null image or an
                                // empty title shows a failure toast, but str is already "save", so
                                // the click is still logged and the callback still fires.
                                String path = (shareInfo.image == null || TextUtils.isEmpty(shareInfo.image.title)) ? null : shareInfo.image.title;
                                if (path == null) {
                                    Toasts.showToast(activity, R.string.Save_failed);
                                    break;
                                }
                                MediaSaver.saveMedia(activity, path, true);
                                break;
                            case 29:
                                str = "facebook";
                                ShareUtils.shareToFacebook(activity, shareInfo);
                                break;
                            case 30:
                                str = "messenger";
                                ShareUtils.shareToMessenger(activity, shareInfo);
                                break;
                            case 31:
                                str = "instagram";
                                ShareUtils.shareToInstagram(activity, shareInfo);
                                break;
                            case 32:
                                str = "twitter";
                                ShareUtils.shareToTwitter(activity, shareInfo);
                                break;
                            case 33:
                                str = "cyvabex";
                                ChooseUserActivity.startIm(activity);
                                break;
                            case 34:
                                // The URL is copied only when the clipboard service is available.
                                // str is set to "link" afterwards either way, so the click is
                                // logged even if nothing was copied.
                                ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService("clipboard");
                                if (clipboardManager != null) {
                                    clipboardManager.setPrimaryClip(ClipData.newPlainText("text", shareInfo.content.url));
                                    Toasts.showToast(activity, R.string.Copy_successfully);
                                }
                                str = "link";
                                break;
                            case 35:
                                str = "twitter";
                                break;
                            case 36:
                                str = "mail";
                                // Avatar email invite. If the cache path is null nothing is sent,
                                // yet str "mail" still triggers logging and the callback.
                                String mailAvatarPath = MediaPaths.newAvatarCachePath();
                                if (mailAvatarPath != null) {
                                    File file = new File(mailAvatarPath);
                                    // Only a cached file that exists and is non-empty is attached
                                    // directly. A missing or zero-length file takes the background
                                    // task path below.
                                    if (file.exists() && file.length() > 0L) {
                                        try {
                                            Intent intent = new Intent("android.intent.action.SEND");
                                            intent.putExtra("android.intent.extra.EMAIL", new String[]{shareInfo.text});
                                            InviteText content = shareInfo.content;
                                            intent.putExtra("android.intent.extra.SUBJECT", content.source);
                                            intent.putExtra("android.intent.extra.TEXT", content.source + "\n" + content.title + "\n" + content.url);
                                            intent.setType("image/*");
                                            // getShareUri receives the intent as well as the file,
                                            // so it can adjust the intent when it builds the URI
                                            // for the attached image.
                                            intent.putExtra("android.intent.extra.STREAM", ShareUtils.getShareUri(activity, file, intent));
                                            activity.startActivity(intent);
                                        } catch (ActivityNotFoundException e) {
                                            ShareUtils.showNoAppDialog(activity);
                                        }
                                    } else {
                                        // Avatar image not cached yet: prepare it in the background first
                                        Dialog showProgressDialog = DialogUtil.showProgressDialog(activity, R.string.Loading);
                                        // A new cached thread pool is created for each tap; the
                                        // task gets the progress dialog so it can close it when
                                        // the work ends.
                                        new EmailShareTask(activity, showProgressDialog, shareInfo).executeOnExecutor(Executors.newCachedThreadPool(), new Void[0]);
                                    }
                                }
                                break;
                            case 37:
                                str = "instagram";
                                String instagramAvatarPath = MediaPaths.newAvatarCachePath();
                                if (instagramAvatarPath != null) {
                                    File file = new File(instagramAvatarPath);
                                    if (file.exists() && file.length() > 0L) {
                                        try {
                                            Intent intent = new Intent("android.intent.action.SEND");
                                            intent.setType("image/*");
                                            intent.putExtra("android.intent.extra.STREAM", ShareUtils.getShareUri(activity, file, intent));
                                            // setPackage limits the SEND intent to the Instagram
                                            // app, so if that app is missing startActivity throws
                                            // ActivityNotFoundException and the no-app dialog is
                                            // shown.
                                            intent.setPackage("com.instagram.android");
                                            activity.startActivity(intent);
                                        } catch (ActivityNotFoundException e) {
                                            ShareUtils.showNoAppDialog(activity);
                                        }
                                    } else {
                                        // Avatar image not cached yet: prepare it in the background first
                                        Dialog showProgressDialog = DialogUtil.showProgressDialog(activity, R.string.Loading);
                                        // Same fallback as the email case, but this task is given
                                        // no ShareInfo; it is built only from the activity and the
                                        // progress dialog.
                                        new InstagramShareTask(activity, showProgressDialog).executeOnExecutor(Executors.newCachedThreadPool(), new Void[0]);
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        // The analytics click event and the callback both run only when some case
                        // set str, and they run after the action was started, not after it
                        // finished.
                        if (!TextUtils.isEmpty(str)) {
                            Analytics2.logEvent(activity, shareInfo.isInvite() ? "inviteClick" : "shareClick", new String[]{"from", shareInfo.from, "to", str});
                            if (callback != null) {
                                callback.onShared();
                            }
                        }
                    }
                }
            };
            // Guards against calling show on a dialog that is already visible.
            if (!bottomSheetDialog.isShowing()) {
                bottomSheetDialog.show();
            }
        } else {
            // Auto-chooser path: the callback fires before the chooser is even launched, and the
            // analytics target is recorded as "moreAuto" to tell it apart from a tapped More cell.
            if (callback != null) {
                callback.onShared();
            }
            ShareUtils.onShare(activity, shareInfo, activity.getString(R.string.Invite_friends_via));
            Analytics2.logEvent(activity, shareInfo.isInvite() ? "inviteClick" : "shareClick", new String[]{"from", shareInfo.from, "to", "moreAuto"});
            // No dialog exists on this path, so null is returned.
            bottomSheetDialog = null;
        }
        return bottomSheetDialog;
    }

    /**
     * Invite list used for types 1 and 2. Instagram and Email use the avatar-image codes 37 and
     * 36, which attach the cached avatar file or build it in the background. The country code
     * orders the entries the same way as the inline lists in show.
     */
    private static List<ShareItem> getInviteItems(Context activity) {
        List<ShareItem> arrayList = new ArrayList<>();
        if (MtcProfDb.Mtc_ProfDbGetCountryCode().equals("86")) {
            if (WXAPIFactory.createWXAPI(activity, activity.getString(R.string.wx_app_id)).isWXAppInstalled()) {
                arrayList.add(new ShareItem(R.drawable.share_invite_wechat, R.string.Wechat, 0));
                arrayList.add(new ShareItem(R.drawable.share_invite_moments, R.string.Moments, 1));
            }
            if (ActionBarUtils.isPackageInstalled(activity, "com.tencent.mobileqq")) {
                arrayList.add(new ShareItem(R.drawable.share_invite_qq, R.string.QQ, 2));
            }
            if (ShareUtils.isWhatsAppInstalled(activity)) {
                arrayList.add(new ShareItem(R.drawable.share_invite_whatsapp, R.string.WhatsApp, 11));
            }
            arrayList.add(new ShareItem(R.drawable.share_invite_message, R.string.Sms, 12));
            if (ActionBarUtils.isPackageInstalled(activity, "com.facebook.orca") && !JApplication.isJusTalkcChannel()) {
                JApplication.instance.prepareFacebook();
                arrayList.add(new ShareItem(R.drawable.share_invite_messenger, R.string.Messenger, 5));
            }
            arrayList.add(new ShareItem(R.drawable.share_invite_facebook, R.string.Facebook, 4));
            if (ActionBarUtils.isPackageInstalled(activity, "com.instagram.android")) {
                // Code 37 rather than 27, so a tap shares the cached avatar image directly to
                // Instagram.
                arrayList.add(new ShareItem(R.drawable.share_invite_instagram, R.string.Instagram, 37));
            }
            arrayList.add(new ShareItem(R.drawable.share_invite_twitter, R.string.Twitter, 6));
        } else {
            if (ShareUtils.isWhatsAppInstalled(activity)) {
                arrayList.add(new ShareItem(R.drawable.share_invite_whatsapp, R.string.WhatsApp, 11));
            }
            arrayList.add(new ShareItem(R.drawable.share_invite_message, R.string.Sms, 12));
            if (ActionBarUtils.isPackageInstalled(activity, "com.facebook.orca") && !JApplication.isJusTalkcChannel()) {
                JApplication.instance.prepareFacebook();
                arrayList.add(new ShareItem(R.drawable.share_invite_messenger, R.string.Messenger, 5));
            }
            arrayList.add(new ShareItem(R.drawable.share_invite_facebook, R.string.Facebook, 4));
            if (ActionBarUtils.isPackageInstalled(activity, "com.instagram.android")) {
                arrayList.add(new ShareItem(R.drawable.share_invite_instagram, R.string.Instagram, 37));
            }
            arrayList.add(new ShareItem(R.drawable.share_invite_twitter, R.string.Twitter, 6));
            if (WXAPIFactory.createWXAPI(activity, activity.getString(R.string.wx_app_id)).isWXAppInstalled()) {
                arrayList.add(new ShareItem(R.drawable.share_invite_wechat, R.string.Wechat, 0));
                arrayList.add(new ShareItem(R.drawable.share_invite_moments, R.string.Moments, 1));
            }
            if (ActionBarUtils.isPackageInstalled(activity, "com.tencent.mobileqq")) {
                arrayList.add(new ShareItem(R.drawable.share_invite_qq, R.string.QQ, 2));
            }
        }
        // Code 36 rather than 13, so the email carries the avatar image as an attachment.
        arrayList.add(new ShareItem(R.drawable.share_invite_mail, R.string.Email, 36));
        arrayList.add(new ShareItem(R.drawable.share_invite_copylink, R.string.Copy_link, 34));
        arrayList.add(new ShareItem(R.drawable.share_invite_more, R.string.More, 16));
        return arrayList;
    }

    /**
     * Short list for type 5 with no country-dependent ordering. Messenger, Facebook and Instagram
     * use codes 30, 29 and 31, which the click switch routes to the same ShareUtils calls as the
     * other codes for those apps.
     */
    private static List<ShareItem> getLimitedInviteItems(Context activity) {
        List<ShareItem> arrayList = new ArrayList<>();
        if (ShareUtils.isWhatsAppInstalled(activity)) {
            arrayList.add(new ShareItem(R.drawable.share_invite_whatsapp, R.string.WhatsApp, 11));
        }
        if (ActionBarUtils.isPackageInstalled(activity, "com.facebook.orca") && !JApplication.isJusTalkcChannel()) {
            JApplication.instance.prepareFacebook();
            arrayList.add(new ShareItem(R.drawable.share_invite_messenger, R.string.Messenger, 30));
        }
        // Unlike the invite lists, Facebook appears here only when the com.facebook.katana package
        // is installed.
        if (ActionBarUtils.isPackageInstalled(activity, "com.facebook.katana")) {
            arrayList.add(new ShareItem(R.drawable.share_invite_facebook, R.string.Facebook, 29));
        }
        if (ActionBarUtils.isPackageInstalled(activity, "com.instagram.android")) {
            arrayList.add(new ShareItem(R.drawable.share_invite_instagram, R.string.Instagram, 31));
        }
        // More is always added, so the list has at least one item; when it is the only item, show
        // opens the chooser instead of the sheet.
        arrayList.add(new ShareItem(R.drawable.share_invite_more, R.string.More, 16));
        return arrayList;
    }

    /**
     * Image-share list for type 4. z adds a leading Save cell; show passes true only when
     * shareInfo.image is non-null and its canSave flag is set. WeChat, Moments, QQ, Messenger and
     * Facebook use the image codes 21 to 25. WhatsApp and Instagram keep 11 and 27.
     */
    private static List<ShareItem> getShareItemsWithSave(Context activity, boolean z) {
        List<ShareItem> arrayList = new ArrayList<>();
        // Save comes first so it takes the first grid cell; without it, a device with none of the
        // checked apps gets just [More] and the sheet is skipped.
        if (z) {
            arrayList.add(new ShareItem(R.drawable.share_invite_save, R.string.Save, 28));
        }
        if (MtcProfDb.Mtc_ProfDbGetCountryCode().equals("86")) {
            if (WXAPIFactory.createWXAPI(activity, activity.getString(R.string.wx_app_id)).isWXAppInstalled()) {
                // Code 21 and code 22 call shareImageToWeChat, while 0 and 1 in the invite lists
                // call shareWebPageToWeChat.
                arrayList.add(new ShareItem(R.drawable.share_invite_wechat, R.string.Wechat, 21));
                arrayList.add(new ShareItem(R.drawable.share_invite_moments, R.string.Moments, 22));
            }
            if (ActionBarUtils.isPackageInstalled(activity, "com.tencent.mobileqq")) {
                arrayList.add(new ShareItem(R.drawable.share_invite_qq, R.string.QQ, 23));
            }
            if (ShareUtils.isWhatsAppInstalled(activity)) {
                arrayList.add(new ShareItem(R.drawable.share_invite_whatsapp, R.string.WhatsApp, 11));
            }
            if (ActionBarUtils.isPackageInstalled(activity, "com.facebook.orca") && !JApplication.isJusTalkcChannel()) {
                JApplication.instance.prepareFacebook();
                arrayList.add(new ShareItem(R.drawable.share_invite_messenger, R.string.Messenger, 25));
            }
            if (ActionBarUtils.isPackageInstalled(activity, "com.facebook.katana")) {
                arrayList.add(new ShareItem(R.drawable.share_invite_facebook, R.string.Facebook, 24));
            }
            if (ActionBarUtils.isPackageInstalled(activity, "com.instagram.android")) {
                arrayList.add(new ShareItem(R.drawable.share_invite_instagram, R.string.Instagram, 27));
            }
        } else {
            if (ShareUtils.isWhatsAppInstalled(activity)) {
                arrayList.add(new ShareItem(R.drawable.share_invite_whatsapp, R.string.WhatsApp, 11));
            }
            if (ActionBarUtils.isPackageInstalled(activity, "com.facebook.orca") && !JApplication.isJusTalkcChannel()) {
                JApplication.instance.prepareFacebook();
                arrayList.add(new ShareItem(R.drawable.share_invite_messenger, R.string.Messenger, 25));
            }
            if (ActionBarUtils.isPackageInstalled(activity, "com.facebook.katana")) {
                arrayList.add(new ShareItem(R.drawable.share_invite_facebook, R.string.Facebook, 24));
            }
            if (ActionBarUtils.isPackageInstalled(activity, "com.instagram.android")) {
                arrayList.add(new ShareItem(R.drawable.share_invite_instagram, R.string.Instagram, 27));
            }
            if (WXAPIFactory.createWXAPI(activity, activity.getString(R.string.wx_app_id)).isWXAppInstalled()) {
                arrayList.add(new ShareItem(R.drawable.share_invite_wechat, R.string.Wechat, 21));
                arrayList.add(new ShareItem(R.drawable.share_invite_moments, R.string.Moments, 22));
            }
            if (ActionBarUtils.isPackageInstalled(activity, "com.tencent.mobileqq")) {
                arrayList.add(new ShareItem(R.drawable.share_invite_qq, R.string.QQ, 23));
            }
        }
        // More is the only unconditional item in this list.
        arrayList.add(new ShareItem(R.drawable.share_invite_more, R.string.More, 16));
        return arrayList;
    }

    /**
     * Called after a share action was started from a tap, or right before the chooser opens on the
     * auto path; it is never called in external listener mode.
     */
    public interface ShareCallback {
        void onShared();
    }

    /**
     * Grid adapter over a fixed ShareItem list. It registers itself as every cell's click handler
     * and forwards taps to clickListener, so show can attach its logic after the adapter is
     * created.
     */
    static final class ShareItemsAdapter extends RecyclerView.Adapter implements View.OnClickListener {
        /**
         * Set by show after construction; while it is null, taps are silently dropped.
         */
        View.OnClickListener clickListener;
        private Context context;
        private List<ShareItem> items;

        ShareItemsAdapter(Context context, List<ShareItem> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public final int getItemCount() {
            // A null list counts as zero items, so onBindViewHolder is never reached with a null
            // list.
            return this.items == null ? 0 : this.items.size();
        }

        @Override
        public final long getItemId(int i) {
            // The position is returned as the id; the list is built once and never changed, so
            // positions do not shift while the sheet is open.
            return (long) i;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(this.context).inflate(R.layout.sns_item, parent, false);
            // Each cell gets a ripple background from ThemeManager, so pressed cells follow the
            // current accent color.
            android.support.v4.view.ViewCompat.setBackground(inflate, ThemeManager.accentRippleDrawable());
            return new ShareItemViewHolder(inflate);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // The holder cast always succeeds because onCreateViewHolder only ever creates
            // ShareItemViewHolder.
            ShareItemViewHolder shareItemViewHolder = (ShareItemViewHolder) viewHolder;
            ShareItem shareItem = this.items.get(position);
            shareItemViewHolder.icon.setImageResource(shareItem.iconRes);
            // The icon is tagged too, but the click handler is set only on itemView, whose tag is
            // the one the listener in show reads.
            shareItemViewHolder.icon.setTag(shareItem);
            shareItemViewHolder.label.setText(shareItem.labelRes);
            shareItemViewHolder.itemView.setTag(shareItem);
            // All cells share this adapter as their listener; the tapped view's tag tells the
            // cells apart.
            shareItemViewHolder.itemView.setOnClickListener(this);
        }

        @Override
        public final void onClick(View view) {
            if (this.clickListener != null) {
                this.clickListener.onClick(view);
            }
        }
    }

    /**
     * Immutable-in-practice value for one grid cell: an icon and a label, both resource ids, plus
     * an action code.
     */
    static final class ShareItem {
        int iconRes;
        int labelRes;
        /**
         * The action code read by the click switch in show. Several codes lead to the same
         * ShareUtils call but are kept apart, for example 4, 24 and 29 for Facebook.
         */
        int type;

        ShareItem(int icon, int label, int callbackType) {
            this.iconRes = icon;
            this.labelRes = label;
            this.type = callbackType;
        }
    }

    /**
     * Holds the image and text views looked up once per inflated sns_item cell, so binding does
     * not repeat findViewById.
     */
    static final class ShareItemViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView label;

        public ShareItemViewHolder(View itemView) {
            super(itemView);
            this.icon = (ImageView) itemView.findViewById(R.id.image);
            this.label = (TextView) itemView.findViewById(R.id.text);
        }
    }
}
