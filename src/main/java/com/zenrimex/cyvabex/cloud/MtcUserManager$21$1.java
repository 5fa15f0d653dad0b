/*
 * Continues a photo resend once MtcUserManager$21 has uploaded the file. On success it marks
 * progress 99, deletes files.localFile and builds the IM payload with the compressed file as
 * attachment. It then registers MtcUserManager$21$1$1 with the uploaded URL and sends a Photo
 * through Mtc_ImSendInfo. Upload errors, JSON errors and an immediate ZFAILED each call onFailed
 * then onFinish on the task's callback; onStart2 and onFinish do nothing.
 */
package com.zenrimex.cyvabex.cloud;

import android.text.TextUtils;

import com.zenrimex.cyvabex.account.ProfileManager;
import com.zenrimex.cyvabex.analytics.MessageLogger;
import com.zenrimex.cyvabex.cloud.FileUploader.UploadCallback;
import com.zenrimex.cyvabex.cloud.MtcUserManager.MediaFiles;
import com.zenrimex.cyvabex.db.ServerMember;
import com.zenrimex.cyvabex.message.CallLog;
import com.cyvabex.cloud.lemon.Mtc;
import com.cyvabex.cloud.lemon.MtcGroup;
import com.cyvabex.cloud.lemon.MtcIm;
import com.cyvabex.ui.MtcNotify;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class MtcUserManager$21$1 implements UploadCallback {
    final MtcUserManager$21 task;
    final MediaFiles files;

    MtcUserManager$21$1(MtcUserManager$21 mtcUserManager$21, MediaFiles mediaFiles) {
        this.task = mtcUserManager$21;
        this.files = mediaFiles;
    }

    @Override
    public final void onStart2() {
    }

    @Override
    public final void onSuccess(String urlStr) {
        CallLog.startProgressThread(this.task.message.getLogId(), 99);
        // files.localFile is deleted once the upload succeeds, before the send. Image info below
        // is built only from the compressed file, the thumbnail and the URL.
        this.files.localFile.delete();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("MtcImDisplayNameKey", ProfileManager.getInstance().getUserName());
            JSONArray attachmentArray = new JSONArray();
            JSONObject fileJson = new JSONObject();
            fileJson.put("MtcImAttachmentFileKey", this.files.compressedFile.getAbsolutePath());
            fileJson.put("MtcImAttachmentTagKey", "thumbnail");
            attachmentArray.put(fileJson);
            jsonObject.put("MtcImAttachmentKey", attachmentArray);
            // Group data is added only for a valid group id with a nonempty group name. In that
            // case a ServerMember found by the target id supplies the display name in place of the
            // profile user name.
            if (MtcGroup.Mtc_GroupIsValidGroupId(this.task.message.getTargetId()) && !TextUtils.isEmpty(this.task.message.getGroupName())) {
                JSONObject userDataJson = new JSONObject();
                userDataJson.put("GroupName", this.task.message.getGroupName());
                jsonObject.put("MtcImUserDataKey", userDataJson.toString());
                ServerMember member = ServerMember.findByIdentifier(this.task.realm, this.task.message.getTargetId());
                if (member != null) {
                    jsonObject.put("MtcImDisplayNameKey", member.getName());
                }
            }
            String mimePayload = jsonObject.toString();
            // The result callback gets urlStr rather than built image info, and it builds the info
            // itself from files.
            int callbackId = MtcNotify.addCallback(new MtcUserManager$21$1$1(this, urlStr));
            MessageLogger.logMessageSent(this.task.message);
            if (MtcIm.Mtc_ImSendInfo(callbackId, this.task.message.getTargetId(), "Photo", MtcUserManager.buildLocalImageInfo(this.files.compressedFile, urlStr), mimePayload) == Mtc.ZFAILED) {
                MessageLogger.logMessageResultFail(this.task.message, "failMtcImSend");
                if (this.task.callback != null) {
                    // Each failure path builds image info from the compressed file, thumbnail and
                    // URL, with its own expiryTimestamp call.
                    this.task.callback.onFailed(MtcUserManager.buildImageInfo(this.files.compressedFile, this.files.thumbnailFile, urlStr, MtcUserManager.expiryTimestamp()));
                    this.task.callback.onFinish();
                }
            }
        } catch (JSONException e) {
            MessageLogger.logMessageFail(this.task.message, "failJsonException");
            if (this.task.callback != null) {
                new StringBuilder("Failed when sending image to mtc user due to ").append(e.getMessage());
                this.task.callback.onFailed(MtcUserManager.buildImageInfo(this.files.compressedFile, this.files.thumbnailFile, urlStr, MtcUserManager.expiryTimestamp()));
                this.task.callback.onFinish();
            }
        }
    }

    @Override
    public final void onError(String msg) {
        MessageLogger.logMessageFail(this.task.message, "failFileUploadError");
        if (this.task.callback != null) {
            // With no uploaded URL, onFailed gets null.
            this.task.callback.onFailed(null);
            this.task.callback.onFinish();
        }
    }

    @Override
    public final void onFinish() {
    }
}
