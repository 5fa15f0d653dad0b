/*
 * Reacts to the upload of a compressed movie file. On success it writes the returned URL into the
 * message content and builds the send metadata with a thumbnail attachment and optional group
 * data. It then sends a "Movie" info message, with a MovieNotifyCallback waiting for the result.
 * Each failure path posts its own task: MovieJsonFailTask for JSON errors, MovieSendFailTask when
 * the send call fails, and MovieUploadFailTask on an upload error.
 */
package com.zenrimex.cyvabex.cloud;

import android.text.TextUtils;

import com.zenrimex.cyvabex.account.ProfileManager;
import com.zenrimex.cyvabex.analytics.MessageLogger;
import com.zenrimex.cyvabex.data2.RealmManager;
import com.zenrimex.cyvabex.data2.TaskRunner;
import com.zenrimex.cyvabex.db.ServerMember;
import com.zenrimex.cyvabex.message.CallLog;
import com.cyvabex.cloud.lemon.Mtc;
import com.cyvabex.cloud.lemon.MtcGroup;
import com.cyvabex.cloud.lemon.MtcIm;
import com.cyvabex.ui.DebugLog;
import com.cyvabex.ui.MtcNotify;

import io.realm.Realm;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class MovieSendListener implements FileUploader.UploadCallback {
    final SendMovieTask task;
    /**
     * Local path of the thumbnail, sent as the file of the single attachment.
     */
    final String thumbnailPath;

    MovieSendListener(SendMovieTask task, String thumbnailPath) {
        this.task = task;
        this.thumbnailPath = thumbnailPath;
    }

    @Override
    public void onStart2() {
        CallLog.updateCompressedVideo(task.callLog.getLogId(), 0, true, new String[0]);
    }

    @Override
    public void onSuccess(String videoUrl) {
        JSONObject metadataJson = new JSONObject();
        // This realm is used only for the group member lookup; the finally block closes it on
        // every path, including the early return.
        Realm realm = RealmManager.getDefaultRealm();
        try {
            JSONObject oldContentJson = new JSONObject(task.callLog.getContent());
            MtcUserManager.putMovieUrl(oldContentJson, videoUrl);
            // The content is rewritten before the later JSON steps, so if one of those throws, the
            // failure task saves a log that already holds the URL.
            task.callLog.setContent(oldContentJson.toString());

            CallLog.startVideoPathUpdate(task.callLog.getLogId(), 99, task.callLog.getContent());
            metadataJson.put("MtcImDisplayNameKey", ProfileManager.getInstance().getUserName());
            JSONArray attachments = new JSONArray();
            JSONObject thumbnailAttachmentJson = new JSONObject();
            thumbnailAttachmentJson.put("MtcImAttachmentFileKey", thumbnailPath);
            thumbnailAttachmentJson.put("MtcImAttachmentTagKey", "thumbnail");
            attachments.put(thumbnailAttachmentJson);
            metadataJson.put("MtcImAttachmentKey", attachments);

            // Fill group name if group chat
            if (MtcGroup.Mtc_GroupIsValidGroupId(task.callLog.getUid()) && !TextUtils.isEmpty(task.callLog.getGroupName())) {
                JSONObject userDataJson = new JSONObject();
                userDataJson.put("GroupName", task.callLog.getGroupName());
                metadataJson.put("MtcImUserDataKey", userDataJson.toString());

                ServerMember member = ServerMember.findByIdentifier(realm, task.callLog.getUid());
                if (member != null) {
                    metadataJson.put("MtcImDisplayNameKey", member.getName());
                }
            }
        } catch (JSONException e) {
            DebugLog.info("MtcUserManager", "Failed when sending video to mtc user due to " + e.getMessage());
            TaskRunner.post(new MovieJsonFailTask(this, task.callLog));
            return;
        } finally {
            realm.close();
        }

        // Reached only when all JSON steps succeeded; the client id from addCallback is also
        // needed to unregister the callback if the send call fails.
        MovieNotifyCallback callback = new MovieNotifyCallback(this);
        int client = MtcNotify.addCallback(callback);
        MessageLogger.logMessageSent(task.callLog);
        int ret = MtcIm.Mtc_ImSendInfo(client, task.callLog.getUid(),
                "Movie", MtcUserManager.buildMovieContent(task.callLog), metadataJson.toString());
        if (ret == Mtc.ZFAILED) {
            DebugLog.info("MtcUserManager", "Failed when invoke MtcIm.Mtc_ImSendInfo method.");
            MtcNotify.removeCallback(client, callback);
            TaskRunner.post(new MovieSendFailTask(this, task.callLog));
        }
    }

    @Override
    public void onError(String s) {
        TaskRunner.post(new MovieUploadFailTask(this, task.callLog));
    }

    @Override
    public void onFinish() {
    }
}
