/*
 * Wraps the cloud SDK calls behind the app's chat and friend features. It queries a user's profile
 * properties, sends name cards, photos, videos and registration notices as IM infos, keeps friend
 * relations in step between the Realm store and the server, and uploads or fetches suggested
 * contacts. Each network call follows one pattern: register a MtcNotify callback, pass its id to
 * the Mtc_* call, and in onNotify remove the callback and report through the caller's
 * OperationCallback, ending with onFinish. A refused SDK call (ZFAILED, or a code other than ZOK)
 * is reported at once instead. Message content travels as JSON text built and read by the helper
 * methods here, and the video path chains sendMediaAsync into sendVideoMessage.
 */
package com.zenrimex.cyvabex.cloud;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.zenrimex.cyvabex.CallThrottle;
import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.UserIdHelper;
import com.zenrimex.cyvabex.account.ProfileManager;
import com.zenrimex.cyvabex.analytics.Analytics2;
import com.zenrimex.cyvabex.analytics.MessageLogger;
import com.zenrimex.cyvabex.avatar.MediaPaths;
import com.zenrimex.cyvabex.bean.InfoHelpers;
import com.zenrimex.cyvabex.bean.MtcPaymentCommonResultInfo;
import com.zenrimex.cyvabex.cache.CacheManager;
import com.zenrimex.cyvabex.call2.Person;
import com.zenrimex.cyvabex.compression.video.MediaController;
import com.zenrimex.cyvabex.contact.Contact;
import com.zenrimex.cyvabex.contact.ContactManager;
import com.zenrimex.cyvabex.data2.RealmManager;
import com.zenrimex.cyvabex.data2.RealmTask;
import com.zenrimex.cyvabex.data2.TaskRunner;
import com.zenrimex.cyvabex.db.ServerMember;
import com.zenrimex.cyvabex.friend.ServerFriend;
import com.zenrimex.cyvabex.friend.ServerFriendManager;
import com.zenrimex.cyvabex.im.MessageManager;
import com.zenrimex.cyvabex.im.MessageStorage;
import com.zenrimex.cyvabex.message.CallLog;
import com.zenrimex.cyvabex.message.ConversationManager3;
import com.zenrimex.cyvabex.util.DensityUtil;
import com.zenrimex.cyvabex.util.DurationFormatter;
import com.zenrimex.cyvabex.util.MediaSaver;
import com.zenrimex.cyvabex.util.UserIds;
import com.cyvabex.cloud.lemon.Mtc;
import com.cyvabex.cloud.lemon.MtcBuddy;
import com.cyvabex.cloud.lemon.MtcFs2;
import com.cyvabex.cloud.lemon.MtcGroup;
import com.cyvabex.cloud.lemon.MtcIm;
import com.cyvabex.cloud.lemon.MtcPayment;
import com.cyvabex.cloud.lemon.MtcUeDb;
import com.cyvabex.cloud.lemon.MtcUser;
import com.cyvabex.ui.ActionBarUtils;
import com.cyvabex.ui.BitmapUtils;
import com.cyvabex.ui.DebugLog;
import com.cyvabex.ui.LoginManager;
import com.cyvabex.ui.MtcNotify;

import io.realm.Realm;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static and the class is final, so callers use it only as a set of entry points.
 * The state these calls share lives outside it: the MtcNotify callback registry, the CallThrottle
 * marks and the Realm store.
 */
public final class MtcUserManager {

    /**
     * Lifetime given to uploaded files and written into message content as fileExpiryDate: 7 days
     * is 604800 seconds. The same value is passed to FileUploader.uploadFile for the video upload.
     */
    static final int EXPIRY_SECONDS = ((int) TimeUnit.DAYS.toSeconds(7));

    /**
     * Looks up one user's profile properties on the server and reports a UserInfo or an error,
     * each followed by onFinish. The checks run in order: invalid uid, not logged in, no network,
     * and then the throttle when withMinTimeInterval is true. The first check that fails ends the
     * call with onError and onFinish. onStart2 fires before any check, so a caller sees both start
     * and finish even for a rejected uid.
     */
    public static void queryMtcUser(final String uid, final UserQueryCallback callback, boolean withMinTimeInterval) {
        if (callback != null) {
            callback.onStart2();
        }

        if (!UserIds.isValidUserId(uid)) {
            if (callback != null) {
                callback.onError("Failed when invoke queryMtcUser method due to invalid uid.");
                callback.onFinish();
            }
            return;
        }

        if (!LoginManager.isLoggedIn()) {
            if (callback != null) {
                callback.onError("Failed when invoke queryMtcUser method due to user not login.");
                callback.onFinish();
            }
            return;
        }

        // -2: no network available
        if (LoginManager.getNetworkType() == -2) {
            if (callback != null) {
                callback.onError("Failed when invoke queryMtcUser method due to unavailable network.");
                callback.onFinish();
            }
            return;
        }

        // With withMinTimeInterval false the throttle is bypassed. The request is still marked
        // below, so a later throttled call for the same uid is held back by this one.
        if (withMinTimeInterval && CallThrottle.isWithinTimeout(uid)) {
            if (callback != null) {
                callback.onError("Failed when invoke queryMtcUser method due to still in valid period");
                callback.onFinish();
            }
            return;
        }

        // The uid is marked before the query is issued. A query whose SDK call is then refused
        // still counts against the throttle window.
        CallThrottle.markRequested(uid);

        // Handles the notification for this query. Any notification other than the property-ok one
        // is an error whose text is the notification's info. The callback removes itself in every
        // branch, so later notifications with the same id find nothing registered.
        final MtcNotify.NotifyCallback notifyCallback = new MtcNotify.NotifyCallback() {
            @Override
            public void onNotify(String name, int cbId, String info) {
                UserInfo userInfo = null;
                String error = null;
                // The response carries userName and a propertyInfo object. Only Basic.NickName is
                // read from it, although four properties are requested below. A missing
                // propertyInfo leaves nickName null but still yields a UserInfo.
                if ("MtcBuddyQueryPropertyOkNotification".equals(name)) {
                    try {
                        JSONObject object = new JSONObject(info);
                        String userName = object.optString("userName");
                        if (userName == null) {
                            userInfo = null;
                            error = "Failed when response userName is null";
                        } else {
                            // The numeric id comes from the userName prefix, so android.42 gives
                            // 42. Any other form gives 0 without failing the query.
                            long userId = parseUserId(userName);
                            String nickName = null;
                            JSONObject propertyInfo = object.optJSONObject("propertyInfo");
                            if (propertyInfo != null) {
                                nickName = propertyInfo.optString("Basic.NickName");
                            }
                            userInfo = new UserInfo(uid, userId, nickName);
                        }
                        MtcNotify.removeCallback(cbId, this);
                    } catch (Exception e) {
                        DebugLog.info("MtcUserManager", e.getMessage());
                        MtcNotify.removeCallback(cbId, this);
                        userInfo = null;
                        error = e.getMessage();
                    }
                } else {
                    MtcNotify.removeCallback(cbId, this);
                    error = info;
                }
                // A UserInfo is reported when one was built. Otherwise error holds either the
                // exception message or the notification's info text.
                if (callback != null) {
                    if (userInfo != null) {
                        callback.onResult(userInfo);
                    } else {
                        callback.onError(error);
                    }
                    callback.onFinish();
                }
            }
        };
        // The id returned here is passed to the query so the notification can be matched to this
        // callback. onNotify removes the callback using the cbId it receives.
        int notifyListenerId = MtcNotify.addCallback(notifyCallback);
        JSONArray array = new JSONArray();
        array.put("Basic.NickName");
        array.put("thumbnailUrl");
        array.put("avatarUrl");
        array.put("Public.Version");
        // When the SDK refuses the call, the callback is removed here and the error is reported
        // directly, so the registration does not stay behind.
        if (MtcBuddy.Mtc_BuddyQueryProperty(notifyListenerId, uid, array.toString()) != Mtc.ZOK) {
            MtcNotify.removeCallback(notifyListenerId, notifyCallback);
            if (callback != null) {
                callback.onError("Failed when invoke MtcBuddy.Mtc_BuddyQueryProperty method.");
                callback.onFinish();
            }
        }
    }

    /**
     * Turns a server user name such as android.12345 or ios.678 into its numeric part. Only these
     * two prefixes are recognised, and the first match wins. android.abc fails Long.valueOf and,
     * like web.5 or an empty string, yields 0.
     */
    static long parseUserId(String userName) {
        final String[] prefixes = {"android.", "ios."};
        long userId = 0;
        try {
            for (String prefix : prefixes) {
                if (userName.startsWith(prefix)) {
                    userId = Long.valueOf(userName.substring(prefix.length()));
                    break;
                }
            }
        } catch (Exception e) {
            // malformed ids count as 0
        }
        return userId;
    }

    /**
     * Sends the call log's content as a NameCard IM info to its peer. The extra parameters carry
     * the sender's display name and, for group chats, the group name as user data. The callback is
     * used without a null check before the send, so callers must pass one.
     */
    public static void sendNameCard(final CallLog callLog, final InfoSendCallback callback) {
        callback.onStart2();

        final JSONObject param = new JSONObject();
        try {
            param.put("MtcImDisplayNameKey", ProfileManager.getInstance().getUserName());
            // Group data is added only when the peer uri is a valid group id and the log has a
            // group name. In that case the display name switches to the stored ServerMember's name
            // for that peer when one exists; in a one-to-one chat it stays the profile user name.
            if (MtcGroup.Mtc_GroupIsValidGroupId(callLog.getPeerUri()) && !TextUtils.isEmpty(callLog.getGroupName())) {
                JSONObject userObj = new JSONObject();
                userObj.put("GroupName", callLog.getGroupName());
                param.put("MtcImUserDataKey", userObj.toString());
                // A default Realm is opened just for this lookup and closed in finally, so it is
                // released even when the lookup or a put throws.
                Realm realm = RealmManager.getDefaultRealm();
                try {
                    ServerMember realmMember = ServerMember.findByIdentifier(realm, callLog.getPeerUri());
                    if (realmMember != null) {
                        param.put("MtcImDisplayNameKey", realmMember.getName());
                    }
                } finally {
                    realm.close();
                }
            }
        } catch (JSONException e) {
            MessageLogger.logMessageFail(callLog, "failJsonException");
            new StringBuilder("Failed when sharing mtc user name card due to ").append(e.getMessage());
            callback.onFailed();
            callback.onFinish();
            return;
        }

        // On the ok notification, the message id parsed from info is stored on the call log by its
        // id, then onSent is called. Every other notification is logged as
        // failMtcDidFailNotification and reported as onFailed. onFinish follows in both cases.
        int listenerId = MtcNotify.addCallback(new MtcNotify.NotifyCallback() {
            @Override
            public void onNotify(String name, int cbId, String info) {
                MtcNotify.removeCallback(cbId, this);
                if ("MtcImSendInfoOkNotification".equals(name)) {
                    MessageLogger.logMessageResultOk(callLog);
                    String mtcMsgId = MessageManager.parseMessageId(info);
                    CallLog.updateMsgId(callLog.getId(), mtcMsgId);
                    if (callback != null) {
                        callback.onSent();
                    }
                } else {
                    MessageLogger.logMessageResultFail(callLog, "failMtcDidFailNotification");
                    if (callback != null) {
                        callback.onFailed();
                    }
                }
                if (callback != null) {
                    callback.onFinish();
                }
            }
        });
        // The log is marked as sent before the call, so a ZFAILED return below is recorded as a
        // result failure that follows a sent entry.
        MessageLogger.logMessageSent(callLog);
        int result = MtcIm.Mtc_ImSendInfo(listenerId, callLog.getPeerUri(), "NameCard", callLog.getContent(), param.toString());
        // Only ZFAILED is handled here as an immediate failure. For any other return code the
        // outcome is left to the registered notification callback.
        if (result == Mtc.ZFAILED) {
            MessageLogger.logMessageResultFail(callLog, "failMtcImSend");
            callback.onFailed();
            callback.onFinish();
        }
    }

    /**
     * Serialises a Person to the four keys that contactFromJson reads back. A null field is
     * dropped by JSONObject.put, so it comes back as an empty string rather than null.
     */
    public static String contactToJson(Person contact) {
        JSONObject object = new JSONObject();
        try {
            object.put("Uri", contact.uri);
            object.put("Uid", contact.uid);
            object.put("DisplayName", contact.displayName);
            object.put("ThumbnailUrl", contact.avatarSmall);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * Rebuilds a Person from the format written by contactToJson. The uri goes through setUri,
     * while the other fields are assigned directly. Input that is not valid JSON yields a Person
     * with no fields set from it.
     */
    public static Person contactFromJson(String str) {
        Person person = new Person();
        try {
            JSONObject jsonObject = new JSONObject(str);
            person.setUri(jsonObject.optString("Uri"));
            person.uid = jsonObject.optString("Uid");
            person.displayName = jsonObject.optString("DisplayName");
            person.avatarSmall = jsonObject.optString("ThumbnailUrl");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return person;
    }

    /**
     * Wraps the DisplayName of a contactToJson string in brackets, so a name Ann gives [Ann].
     * Invalid JSON or a missing name gives [].
     */
    public static String formatDisplayName(String json) {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        try {
            JSONObject object = new JSONObject(json);
            builder.append(object.optString("DisplayName"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        builder.append("]");
        return builder.toString();
    }

    /**
     * Groups the files for a media send. In the sends shown here only localFile is filled;
     * thumbnailFile stays null, which buildImageInfo accepts by leaving thumbnailLocalPath out.
     */
    static final class MediaFiles {
        File thumbnailFile;
        File localFile;
        File compressedFile;

        MediaFiles(File thumbnailFile, File localFile, File compressedFile) {
            this.thumbnailFile = thumbnailFile;
            this.localFile = localFile;
            this.compressedFile = compressedFile;
        }
    }

    /**
     * Sends a local image file as a Photo IM info. The background step only wraps the path. JSON
     * building, the onPrepared report and the send all run in onPostExecute on the main thread, so
     * the realm passed in is queried there and must belong to that thread. The file itself is
     * attached with the thumbnail tag, and the message content holds only its scaled size and no
     * originalUrl.
     */
    @SuppressLint("StaticFieldLeak")
    public static void sendLocalFile(final Realm realm,
                                     final CallLog callLog,
                                     String path,
                                     final MediaSendCallback callback) {
        callback.onStart2();

        final File localFile = new File(path);
        AsyncTask<Void, Void, MediaFiles> task = new AsyncTask<Void, Void, MediaFiles>() {
            @Override
            protected MediaFiles doInBackground(Void... params) {
                return new MediaFiles(null, localFile, null);
            }

            @Override
            protected void onPostExecute(MediaFiles mediaFiles) {
                // The whole send sits inside this check, so nothing is prepared or sent unless a
                // callback is present.
                if (callback != null) {
                    // onPrepared receives the stored form from buildImageInfo, which includes
                    // localPath and fileExpiryDate. The content sent later comes from
                    // buildLocalImageInfo and leaves both out.
                    callback.onPrepared(buildImageInfo(mediaFiles.thumbnailFile, mediaFiles.localFile, null, expiryTimestamp()));
                    JSONObject param = new JSONObject();
                    JSONObject imageObj;
                    try {
                        param.put("MtcImDisplayNameKey", ProfileManager.getInstance().getUserName());
                        JSONArray array = new JSONArray();
                        imageObj = new JSONObject();
                        imageObj.put("MtcImAttachmentFileKey", mediaFiles.localFile.getAbsolutePath());
                        imageObj.put("MtcImAttachmentTagKey", "thumbnail");
                        array.put(imageObj);
                        param.put("MtcImAttachmentKey", array);

                        if (MtcGroup.Mtc_GroupIsValidGroupId(callLog.getPeerUri()) && !TextUtils.isEmpty(callLog.getGroupName())) {
                            JSONObject userObj = new JSONObject();
                            userObj.put("GroupName", callLog.getGroupName());
                            param.put("MtcImUserDataKey", userObj.toString());
                            ServerMember realmMember = ServerMember.findByIdentifier(realm, callLog.getPeerUri());
                            if (realmMember != null) {
                                param.put("MtcImDisplayNameKey", realmMember.getName());
                            }
                        }
                    } catch (JSONException e) {
                        MessageLogger.logMessageFail(callLog, "failJsonException");
                        DebugLog.info("MtcUserManager", "Failed when sending image to mtc user due to " + e.getMessage());
                        callback.onFailed(null);
                        callback.onFinish();
                        return;
                    }

                    int listenerId = MtcNotify.addCallback(new MtcNotify.NotifyCallback() {
                        @Override
                        public void onNotify(String name, int cbId, String info) {
                            MtcNotify.removeCallback(cbId, this);
                            if ("MtcImSendInfoOkNotification".equals(name)) {
                                MessageLogger.logMessageResultOk(callLog);
                                String mtcMsgId = MessageManager.parseMessageId(info);
                                CallLog.updateMsgId(callLog.getId(), mtcMsgId);

                                if (callback != null) {
                                    callback.onSent(null);
                                }
                            } else {
                                MessageLogger.logMessageResultFail(callLog, "failMtcDidFailNotification");
                                if (callback != null) {
                                    callback.onFailed(null);
                                }
                            }
                            if (callback != null) {
                                callback.onFinish();
                            }
                        }
                    });
                    MessageLogger.logMessageSent(callLog);
                    int result = MtcIm.Mtc_ImSendInfo(listenerId, callLog.getPeerUri(), "Photo", buildLocalImageInfo(mediaFiles.localFile, null), param.toString());
                    if (result == Mtc.ZFAILED) {
                        MessageLogger.logMessageResultFail(callLog, "failMtcImSend");
                        callback.onFailed(null);
                        callback.onFinish();
                    }
                }
            }
        };
        // Each call creates its own cached thread pool to run the task.
        task.executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * Resends an image whose call log already exists, taking the file from the localPath key of
     * its content. If the content is not JSON or lacks the key, the path is empty and fails the
     * existence check. The call then ends with failFileOpenError before any task starts. Unlike
     * sendLocalFile, there is no onPrepared report, and the send in onPostExecute is not wrapped
     * in a callback null check.
     */
    @SuppressLint("StaticFieldLeak")
    public static void sendExistingFile(final Realm realm,
                                        final CallLog callLog,
                                        final MediaSendCallback callback) {
        callback.onStart2();

        String localPath = "";
        try {
            JSONObject jsonObject = new JSONObject(callLog.getContent());
            localPath = jsonObject.optString("localPath");
        } catch (JSONException ignore) {
        }
        final File file = new File(localPath);
        // A zero-length file is treated the same as a missing one.
        if (!file.exists() || file.length() == 0) {
            MessageLogger.logMessageFail(callLog, "failFileOpenError");
            callback.onFailed(null);
            callback.onFinish();
            return;
        }
        AsyncTask<Void, Void, MediaFiles> task = new AsyncTask<Void, Void, MediaFiles>() {
            @Override
            protected MediaFiles doInBackground(Void... params) {
                return new MediaFiles(null, file, null);
            }

            @Override
            protected void onPostExecute(MediaFiles mediaFiles) {
                JSONObject param = new JSONObject();
                try {
                    param.put("MtcImDisplayNameKey", ProfileManager.getInstance().getUserName());
                    JSONArray array = new JSONArray();
                    JSONObject imageObj = new JSONObject();
                    imageObj.put("MtcImAttachmentFileKey", mediaFiles.localFile.getAbsolutePath());
                    imageObj.put("MtcImAttachmentTagKey", "thumbnail");
                    array.put(imageObj);
                    param.put("MtcImAttachmentKey", array);

                    if (MtcGroup.Mtc_GroupIsValidGroupId(callLog.getPeerUri()) && !TextUtils.isEmpty(callLog.getGroupName())) {
                        JSONObject userObj = new JSONObject();
                        userObj.put("GroupName", callLog.getGroupName());
                        param.put("MtcImUserDataKey", userObj.toString());
                        ServerMember realmMember = ServerMember.findByIdentifier(realm, callLog.getPeerUri());
                        if (realmMember != null) {
                            param.put("MtcImDisplayNameKey", realmMember.getName());
                        }
                    }
                } catch (JSONException e) {
                    MessageLogger.logMessageFail(callLog, "failJsonException");
                    DebugLog.info("MtcUserManager", "Failed when sending image to mtc user due to " + e.getMessage());
                    callback.onFailed(null);
                    callback.onFinish();
                    return;
                }

                int listenerId = MtcNotify.addCallback(new MtcNotify.NotifyCallback() {
                    @Override
                    public void onNotify(String name, int cbId, String info) {
                        MtcNotify.removeCallback(cbId, this);
                        if ("MtcImSendInfoOkNotification".equals(name)) {
                            MessageLogger.logMessageResultOk(callLog);
                            String mtcMsgId = MessageManager.parseMessageId(info);
                            CallLog.updateMsgId(callLog.getId(), mtcMsgId);

                            if (callback != null) {
                                callback.onSent(null);
                            }
                        } else {
                            MessageLogger.logMessageResultFail(callLog, "failMtcDidFailNotification");
                            if (callback != null) {
                                callback.onFailed(null);
                            }
                        }
                        if (callback != null) {
                            callback.onFinish();
                        }
                    }
                });
                MessageLogger.logMessageSent(callLog);
                int ret = MtcIm.Mtc_ImSendInfo(listenerId, callLog.getPeerUri(), "Photo", buildLocalImageInfo(mediaFiles.localFile, null), param.toString());
                if (ret == Mtc.ZFAILED) {
                    MessageLogger.logMessageResultFail(callLog, "failMtcImSend");
                    callback.onFailed(null);
                    callback.onFinish();
                }
            }
        };
        task.executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * Sends a prepared thumbnail as a Photo IM info on the calling thread. The same forwardingInfo
     * string, built once from the given thumbnail size and paths, goes to onPrepared, onSent and
     * onFailed, so the caller sees one stable content. The attachment is the thumbnail file. The
     * content sent over the wire carries originalUrl and sizes read from the thumbnail itself.
     */
    public static void sendImageToUser(final Realm realm, final CallLog callLog, String thumbnailPath, int thumbnailWidth, int thumbnailHeight, String originalImageFile, String originalUrl, long expiry, final MediaSendCallback callback) {
        File thumbnailFile = new File(thumbnailPath);
        // An empty original file path becomes null, and buildThumbnailInfo then omits localPath.
        File originalImageFil = !TextUtils.isEmpty(originalImageFile) ? new File(originalImageFile) : null;

        final String forwardingInfo = buildThumbnailInfo(thumbnailFile, thumbnailWidth, thumbnailHeight, originalImageFil, originalUrl, expiry);
        callback.onStart2();
        callback.onPrepared(forwardingInfo);

        JSONObject param = new JSONObject();
        try {
            param.put("MtcImDisplayNameKey", ProfileManager.getInstance().getUserName());
            JSONArray array = new JSONArray();
            JSONObject imageObj = new JSONObject();
            imageObj.put("MtcImAttachmentFileKey", thumbnailPath);
            imageObj.put("MtcImAttachmentTagKey", "thumbnail");
            array.put(imageObj);
            param.put("MtcImAttachmentKey", array);

            if (MtcGroup.Mtc_GroupIsValidGroupId(callLog.getPeerUri()) && !TextUtils.isEmpty(callLog.getGroupName())) {
                JSONObject userObj = new JSONObject();
                userObj.put("GroupName", callLog.getGroupName());
                param.put("MtcImUserDataKey", userObj.toString());
                ServerMember realmMember = ServerMember.findByIdentifier(realm, callLog.getPeerUri());
                if (realmMember != null) {
                    param.put("MtcImDisplayNameKey", realmMember.getName());
                }
            }
        } catch (JSONException e) {
            MessageLogger.logMessageFail(callLog, "failJsonException");
            new StringBuilder("Failed when forwarding image to mtc user due to ").append(e.getMessage());
            callback.onFailed(forwardingInfo);
            callback.onFinish();
            return;
        }

        // The thumbnail path and originalUrl are retained in CacheManager only after the
        // parameters were built, so the JSON-failure return above retains nothing.
        final String msg = buildLocalImageInfo(thumbnailFile, originalUrl);
        CacheManager.retain(thumbnailPath);
        CacheManager.retain(originalUrl);
        int listenerId = MtcNotify.addCallback(new MtcNotify.NotifyCallback() {
            @Override
            public void onNotify(String name, int cbId, String info) {
                MtcNotify.removeCallback(cbId, this);
                if ("MtcImSendInfoOkNotification".equals(name)) {
                    MessageLogger.logMessageResultOk(callLog);

                    String mtcMsgId = MessageManager.parseMessageId(info);
                    CallLog.updateMsgId(callLog.getId(), mtcMsgId);
                    // Progress is set to 100 here, after the stored message id. The file-based
                    // image sends above do not touch progress.
                    CallLog.updateProgress(callLog.getId(), 100);

                    if (callback != null) {
                        callback.onSent(forwardingInfo);
                    }
                } else {
                    MessageLogger.logMessageResultFail(callLog, "failMtcDidFailNotification");
                    if (callback != null) {
                        callback.onFailed(forwardingInfo);
                    }
                }
                if (callback != null) {
                    callback.onFinish();
                }
            }
        });
        MessageLogger.logMessageSent(callLog);
        int result = MtcIm.Mtc_ImSendInfo(listenerId, callLog.getPeerUri(), "Photo", msg, param.toString());
        if (result == Mtc.ZFAILED) {
            MessageLogger.logMessageResultFail(callLog, "failMtcImSend");
            callback.onFailed(forwardingInfo);
            callback.onFinish();
        }
    }

    /**
     * Reads the original image's size and EXIF rotation off the main thread, then stores the
     * result as the call log's content with progress 0. No IM info is sent here. The content has
     * no thumbnail path, a null originalUrl, and an expiry 7 days from now.
     */
    @SuppressLint("StaticFieldLeak")
    public static void sendOriginalImage(final CallLog callLog, final String originalImageFile) {
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return buildImageInfo(null, new File(originalImageFile), null, expiryTimestamp());
            }

            @Override
            protected void onPostExecute(String content) {
                CallLog.updateProgressAndContent(callLog.getId(), 0, content);
            }
        };
        task.executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * Prepares a video message in the background and then hands it to sendVideoMessage on the main
     * thread. The steps run in a fixed order: metadata first, then the log is stored, then the
     * thumbnail and compressed file are added to the same JSON. The final JSON text becomes the
     * content. sendVideoMessage then reads thumbnailLocalPath and videoCompressedLocalPath from
     * that content.
     */
    @SuppressLint("StaticFieldLeak")
    public static void sendMediaAsync(final CallLog callLog, final String movieUrl) {
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                JSONObject data = buildVideoMetadata(movieUrl, expiryTimestamp());
                // The log is stored with the metadata first, so the chat lists it while it is sent.
                callLog.setContent(data.toString());
                TaskRunner.run(new RealmTask<CallLog>(callLog) {
                    @Override
                    protected void execute(CallLog result) {
                        MessageStorage.addMessageIfAbsent(realm, result);
                        ConversationManager3.onMessageSaved(realm, result);
                    }
                });
                // Both helpers add keys to data in place. putCompressedVideo may compress the
                // video here, and it also sets movieSize from the compressed file.
                putVideoThumbnail(data, movieUrl);
                putCompressedVideo(data, movieUrl);
                return data.toString();
            }

            @Override
            protected void onPostExecute(String content) {
                // The full content replaces the metadata-only text stored earlier on the in-memory
                // log before the send reads it.
                callLog.setContent(content);
                sendVideoMessage(callLog);
            }
        };
        task.executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * Sends a video call log as a Movie IM info, uploading the compressed file first when the
     * content has no movieUrl. The log is first given status 100 in a transaction. The success
     * path then writes status 101 with the message id and progress 100. Every failure path writes
     * status 102 with progress 0. Both clear processing. Content that fails to parse leaves all
     * three paths null and takes the upload branch with a null video path.
     */
    public static void sendVideoMessage(final CallLog callLog) {

        String thumbnailPath = null;
        String videoPath = null;
        String movieUrl = null;
        try {
            JSONObject data = new JSONObject(callLog.getContent());
            thumbnailPath = data.optString("thumbnailLocalPath");
            videoPath = data.optString("videoCompressedLocalPath");
            movieUrl = data.optString("movieUrl");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A log in status 105 keeps its current progress when moved to status 100; any other
        // status resets it to 0. For example, status 105 with progress 40 passes 40, while status
        // 102 with progress 40 passes 0.
        final int status = callLog.getStatus() == 105 ? callLog.getProgress() : 0;
        TaskRunner.run(new RealmTask<CallLog>(callLog) {
            @Override
            protected void execute(CallLog result) {
                realm.beginTransaction();
                try {
                    // updateStatus writes the stored log by id. setStatus keeps the in-memory copy
                    // passed to ConversationManager3 in step with it, and the catch cancels both
                    // writes together.
                    CallLog.updateStatus(realm, result.getId(), 100, status, null);
                    result.setStatus(100);
                    ConversationManager3.onMessageSaved(realm, result);
                    realm.commitTransaction();
                } catch (Throwable throwable) {
                    if (realm.isInTransaction()) {
                        realm.cancelTransaction();
                    }
                }
            }
        });
        // optString gives an empty string for a missing key, so content without movieUrl takes the
        // upload branch.
        if (!TextUtils.isEmpty(movieUrl)) {
            final String thumbnailLocalPath = thumbnailPath;
            JSONObject param = new JSONObject();
            // This default Realm is only for the ServerMember lookup. It is closed in finally,
            // including on the early return from the catch.
            Realm realm = RealmManager.getDefaultRealm();
            try {
                param.put("MtcImDisplayNameKey", ProfileManager.getInstance().getUserName());
                JSONArray array = new JSONArray();
                JSONObject imageObj = new JSONObject();
                imageObj.put("MtcImAttachmentFileKey", thumbnailLocalPath);
                imageObj.put("MtcImAttachmentTagKey", "thumbnail");
                array.put(imageObj);
                param.put("MtcImAttachmentKey", array);

                if (MtcGroup.Mtc_GroupIsValidGroupId(callLog.getPeerUri()) && !TextUtils.isEmpty(callLog.getGroupName())) {
                    JSONObject userObj = new JSONObject();
                    userObj.put("GroupName", callLog.getGroupName());
                    param.put("MtcImUserDataKey", userObj.toString());
                    ServerMember realmMember = ServerMember.findByIdentifier(realm, callLog.getPeerUri());
                    if (realmMember != null) {
                        param.put("MtcImDisplayNameKey", realmMember.getName());
                    }
                }
            } catch (JSONException e) {
                DebugLog.info("MtcUserManager", "Failed when sending video to mtc user due to " + e.getMessage());
                // The failure is written through a RealmTask so the stored log and the
                // conversation list both see status 102. The return that follows means no callback
                // is registered and nothing is sent.
                TaskRunner.run(new RealmTask<CallLog>(callLog) {
                    @Override
                    protected void execute(CallLog result) {
                        MessageLogger.logMessageFail(result, "failJsonException");
                        result.setStatus(102);
                        result.setProgress(0);
                        result.setProcessing(false);
                        MessageStorage.saveMessage(realm, result);
                        ConversationManager3.onMessageSaved(realm, result);
                    }
                });
                return;
            } finally {
                realm.close();
            }

            // Unlike the image sends, there is no caller callback. The outcome is written back to
            // the stored log inside a RealmTask, and ConversationManager3 is told after each save.
            int listenerId = MtcNotify.addCallback(new MtcNotify.NotifyCallback() {
                @Override
                public void onNotify(final String name, final int cbId, final String info) {
                    MtcNotify.removeCallback(cbId, this);
                    TaskRunner.run(new RealmTask<CallLog>(callLog) {
                        @Override
                        protected void execute(CallLog result) {
                            if ("MtcImSendInfoOkNotification".equals(name)) {
                                MessageLogger.logMessageResultOk(result);
                                result.setStatus(101);
                                result.setMsgId(MessageManager.parseMessageId(info));
                                result.setProgress(100);
                                result.setProcessing(false);
                            } else {
                                MessageLogger.logMessageResultFail(result, "failMtcDidFailNotification");
                                result.setStatus(102);
                                result.setProgress(0);
                                result.setProcessing(false);
                            }
                            MessageStorage.saveMessage(realm, result);
                            ConversationManager3.onMessageSaved(realm, result);
                        }
                    });
                }
            });
            MessageLogger.logMessageSent(callLog);
            int result = MtcIm.Mtc_ImSendInfo(listenerId, callLog.getPeerUri(), "Movie", buildMovieContent(callLog), param.toString());
            if (result == Mtc.ZFAILED) {
                DebugLog.info("MtcUserManager", "Failed when invoke MtcIm.Mtc_ImSendInfo method.");
                TaskRunner.run(new RealmTask<CallLog>(callLog) {
                    @Override
                    protected void execute(CallLog result) {
                        MessageLogger.logMessageResultFail(result, "failMtcImSend");
                        result.setStatus(102);
                        result.setProgress(0);
                        result.setProcessing(false);
                        MessageStorage.saveMessage(realm, result);
                        ConversationManager3.onMessageSaved(realm, result);
                    }
                });
            }
        } else {
            final String finalThumbnailPath = thumbnailPath;
            // Progress is set to 90 before the upload. The upload's onStart2 resets it to 0 and
            // marks the log as processing, and a successful upload moves it to 99 before the send.
            CallLog.updateProgressAndContent(callLog.getId(), 90, null);
            // 上传视频
            FileUploader.uploadFile(videoPath, EXPIRY_SECONDS, new FileUploader.UploadCallback() {
                @Override
                public void onStart2() {
                    CallLog.updateProgressAndProcessing(callLog.getId(), 0, true, new String[0]);
                }

                @Override
                public void onSuccess(String url) {
                    // The uploaded url is merged into the current content with putMovieUrl and
                    // saved. A later sendVideoMessage on this log therefore takes the direct-send
                    // branch when the url is not empty. Content that no longer parses lands in the
                    // catch and marks the log failed.
                    JSONObject param = new JSONObject();
                    Realm realm = RealmManager.getDefaultRealm();
                    try {
                        JSONObject imageObj;

                        // 将上传成功的url回设给消息
                        JSONObject data1 = new JSONObject(callLog.getContent());
                        putMovieUrl(data1, url);
                        callLog.setContent(data1.toString());
                        CallLog.updateProgressAndContent(callLog.getId(), 99, callLog.getContent());

                        //发送消息
                        param.put("MtcImDisplayNameKey", ProfileManager.getInstance().getUserName());
                        JSONArray array = new JSONArray();
                        imageObj = new JSONObject();
                        imageObj.put("MtcImAttachmentFileKey", finalThumbnailPath);
                        imageObj.put("MtcImAttachmentTagKey", "thumbnail");
                        array.put(imageObj);
                        param.put("MtcImAttachmentKey", array);

                        if (MtcGroup.Mtc_GroupIsValidGroupId(callLog.getPeerUri()) && !TextUtils.isEmpty(callLog.getGroupName())) {
                            JSONObject userObj = new JSONObject();
                            userObj.put("GroupName", callLog.getGroupName());
                            param.put("MtcImUserDataKey", userObj.toString());
                            ServerMember realmMember = ServerMember.findByIdentifier(realm, callLog.getPeerUri());
                            if (realmMember != null) {
                                param.put("MtcImDisplayNameKey", realmMember.getName());
                            }
                        }
                    } catch (JSONException e) {
                        DebugLog.info("MtcUserManager", "Failed when sending video to mtc user due to " + e.getMessage());
                        TaskRunner.run(new RealmTask<CallLog>(callLog) {
                            @Override
                            protected void execute(CallLog result) {
                                MessageLogger.logMessageFail(result, "failJsonException");
                                result.setStatus(102);
                                result.setProgress(0);
                                result.setProcessing(false);
                                MessageStorage.saveMessage(realm, result);
                                ConversationManager3.onMessageSaved(realm, result);
                            }
                        });
                        return;
                    } finally {
                        realm.close();
                    }

                    int listenerId = MtcNotify.addCallback(new MtcNotify.NotifyCallback() {
                        @Override
                        public void onNotify(final String name, final int cbId, final String info) {
                            MtcNotify.removeCallback(cbId, this);
                            TaskRunner.run(new RealmTask<CallLog>(callLog) {
                                @Override
                                protected void execute(CallLog result) {
                                    if ("MtcImSendInfoOkNotification".equals(name)) {
                                        MessageLogger.logMessageResultOk(result);
                                        result.setStatus(101);
                                        result.setMsgId(MessageManager.parseMessageId(info));
                                        result.setProgress(100);
                                        result.setProcessing(false);
                                    } else {
                                        MessageLogger.logMessageResultFail(result, "failMtcDidFailNotification");
                                        result.setStatus(102);
                                        result.setProgress(0);
                                        result.setProcessing(false);
                                    }
                                    MessageStorage.saveMessage(realm, result);
                                    ConversationManager3.onMessageSaved(realm, result);
                                }
                            });
                        }
                    });
                    MessageLogger.logMessageSent(callLog);
                    int ret = MtcIm.Mtc_ImSendInfo(listenerId, callLog.getPeerUri(), "Movie", buildMovieContent(callLog), param.toString());
                    if (ret == Mtc.ZFAILED) {
                        DebugLog.info("MtcUserManager", "Failed when invoke MtcIm.Mtc_ImSendInfo method.");
                        TaskRunner.run(new RealmTask<CallLog>(callLog) {
                            @Override
                            protected void execute(CallLog result) {
                                MessageLogger.logMessageResultFail(result, "failMtcImSend");
                                result.setStatus(102);
                                result.setProgress(0);
                                result.setProcessing(false);
                                MessageStorage.saveMessage(realm, result);
                                ConversationManager3.onMessageSaved(realm, result);
                            }
                        });
                    }
                }

                @Override
                public void onError(String error) {
                    TaskRunner.run(new RealmTask<CallLog>(callLog) {
                        @Override
                        protected void execute(CallLog result) {
                            MessageLogger.logMessageFail(result, "failFileUploadError");
                            result.setStatus(102);
                            result.setProgress(0);
                            result.setProcessing(false);
                            MessageStorage.saveMessage(realm, result);
                            ConversationManager3.onMessageSaved(realm, result);
                        }
                    });
                }

                @Override
                public void onFinish() {
                }
            });
        }
    }

    /**
     * Stores the link message and sends its content on unchanged, off the main thread.
     */
    public static void sendLinkMessage(CallLog callLog) {
        TaskRunner.run(new ForwardLinkTask(callLog));
    }

    /**
     * Stores the log if it is not already there, then sends it as a Movie IM info at once, with no
     * compression or upload. thumbnailLocalPath and movieUrl are read from the content, and a
     * missing key becomes an empty string. Content that is not JSON lands in the catch and marks
     * the log failed with status 102.
     */
    public static void sendMovieMessage(final CallLog callLog) {
        TaskRunner.run(new RealmTask<CallLog>(callLog) {
            @Override
            protected void execute(CallLog result) {
                MessageStorage.addMessageIfAbsent(realm, result);
                ConversationManager3.onMessageSaved(realm, result);
            }
        });

        JSONObject param = new JSONObject();
        Realm realm = RealmManager.getDefaultRealm();
        try {
            param.put("MtcImDisplayNameKey", ProfileManager.getInstance().getUserName());
            JSONArray array = new JSONArray();
            JSONObject imageObj = new JSONObject();
            JSONObject data = new JSONObject(callLog.getContent());
            imageObj.put("MtcImAttachmentFileKey", data.optString("thumbnailLocalPath"));
            imageObj.put("MtcImAttachmentTagKey", "thumbnail");
            array.put(imageObj);
            param.put("MtcImAttachmentKey", array);

            if (MtcGroup.Mtc_GroupIsValidGroupId(callLog.getPeerUri()) && !TextUtils.isEmpty(callLog.getGroupName())) {
                JSONObject userObj = new JSONObject();
                userObj.put("GroupName", callLog.getGroupName());
                param.put("MtcImUserDataKey", userObj.toString());
                ServerMember realmMember = ServerMember.findByIdentifier(realm, callLog.getPeerUri());
                if (realmMember != null) {
                    param.put("MtcImDisplayNameKey", realmMember.getName());
                }
            }
        } catch (JSONException e) {
            DebugLog.info("MtcUserManager", "Failed when sending video to mtc user due to " + e.getMessage());
            TaskRunner.run(new RealmTask<CallLog>(callLog) {
                @Override
                protected void execute(CallLog result) {
                    MessageLogger.logMessageFail(result, "failJsonException");
                    result.setStatus(102);
                    result.setProgress(0);
                    result.setProcessing(false);
                    MessageStorage.saveMessage(realm, result);
                    ConversationManager3.onMessageSaved(realm, result);
                }
            });
            return;
        } finally {
            realm.close();
        }

        int listenerId = MtcNotify.addCallback(new MtcNotify.NotifyCallback() {
            @Override
            public void onNotify(final String name, final int cbId, final String info) {
                MtcNotify.removeCallback(cbId, this);
                TaskRunner.run(new RealmTask<CallLog>(callLog) {
                    @Override
                    protected void execute(CallLog result) {
                        if ("MtcImSendInfoOkNotification".equals(name)) {
                            MessageLogger.logMessageResultOk(result);
                            result.setStatus(101);
                            result.setMsgId(MessageManager.parseMessageId(info));
                            result.setProgress(100);
                            result.setProcessing(false);
                        } else {
                            MessageLogger.logMessageResultFail(result, "failMtcDidFailNotification");
                            result.setStatus(102);
                            result.setProgress(0);
                            result.setProcessing(false);
                        }
                        MessageStorage.saveMessage(realm, result);
                        ConversationManager3.onMessageSaved(realm, result);
                    }
                });
            }
        });
        MessageLogger.logMessageSent(callLog);
        int result = MtcIm.Mtc_ImSendInfo(listenerId, callLog.getPeerUri(), "Movie", buildMovieContent(callLog), param.toString());
        if (result == Mtc.ZFAILED) {
            DebugLog.info("MtcUserManager", "Failed when invoke MtcIm.Mtc_ImSendInfo method.");
            TaskRunner.run(new RealmTask<CallLog>(callLog) {
                @Override
                protected void execute(CallLog result) {
                    MessageLogger.logMessageResultFail(result, "failMtcImSend");
                    result.setStatus(102);
                    result.setProgress(0);
                    result.setProcessing(false);
                    MessageStorage.saveMessage(realm, result);
                    ConversationManager3.onMessageSaved(realm, result);
                }
            });
        }
    }

    /**
     * Only stores the log, if absent, and refreshes its conversation. No IM info is sent from
     * here.
     */
    public static void sendVoiceMessage(CallLog callLog) {
        TaskRunner.run(new RealmTask<CallLog>(callLog) {
            @Override
            protected void execute(CallLog result) {
                MessageStorage.addMessageIfAbsent(realm, result);
                ConversationManager3.onMessageSaved(realm, result);
            }
        });
    }

    /**
     * Like sendVoiceMessage, this only persists and sends nothing, but it goes through saveMessage
     * rather than addMessageIfAbsent.
     */
    public static void sendPhotoMessage(CallLog callLog) {
        TaskRunner.run(new RealmTask<CallLog>(callLog) {
            @Override
            protected void execute(CallLog result) {
                MessageStorage.saveMessage(realm, result);
                ConversationManager3.onMessageSaved(realm, result);
            }
        });
    }

    /**
     * Builds the stored JSON for an image: paths, a thumbnail size that fits in 140x140, and the
     * expiry. Width and height are swapped when the EXIF rotation is 90 or 270, so the size
     * matches the upright picture. Example: a 4000x3000 photo rotated 90 becomes 3000x4000. The
     * factors are 140/3000 ≈ 0.0467 and 140/4000 = 0.035; the smaller wins, giving 105x140. The
     * factor is capped at 1, so a 100x80 image stays 100x80.
     */
    static String buildImageInfo(File thumbnailFilePath, File originalImageFile, String originalUrl, long expiry) {
        int[] sizes = BitmapUtils.getImageSize(originalImageFile.getAbsolutePath());
        int orientation = BitmapUtils.readExifRotation(originalImageFile.getAbsolutePath());
        boolean rotated = orientation == 90 || orientation == 270;

        float width = rotated ? sizes[1] : sizes[0];
        float height = rotated ? sizes[0] : sizes[1];
        int thumbnailMax = 140;
        float scaleY = thumbnailMax / width;
        float scaleX = thumbnailMax / height;
        float scale = Math.min(scaleY, scaleX);
        scale = scale > 1 ? 1 : scale;
        int thumbnailWidth = (int) (width * scale);
        int thumbnailHeight = (int) (height * scale);
        JSONObject object = new JSONObject();
        try {
            object.put("originalUrl", originalUrl);
            // A null thumbnail leaves thumbnailLocalPath out, which is how sendLocalFile and
            // sendOriginalImage call it.
            if (thumbnailFilePath != null) {
                object.put("thumbnailLocalPath", thumbnailFilePath.getAbsolutePath());
            }
            object.put("localPath", originalImageFile.getAbsolutePath());
            object.put("thumbnailWidth", thumbnailWidth);
            object.put("thumbnailHeight", thumbnailHeight);
            object.put("thumbnailSent", true);
            object.put("fileExpiryDate", expiry);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * Builds the stored JSON for a forwarded image from sizes the caller already knows. The sizes
     * are converted from pixels with DensityUtil.pxToDp instead of being fitted to 140. localPath
     * is written only when an original file is given.
     */
    private static String buildThumbnailInfo(File thumbnailFilePath, int thumbnailWidth, int thumbnailHeight, File originalImageFile, String originalUrl, long expiry) {
        JSONObject object = new JSONObject();
        try {
            object.put("originalUrl", originalUrl);
            object.put("thumbnailLocalPath", thumbnailFilePath.getAbsolutePath());
            if (originalImageFile != null) {
                object.put("localPath", originalImageFile.getAbsolutePath());
            }
            object.put("thumbnailWidth", DensityUtil.pxToDp(thumbnailWidth));
            object.put("thumbnailHeight", DensityUtil.pxToDp(thumbnailHeight));
            object.put("thumbnailSent", true);
            object.put("fileExpiryDate", expiry);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * Returns a new JSON with only thumbnailWidth, thumbnailHeight, originalUrl and the given
     * thumbnail path. Other keys in json, such as localPath or fileExpiryDate, are not carried
     * over. If json does not parse, the result is {}.
     */
    public static String withThumbnailPath(String json, String thumbnailFilePath) {
        JSONObject object = new JSONObject();
        try {
            JSONObject oldObject = new JSONObject(json);
            object.put("thumbnailWidth", oldObject.optInt("thumbnailWidth"));
            object.put("thumbnailHeight", oldObject.optInt("thumbnailHeight"));
            object.put("originalUrl", oldObject.optString("originalUrl"));
            object.put("thumbnailLocalPath", thumbnailFilePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * Copies the movie fields from received content and adds the given thumbnail path.
     * videoCompressedLocalPath is added only when a non-empty file already exists at the path
     * MediaPaths gives for the url's file name; otherwise the key is absent.
     */
    public static String buildMovieInfo(String json, String thumbnailFilePath) {
        JSONObject object = new JSONObject();
        try {
            JSONObject data = new JSONObject(json);
            object.put("movieUrl", data.optString("movieUrl"));
            object.put("movieSize", data.optString("movieSize"));
            object.put("movieTime", data.optString("movieTime"));
            object.put("thumbnailWidth", data.optInt("thumbnailWidth"));
            object.put("thumbnailHeight", data.optInt("thumbnailHeight"));
            object.put("thumbnailLocalPath", thumbnailFilePath);

            // 判断压缩视频是否存在
            final File file = new File(MediaPaths.newUniqueVideoPath(MediaSaver.getFileNameFromUrl(data.optString("movieUrl"))));
            if (file.exists() && file.length() > 0) {
                object.put("videoCompressedLocalPath", file.getAbsolutePath());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * Starts a download of voiceUrl into a new audio path and records that path. The download's
     * return value is not checked, so voiceLocalPath is written whatever the call returns. Input
     * that is not JSON gives an empty object.
     */
    public static String buildVoiceInfo(String json) {
        JSONObject object = new JSONObject();
        try {
            JSONObject data = new JSONObject(json);
            String voiceUrl = data.optString("voiceUrl");
            String voiceLocalPath = MediaPaths.newDcimAudioPath();
            object.put("voiceUrl", voiceUrl);
            object.put("voiceDuration", data.optString("voiceDuration"));
            MtcFs2.Mtc_Fs2Download(0L, voiceUrl, voiceLocalPath, 0L);
            object.put("voiceLocalPath", voiceLocalPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * Returns the originalUrl key. It returns an empty string both when the key is missing and
     * when extraData is not JSON, so callers cannot tell those cases apart.
     */
    public static String extractOriginalUrl(String extraData) {
        try {
            JSONObject object = new JSONObject(extraData);
            return object.optString("originalUrl");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Same contract as extractOriginalUrl, for the movieUrl key.
     */
    public static String extractMovieUrl(String extraData) {
        try {
            JSONObject object = new JSONObject(extraData);
            return object.optString("movieUrl");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Builds the content sent with a Photo: originalUrl plus a size that fits 140x140. EXIF
     * rotation is not read here, so the size follows the stored pixel order. A 4000x3000 file
     * gives factors 0.035 and about 0.0467 and ends at 140x105. A null originalUrl leaves the key
     * out, because JSONObject.put with null removes it.
     */
    static String buildLocalImageInfo(File originalImageFile, String originalUrl) {
        int[] sizes = BitmapUtils.getImageSize(originalImageFile.getAbsolutePath());
        int width = sizes[0];
        int height = sizes[1];
        float scaleY = 140 / (float) width;
        float scaleX = 140 / (float) height;
        float scale = Math.min(scaleY, scaleX);
        scale = scale > 1 ? 1 : scale;
        int thumbnailWidth = (int) (width * scale);
        int thumbnailHeight = (int) (height * scale);
        JSONObject object = new JSONObject();
        try {
            object.put("originalUrl", originalUrl);
            object.put("thumbnailWidth", thumbnailWidth);
            object.put("thumbnailHeight", thumbnailHeight);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * Returns seconds since the epoch plus 604800, so a call at second 1000 returns 605800.
     */
    public static long expiryTimestamp() {
        long currentTimeSeconds = System.currentTimeMillis() / 1000;
        return currentTimeSeconds + EXPIRY_SECONDS;
    }

    /**
     * Reads the frame at 1 microsecond to get the video's size and the duration in milliseconds.
     * It scales the size to fit 140x140 and returns it with the formatted duration, the source
     * path and the expiry. A 1920x1080 frame gives factors of about 0.0729 and 0.1296. The smaller
     * one yields 140 and 78.75, which the compound assignment truncates to 78. If the duration
     * cannot be parsed, the exception comes before scaling, so the full frame size is stored with
     * duration 0.
     */
    static JSONObject buildVideoMetadata(String videoPath, long expiry) {
        // 视频信息
        MediaMetadataRetriever retr = null;
        Bitmap bitmap = null;
        int movieWidth = 0;
        int movieHeight = 0;
        long duration = 0L;
        try {
            retr = new MediaMetadataRetriever();
            retr.setDataSource(videoPath);
            bitmap = retr.getFrameAtTime(1);
            movieWidth = bitmap.getWidth();
            movieHeight = bitmap.getHeight();
            duration = Long.valueOf(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            retr.release();
            float scaleY = 140 / (float) movieWidth;
            float scaleX = 140 / (float) movieHeight;
            float scale = Math.min(scaleY, scaleX);
            scale = scale > 1 ? 1 : scale;
            movieWidth *= scale;
            movieHeight *= scale;
        } catch (Exception e) {
            // size and duration stay as far as they were read
        } finally {
            // This covers exits where an exception came before the release inside the try, and any
            // failure in release itself is ignored.
            if (retr != null) {
                try {
                    retr.release();
                } catch (Exception ignore) {
                }
            }
            // The bitmap is only needed for its size, so it is recycled before the JSON is built.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        JSONObject movieObj = new JSONObject();
        try {
            movieObj.put("movieTime", DurationFormatter.formatDuration(duration));
            movieObj.put("videoLocalPath", videoPath);
            movieObj.put("thumbnailWidth", movieWidth);
            movieObj.put("thumbnailHeight", movieHeight);
            movieObj.put("thumbnailSent", true);
            movieObj.put("fileExpiryDate", expiry);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return movieObj;
    }

    /**
     * Builds the stored JSON for a recorded voice clip from its local path and expiry. putVoiceUrl
     * adds voiceUrl to such an object.
     */
    static JSONObject buildVoiceMetadata(String voicePath, long expiry) {
        JSONObject voiceObj = new JSONObject();
        try {
            voiceObj.put("voiceLocalPath", voicePath);
            voiceObj.put("fileExpiryDate", expiry);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return voiceObj;
    }

    /**
     * Extracts the five fields sent over the wire from a video log's content; local paths and
     * fileExpiryDate are left out. Missing text fields become empty strings and missing sizes
     * become 0. Content that is not JSON gives {}.
     */
    static String buildMovieContent(CallLog callLog) {
        JSONObject movieObj = new JSONObject();
        try {
            JSONObject data = new JSONObject(callLog.getContent());
            movieObj.put("movieUrl", data.optString("movieUrl"));
            movieObj.put("movieSize", data.optString("movieSize"));
            movieObj.put("movieTime", data.optString("movieTime"));
            movieObj.put("thumbnailWidth", data.optInt("thumbnailWidth"));
            movieObj.put("thumbnailHeight", data.optInt("thumbnailHeight"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return movieObj.toString();
    }

    /**
     * Extracts the two fields sent for voice, voiceUrl and voiceDuration, each empty when absent.
     * Local paths stay out of the sent content.
     */
    static String buildVoiceContent(CallLog callLog) {
        JSONObject voiceObj = new JSONObject();
        try {
            JSONObject data = new JSONObject(callLog.getContent());
            voiceObj.put("voiceUrl", data.optString("voiceUrl"));
            voiceObj.put("voiceDuration", data.optString("voiceDuration"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return voiceObj.toString();
    }

    /**
     * Saves a friend's changes locally, then pushes the relation to the server. The local write
     * happens before the login and network checks, so an offline user still sees the change; in
     * that case the callback only gets onFinish. On the ok notification, syncServerName and
     * syncServerRelationType run on the friend in a new transaction. Relation type 13 outside the
     * kids channel also triggers a suggested-contact fetch tagged updateFriend.
     */
    public static void updateFriend(final ServerFriend serverFriend, final FriendUpdateCallback callback) {
        if (callback != null) {
            callback.onStart2();
        }

        // 更新本地ServerFriend
        TaskRunner.run(new RealmTask<ServerFriend>(serverFriend) {
            @Override
            protected void execute(ServerFriend result) {
                realm.beginTransaction();
                try {
                    // A stored friend with this uid whose name differs from the new server name
                    // marks a rename. Only then are that uid's call logs with a different name
                    // renamed. copyToRealmOrUpdate writes the friend whether or not one was found.
                    ServerFriend realmSF = realm.where(ServerFriend.class)
                            .equalTo("uid", result.getUid())
                            .notEqualTo("name", result.getServerName())
                            .findFirst();
                    if (realmSF != null) {
                        // 更改对应的call log 中的name
                        for (Iterator iterator = realm.where(CallLog.class)
                                .equalTo("uid", result.getUid())
                                .notEqualTo("name", result.getName())
                                .findAll().iterator(); iterator.hasNext(); ) {
                            CallLog callLog = (CallLog) iterator.next();
                            callLog.setName(result.getName());
                        }
                    }
                    realm.copyToRealmOrUpdate(result);
                    realm.commitTransaction();
                } catch (Throwable throwable) {
                    if (realm.isInTransaction()) {
                        realm.cancelTransaction();
                    }
                }
            }
        });

        if (!LoginManager.isLoggedIn()) {
            if (callback != null) {
                callback.onFinish();
            }
            return;
        }

        if (LoginManager.getNetworkType() == -2) {
            if (callback != null) {
                callback.onFinish();
            }
            return;
        }

        // 更新服务器
        int cbId = MtcNotify.addCallback(new MtcNotify.NotifyCallback() {
            @Override
            public void onNotify(String name, int cbId, String info) {
                if ("MtcBuddyUpdateRelationOkNotification".equals(name)) {
                    if (!JApplication.isKidsChannel() && serverFriend.getRelationType() == 13) {
                        MtcUserManager.fetchSuggestedContacts(null, "updateFriend", false);
                    }
                    TaskRunner.run(new RealmTask<ServerFriend>(serverFriend) {
                        @Override
                        protected void execute(ServerFriend result) {
                            realm.beginTransaction();
                            try {
                                result.syncServerName();
                                result.syncServerRelationType();
                                realm.commitTransaction();
                            } catch (Throwable throwable) {
                                if (realm.isInTransaction()) {
                                    realm.cancelTransaction();
                                }
                            }
                        }
                    });
                }
                MtcNotify.removeCallback(cbId, this);
                if (callback != null) {
                    callback.onFinish();
                }
            }
        });

        // The uid is sent with UserIds.addPhonePrefix applied, along with the relation JSON from
        // ServerFriendManager. A non-ZOK return ends the call with onFinish alone.
        int resultCode = MtcBuddy.Mtc_BuddyUpdateRelation(cbId, serverFriend.getRelationType(), UserIds.addPhonePrefix(serverFriend.getUid()), serverFriend.getName(),
                ServerFriendManager.toRelationJson(serverFriend));
        if (resultCode != Mtc.ZOK) {
            if (callback != null) {
                callback.onFinish();
            }
        }
    }

    /**
     * Stores the friend at once on the given realm, links call logs with the same phone to it,
     * then adds the relation on the server. Unlike updateFriend, failures go through onFailure
     * with a reason before onFinish. The callback is called without null checks outside the
     * notification, so it must not be null. On success no separate success call is made: the
     * friend is saved through SaveContactTransaction and relation listeners are notified, then
     * onFinish.
     */
    public static void addFriend(final Realm realm, final ServerFriend serverFriend, final FriendAddCallback callback) {
        callback.onStart2();

        // executeTransaction runs synchronously, so the friend is stored before the background
        // call-log update and the server call start.
        realm.executeTransaction(transactionRealm -> transactionRealm.copyToRealmOrUpdate(serverFriend));

        // With a phone number, every stored call log for that phone gets this friend's name and
        // uid in one background transaction. The values are copied into finals first.
        if (!TextUtils.isEmpty(serverFriend.getPhone())) {
            final String uid = serverFriend.getUid();
            final String phone = serverFriend.getPhone();
            final String name = serverFriend.getName();
            TaskRunner.run(new RealmTask<Void>(null) {
                @Override
                protected void execute(Void result) {
                    realm.beginTransaction();
                    try {
                        for (Iterator iterator = realm.where(CallLog.class)
                                .equalTo("phone", phone)
                                .findAll().iterator(); iterator.hasNext(); ) {
                            CallLog callLog = (CallLog) iterator.next();
                            callLog.setName(name);
                            callLog.setUserId(uid);
                        }
                        realm.commitTransaction();
                    } catch (Throwable throwable) {
                        if (realm.isInTransaction()) {
                            realm.cancelTransaction();
                        }
                    }
                }
            });
        }

        if (!LoginManager.isLoggedIn()) {
            callback.onFailure("Failed when add ServerFriend due to current user is not login.");
            callback.onFinish();
            return;
        }

        if (LoginManager.getNetworkType() == -2) {
            callback.onFailure("Failed when add ServerFriend due to unavailable network.");
            callback.onFinish();
            return;
        }

        int listenerId = MtcNotify.addCallback(new MtcNotify.NotifyCallback() {
            @Override
            public void onNotify(String name, int cbId, String info) {
                if ("MtcBuddyAddRelationOkNotification".equals(name)) {
                    if (!JApplication.isKidsChannel() && serverFriend.getRelationType() == 13) {
                        MtcUserManager.fetchSuggestedContacts(null, "addFriend", false);
                    }
                    // The realm passed to addFriend is used again here, so it must still be open
                    // on the thread that delivers the notification.
                    realm.executeTransaction(new SaveContactTransaction(serverFriend));
                    ServerFriendManager.notifyListeners(ServerFriendManager.getOrCreateRelation(realm, serverFriend.getUid(), null, false, serverFriend.getName(), serverFriend.getThumbnailUrl()));
                } else {
                    if (callback != null) {
                        callback.onFailure(info);
                    }
                }
                MtcNotify.removeCallback(cbId, this);
                if (callback != null) {
                    callback.onFinish();
                }
            }
        });

        int result = MtcBuddy.Mtc_BuddyAddRelation(listenerId, serverFriend.getRelationType(), UserIds.addPhonePrefix(serverFriend.getUid()), serverFriend.getName(),
                ServerFriendManager.toRelationJson(serverFriend));
        if (result != Mtc.ZOK) {
            callback.onFailure("Failed when invoke MtcBuddy.Mtc_BuddyAddRelation method.");
            callback.onFinish();
        }
    }

    /**
     * Clears the relation locally by setting the stored relation type to 0, then removes it on the
     * server. Like updateFriend, it reports only onStart2 and onFinish. The local change stays
     * when the user is offline or the server call fails. A friend that is not stored is left
     * untouched.
     */
    public static void removeFriend(ServerFriend serverFriend, final FriendRemoveCallback callback) {
        if (callback != null) {
            callback.onStart2();
        }

        TaskRunner.run(new RealmTask<ServerFriend>(serverFriend) {
            @Override
            protected void execute(ServerFriend result) {
                ServerFriend realmSF = realm.where(ServerFriend.class)
                        .equalTo("uid", result.getUid())
                        .findFirst();
                if (realmSF != null) {
                    realm.beginTransaction();
                    try {
                        realmSF.setRelationType(0);
                        realm.commitTransaction();
                    } catch (Throwable throwable) {
                        if (realm.isInTransaction()) {
                            realm.cancelTransaction();
                        }
                    }
                }
            }
        });

        if (!LoginManager.isLoggedIn()) {
            if (callback != null) {
                callback.onFinish();
            }
            return;
        }

        if (LoginManager.getNetworkType() == -2) {
            if (callback != null) {
                callback.onFinish();
            }
            return;
        }

        final ServerFriend realmServerFriend = serverFriend;
        int cbId = MtcNotify.addCallback(new MtcNotify.NotifyCallback() {
            @Override
            public void onNotify(String name, int cbId, String info) {
                // After the server confirms, syncServerRelationType runs on the stored friend in
                // its own transaction. A friend no longer stored by then is skipped.
                if ("MtcBuddyRemoveRelationOkNotification".equals(name)) {
                    TaskRunner.run(new RealmTask<ServerFriend>(realmServerFriend) {
                        @Override
                        protected void execute(ServerFriend result) {
                            ServerFriend realmSF = realm.where(ServerFriend.class)
                                    .equalTo("uid", result.getUid())
                                    .findFirst();
                            if (realmSF != null) {
                                realm.beginTransaction();
                                try {
                                    realmSF.syncServerRelationType();
                                    realm.commitTransaction();
                                } catch (Throwable throwable) {
                                    if (realm.isInTransaction()) {
                                        realm.cancelTransaction();
                                    }
                                }
                            }
                        }
                    });
                }
                MtcNotify.removeCallback(cbId, this);
                if (callback != null) {
                    callback.onFinish();
                }
            }
        });

        // Only the prefixed uid is needed to remove the relation. A non-ZOK return ends the call
        // with onFinish.
        int resultCode = MtcBuddy.Mtc_BuddyRemoveRelation(cbId, UserIds.addPhonePrefix(serverFriend.getUid()));
        if (resultCode != Mtc.ZOK) {
            if (callback != null) {
                callback.onFinish();
            }
        }
    }

    /**
     * Sends the given contacts to the server through the uploadContact payment action. When the
     * result's reasonExt is 1, it marks them uploaded in an async Realm transaction. There is no
     * caller callback; the login, network and failure cases are only logged.
     */
    public static void uploadContacts(final List<Contact> contacts) {
        if (!LoginManager.isLoggedIn()) {
            DebugLog.info("MtcUserManager", "Failed when upload contacts due to current user is not login.");
            return;
        }

        if (LoginManager.getNetworkType() == -2) {
            DebugLog.info("MtcUserManager", "Failed when upload contacts due to unavailable network.");
            return;
        }

        int cbId = MtcNotify.addCallback(new MtcNotify.NotifyCallback() {
            @Override
            public void onNotify(final String name, final int cbId, final String param) {
                if ("MtcPaymentExecuteActionOkNotification".equals(name)) {
                    MtcPaymentCommonResultInfo info = InfoHelpers.fromJson(param, MtcPaymentCommonResultInfo.class);
                    // Only reasonExt equal to the string 1 counts as success. A null info or any
                    // other value is logged with the reason it carried.
                    if (info != null && "1".equals(info.getReasonExt())) {
                        Realm realm = RealmManager.getDefaultRealm();
                        try {
                            realm.executeTransactionAsync(new MarkUploadedTransaction(contacts));
                        } finally {
                            realm.close();
                        }
                    } else {
                        DebugLog.info("MtcUserManager", " Failed when upload contacts, reason:" + (info != null ? info.getReasonExt() : ""));
                    }
                } else {
                    DebugLog.info("MtcUserManager", param);
                }
                MtcNotify.removeCallback(cbId, this);
            }
        });

        // The body comes from buildUploadContactsBody over the same list that the success handler
        // marks.
        int ret = MtcPayment.Mtc_PaymentCommon(cbId, "uploadContact", MtcUserManager.buildUploadContactsBody(contacts));
        if (ret != Mtc.ZOK) {
            DebugLog.info("MtcUserManager", "Failed when invoke MtcPayment.Mtc_PaymentCommon method.");
        }
    }

    /**
     * Asks the server for contact suggestions for the current phone and stores them. Besides login
     * and network, it needs a non-empty UeDb user name, since that name is sent as the phone. The
     * from value tags every analytics event, and notifyNewContacts is passed on to
     * NewContactsTransaction. updateFriend and addFriend both call this with a null callback.
     */
    public static void fetchSuggestedContacts(final ContactFetchCallback callback, final String from, final boolean notifyNewContacts) {
        if (callback != null) {
            callback.onStart2();
        }

        if (!LoginManager.isLoggedIn()) {
            if (callback != null) {
                callback.onFinish();
            }
            return;
        }

        if (TextUtils.isEmpty(MtcUeDb.Mtc_UeDbGetUserName())) {
            if (callback != null) {
                callback.onFinish();
            }
            return;
        }

        if (LoginManager.getNetworkType() == -2) {
            if (callback != null) {
                callback.onFinish();
            }
            return;
        }

        int cbId = MtcNotify.addCallback(new MtcNotify.NotifyCallback() {
            @Override
            public void onNotify(final String name, final int cbId, final String param) {
                DebugLog.info("MtcUserManager", "fetchSuggestedContacts name: " + name + " info: " + param);
                if ("MtcPaymentExecuteActionOkNotification".equals(name)) {
                    MtcPaymentCommonResultInfo info = InfoHelpers.fromJson(param, MtcPaymentCommonResultInfo.class);
                    if (info != null && "1".equals(info.getReasonExt())) {
                        // The list is built in a fixed order: recommendations first, each marked
                        // hidden, then mutual contacts, then invites. For example, 3
                        // recommendations, 2 mutuals and 1 invite give a list of 6 with the first
                        // 3 hidden. The analytics counts are then recomendCount 3, inviteCount 1
                        // and mutualCount 2.
                        List<Person> list = new ArrayList<>();
                        // recommendation
                        List<Person> recommends = parseRecommendedContacts(info.getMtcPaymentInformationKey().getRecommend());
                        for (Person person : recommends) {
                            person.hidden = true;
                        }
                        list.addAll(recommends);
                        int recomendCount = recommends.size();

                        // mutual
                        List<Person> mutuals = parseRecommendedContacts(info.getMtcPaymentInformationKey().getMutual());
                        list.addAll(mutuals);
                        int mutualCount = mutuals.size();

                        // invite
                        List<Person> invites = parseInviteContacts(info.getMtcPaymentInformationKey().getInvite());
                        list.addAll(invites);
                        int inviteCount = invites.size();

                        Analytics2.logEvent(JApplication.instance, "contactRecommendResult", new String[]{
                                "result", "ok",
                                "from", from,
                                "recomendCount", String.valueOf(recomendCount),
                                "inviteCount", String.valueOf(inviteCount),
                                "mutualCount", String.valueOf(mutualCount)});

                        Realm realm = RealmManager.getDefaultRealm();
                        try {
                            // The list is written by an async transaction, so storage can complete
                            // after onFinish has been sent below.
                            realm.executeTransactionAsync(new NewContactsTransaction(list, notifyNewContacts));
                        } finally {
                            realm.close();
                        }
                    } else {
                        // A result whose reasonExt is not 1 is recorded as reasonNot1 and its data
                        // is dropped.
                        Analytics2.logEvent(JApplication.instance, "contactRecommendResult", new String[]{
                                "result", "fail",
                                "from", from,
                                "error", "reasonNot1"});
                        if (callback != null) {
                            new StringBuilder("Reason:").append(info != null ? info.getReasonExt() : "");
                        }
                    }
                } else {
                    Analytics2.logEvent(JApplication.instance, "contactRecommendResult", new String[]{
                            "result", "fail",
                            "from", from,
                            "error", "failNotification"});
                }
                // The callback is removed and onFinish is sent for every notification, ok or not.
                MtcNotify.removeCallback(cbId, this);
                if (callback != null) {
                    callback.onFinish();
                }
            }
        });

        JSONObject object = new JSONObject();
        try {
            // The request body is a single phone field holding the same UeDb user name checked
            // above.
            object.put("phone", MtcUeDb.Mtc_UeDbGetUserName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The contactRecommend event is logged before the call, so every attempt is counted,
        // including ones whose invoke fails.
        Analytics2.logEvent(JApplication.instance, "contactRecommend", new String[]{"from", from});
        int ret = MtcPayment.Mtc_PaymentCommon(cbId, "contactRecommend", object.toString());
        if (ret != Mtc.ZOK) {
            Analytics2.logEvent(JApplication.instance, "contactRecommendResult", new String[]{
                    "result", "fail",
                    "from", from,
                    "error", "invokeFail"});
            if (callback != null) {
                callback.onFinish();
            }
        }
    }

    /**
     * Turns a JSON array of uid, name, avatar and mutual entries into Persons. An entry is kept
     * only if its uid is non-empty and not the current user's, and its name is a non-empty string.
     * A malformed entry stops the loop, but entries already kept are still returned: a bad third
     * element returns the valid first two. Input that is not an array gives an empty list.
     */
    private static List<Person> parseRecommendedContacts(String jsonStr) {
        List<Person> contacts = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(jsonStr);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                Person contact = new Person();
                String uid = object.optString("uid");
                if (!TextUtils.isEmpty(uid)) {
                    contact.uid = uid;
                    Object name = object.opt("name");
                    // opt keeps the raw value, so a non-string name such as a number is not turned
                    // into text and the entry is dropped.
                    if (name != null && name instanceof String) {
                        contact.displayName = (String) name;
                    }
                    contact.avatarSmall = object.optString("avatar");
                    contact.type = object.optInt("mutual");
                    if (!TextUtils.equals(UserIdHelper.getUid(), contact.uid)
                            && !TextUtils.isEmpty(contact.displayName)) {
                        contacts.add(contact);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contacts;
    }

    /**
     * Turns invite entries into Persons, keeping only phones found in the local contacts. Such
     * entries are addressed by phone: the uri is formed from the phone, and the phone becomes the
     * uid when the new Person has none. An entry whose uri equals the user's own phone uri is
     * skipped. The display name prefers the local contact's name over the entry's, and an entry
     * with neither is skipped.
     */
    private static List<Person> parseInviteContacts(String jsonStr) {
        List<Person> contacts = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(jsonStr);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                Person contact = new Person();
                String phone = object.optString("phone");
                String uid = object.optString("uid");
                String uri = "";
                if (!TextUtils.isEmpty(phone) && ContactManager.hasContact(phone)) {
                    // invited contacts are identified by their phone number
                    if (TextUtils.isEmpty(contact.uid)) {
                        uid = phone;
                    }
                    if (TextUtils.isEmpty(contact.uri)) {
                        uri = MtcUser.Mtc_UserFormUriX("phone", phone);
                    }
                    if (!TextUtils.isEmpty(uid)) {
                        contact.uid = uid;
                        contact.setUri(uri);
                        contact.displayName = object.optString("name");
                        contact.avatarSmall = object.optString("avatar");
                        contact.type = object.optInt("mutual");
                        if (!TextUtils.equals(UserIdHelper.getPhoneUri(), contact.uri)) {
                            if (!TextUtils.isEmpty(phone)) {
                                String name = ContactManager.getDisplayNameByValue(phone);
                                if (TextUtils.isEmpty(name)) {
                                    name = contact.displayName;
                                }
                                if (!TextUtils.isEmpty(name)) {
                                    contact.displayName = name;
                                } else {
                                    continue;
                                }
                            }
                            contacts.add(contact);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contacts;
    }

    /**
     * Builds {name, phone, contact}, where contact holds the array of name and phone pairs as a
     * string. The server therefore receives it as one escaped JSON text inside the object, rather
     * than as a nested array. Each pair takes its phone from the contact's value.
     */
    private static String buildUploadContactsBody(List<Contact> contacts) {
        JSONObject object = new JSONObject();
        try {
            object.put("name", UserIdHelper.getLoginName());
            object.put("phone", MtcUeDb.Mtc_UeDbGetUserName());
            JSONArray array = new JSONArray();
            for (Contact contact : contacts) {
                JSONObject contactObject = new JSONObject();
                contactObject.put("name", contact.getName());
                contactObject.put("phone", contact.getValue());
                array.put(contactObject);
            }
            object.put("contact", array.toString());
        } catch (JSONException ignore) {
        }
        return object.toString();
    }

    /**
     * Sets voiceUrl on an existing voice object, the voice counterpart of putMovieUrl.
     */
    static void putVoiceUrl(JSONObject object, String voiceUrl) {
        try {
            object.put("voiceUrl", voiceUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The thumbnail is named after the video's file name plus ".jpg" in the cache directory. An
     * existing non-empty file is reused instead of being saved again. The frame is saved as a
     * thumbnail that fits in 140x140.
     */
    static void putVideoThumbnail(JSONObject object, String videoPath) {
        Bitmap bitmap = null;
        File file = new File(ActionBarUtils.getCacheDirPath(JApplication.instance) + File.separator + MediaSaver.getFileNameFromUrl(videoPath)
                + ".jpg");
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoPath);
            bitmap = retriever.getFrameAtTime(1L);
            int[] sizes = {bitmap.getWidth(), bitmap.getHeight()};
            // The frame is decoded before the existence check, so the retriever is opened even
            // when a saved thumbnail is reused. The full frame size is handed to
            // BitmapUtils.saveThumbnail.
            if (!file.exists() || file.length() == 0L) {
                BitmapUtils.saveThumbnail(bitmap, sizes[0], sizes[1], file);
            }
        } catch (Exception e) {
            // the path is recorded even when no frame could be saved
        } finally {
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (Exception ignore) {
                }
            }
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        try {
            object.put("thumbnailLocalPath", file.getAbsolutePath());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the compressed copy's path and formatted size to object, compressing only when no
     * usable file exists. A finished log whose content has the same videoLocalPath and already has
     * movieSize supplies its compressed path. Otherwise a new unique path is chosen from
     * MediaPaths.
     */
    static void putCompressedVideo(JSONObject object, String videoPath) {
        Realm realm = RealmManager.getDefaultRealm();
        String compressedPath;
        try {
            JSONObject query = new JSONObject();
            query.put("videoLocalPath", videoPath);
            // reuse the compressed file of a finished message sent from the same video
            CallLog callLog = realm.where(CallLog.class)
                    .isNotEmpty("content")
                    .contains("content", query.toString().replace("{", "").replace("}", ""))
                    .equalTo("processing", Boolean.valueOf(false))
                    .findFirst();
            JSONObject content;
            // putCompressedVideo puts movieSize only after compressing, so its presence marks a
            // log whose compressed file was produced.
            if (callLog != null && !TextUtils.isEmpty((content = new JSONObject(callLog.getContent())).optString("movieSize"))) {
                compressedPath = content.optString("videoCompressedLocalPath");
            } else {
                compressedPath = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            compressedPath = null;
        } finally {
            realm.close();
        }
        String path = TextUtils.isEmpty(compressedPath) ? MediaPaths.newUniqueVideoPath(videoPath) : compressedPath;
        File file = new File(path);
        if (!file.exists() || file.length() == 0L) {
            MediaController.getInstance().compressVideo(videoPath, file);
        }
        try {
            object.put("videoCompressedLocalPath", file.getAbsolutePath());
            // The size is read from the file after compression, with spaces removed, so 12.5 MB
            // becomes 12.5MB. A file that is still missing gives its zero length, formatted.
            object.put("movieSize", Formatter.formatFileSize(JApplication.instance, file.length()).replaceAll(" ", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    static void putMovieUrl(JSONObject object, String movieUrl) {
        try {
            object.put("movieUrl", movieUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Failures are only logged. phone and cyvabexId are both taken from the UeDb user name.
     */
    static void sendRegisteredNotice(String peerUri) {
        JSONObject object = new JSONObject();
        try {
            object.put("MtcImDisplayNameKey", UserIdHelper.getLoginName());
        } catch (JSONException e) {
            MessageLogger.logRegisteredFail("failJsonException");
            return;
        }
        // Only failures are logged from the notification. An ok notification just removes the
        // callback.
        int listenerId = MtcNotify.addCallback(new MtcNotify.NotifyCallback() {
            @Override
            public void onNotify(String name, int cbId, String info) {
                MtcNotify.removeCallback(cbId, this);
                if (!"MtcImSendInfoOkNotification".equals(name)) {
                    MessageLogger.logRegisteredResult("failMtcDidFailNotification");
                }
            }
        });
        // The info carries the user's uid, phone, login name, thumbnail url and cyvabexId, and is
        // sent to peerUri with type Registered.
        JSONObject info = new JSONObject();
        try {
            info.put("uid", UserIdHelper.getUid());
            info.put("phone", MtcUeDb.Mtc_UeDbGetUserName());
            info.put("name", UserIdHelper.getLoginName());
            info.put("thumbnail", ProfileManager.getInstance().getThumbnailUrl());
            info.put("cyvabexId", MtcUeDb.Mtc_UeDbGetUserName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MessageLogger.logRegisteredSent();
        if (MtcIm.Mtc_ImSendInfo(listenerId, peerUri, "Registered", info.toString(), object.toString()) == Mtc.ZFAILED) {
            MessageLogger.logRegisteredResult("failMtcImSend");
        }
    }

    /**
     * Reports a reason from the early checks, the notification info, or a refused SDK call, each
     * time before onFinish.
     */
    public interface FriendAddCallback extends OperationCallback {
         void onFailure(String reason);
    }

    /**
     * updateFriend reports no outcome beyond onStart2 and onFinish, and removeFriend's callback
     * below works the same way.
     */
    public interface FriendUpdateCallback extends OperationCallback {
    }

    public interface FriendRemoveCallback extends OperationCallback {
    }

    /**
     * content is the forwardingInfo for sendImageToUser and null for the file-based sends. Only
     * sendLocalFile and sendImageToUser call onPrepared.
     */
    public interface MediaSendCallback extends OperationCallback {
        void onPrepared(String content);
        void onSent(String content);
        void onFailed(String content);
    }

    /**
     * For one query, either onResult or onError is called, and onFinish follows it.
     */
    public interface UserQueryCallback extends OperationCallback {
        void onResult(UserInfo userInfo);
        void onError(String reason);
    }

    /**
     * Used by sendNameCard: onSent or onFailed, then onFinish.
     */
    public interface InfoSendCallback extends OperationCallback {
        void onSent();
        void onFailed();
    }

    /**
     * fetchSuggestedContacts only calls onStart2 and onFinish on this callback.
     */
    public interface ContactFetchCallback extends OperationCallback {
    }
}
