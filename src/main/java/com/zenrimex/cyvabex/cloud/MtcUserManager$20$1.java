/*
 * Continues a photo send once MtcUserManager$20 has uploaded the file. On success it builds the
 * image info and IM payload, registers MtcUserManager$20$1$1 for the result and calls
 * Mtc_ImSendInfo as a Photo. Upload errors, JSON errors and an immediate ZFAILED go straight to
 * the task's callback as onFailed followed by onFinish. onStart2 and onFinish do nothing.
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

final class MtcUserManager$20$1 implements UploadCallback {
    final MtcUserManager$20 task;
    final MediaFiles files;

    MtcUserManager$20$1(MtcUserManager$20 mtcUserManager$20, MediaFiles mediaFiles) {
        this.task = mtcUserManager$20;
        this.files = mediaFiles;
    }

    @Override
    public final void onStart2() {
    }

    @Override
    public final void onSuccess(String urlStr) {
        // Progress moves from the 90 set after compression to 99; the result callback later sets
        // 100.
        CallLog.startProgressThread(this.task.message.getLogId(), 99);
        this.files.localFile.delete();
        // info is built before the JSON so both failure paths below and the result callback report
        // the same value.
        String info = MtcUserManager.buildImageInfo(this.files.compressedFile, this.files.thumbnailFile, urlStr, MtcUserManager.expiryTimestamp());
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("MtcImDisplayNameKey", ProfileManager.getInstance().getUserName());
            JSONArray attachmentArray = new JSONArray();
            JSONObject fileJson = new JSONObject();
            // The attachment list holds one entry: the compressed file's absolute path, tagged
            // thumbnail.
            fileJson.put("MtcImAttachmentFileKey", this.files.compressedFile.getAbsolutePath());
            fileJson.put("MtcImAttachmentTagKey", "thumbnail");
            attachmentArray.put(fileJson);
            jsonObject.put("MtcImAttachmentKey", attachmentArray);
            // Group data is added only for a valid group id with a nonempty group name. In that
            // case a ServerMember found by the target id supplies the display name instead of the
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
            int callbackId = MtcNotify.addCallback(new MtcUserManager$20$1$1(this, info));
            MessageLogger.logMessageSent(this.task.message);
            // The info sent here comes from buildLocalImageInfo with the compressed file and
            // uploaded URL; the separate info value is kept for the callback.
            if (MtcIm.Mtc_ImSendInfo(callbackId, this.task.message.getTargetId(), "Photo", MtcUserManager.buildLocalImageInfo(this.files.compressedFile, urlStr), mimePayload) == Mtc.ZFAILED) {
                MessageLogger.logMessageResultFail(this.task.message, "failMtcImSend");
                if (this.task.callback != null) {
                    this.task.callback.onFailed(info);
                    this.task.callback.onFinish();
                }
            }
        } catch (JSONException e) {
            MessageLogger.logMessageFail(this.task.message, "failJsonException");
            if (this.task.callback != null) {
                new StringBuilder("Failed when sending image to mtc user due to ").append(e.getMessage());
                this.task.callback.onFailed(info);
                this.task.callback.onFinish();
            }
        }
    }

    @Override
    public final void onError(String error) {
        MessageLogger.logMessageFail(this.task.message, "failFileUploadError");
        if (this.task.callback != null) {
            // onFailed gets null here, while the send failures above pass info.
            this.task.callback.onFailed(null);
            this.task.callback.onFinish();
        }
    }

    @Override
    public final void onFinish() {
    }
}
