/*
 * Reacts to the upload of a voice file. On success it writes the returned URL into the message
 * content and builds metadata with one empty attachment object and optional group data. It then
 * sends a "Voice" info message, with a VoiceNotifyCallback awaiting the result. JSON errors post
 * VoiceJsonFailTask, a failed send call posts VoiceSendFailTask, and an upload error posts
 * VoiceUploadFailTask.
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

final class VoiceSendListener implements FileUploader.UploadCallback {
    final SendVoiceTask task;

    VoiceSendListener(SendVoiceTask task) {
        this.task = task;
    }

    @Override
    public void onStart2() {
        CallLog.updateCompressedVideo(task.callLog.getLogId(), 0, true, new String[0]);
    }

    @Override
    public void onSuccess(String voiceUrl) {
        JSONObject metadataJson = new JSONObject();
        // Used only for the member lookup; the finally block closes it on every path, the early
        // return included.
        Realm realm = RealmManager.getDefaultRealm();
        try {
            JSONObject oldContentJson = new JSONObject(task.callLog.getContent());
            MtcUserManager.putVoiceUrl(oldContentJson, voiceUrl);
            // Written back before the remaining JSON steps, so a later JSON error still leaves the
            // URL in the log that the fail task saves.
            task.callLog.setContent(oldContentJson.toString());

            CallLog.startProgressThread(task.callLog.getLogId(), 99);
            metadataJson.put("MtcImDisplayNameKey", ProfileManager.getInstance().getUserName());
            JSONArray attachments = new JSONArray();
            // The attachment list always has one entry, an empty object, unlike the movie path's
            // thumbnail entry.
            attachments.put(new JSONObject());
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
            TaskRunner.post(new VoiceJsonFailTask(this, task.callLog));
            return;
        } finally {
            realm.close();
        }

        // Only reached after all the JSON steps succeeded; the client id is kept to unregister the
        // callback if the send call returns ZFAILED.
        VoiceNotifyCallback callback = new VoiceNotifyCallback(this);
        int client = MtcNotify.addCallback(callback);
        MessageLogger.logMessageSent(task.callLog);
        int ret = MtcIm.Mtc_ImSendInfo(client, task.callLog.getUid(),
                "Voice", MtcUserManager.buildVoiceContent(task.callLog), metadataJson.toString());
        if (ret == Mtc.ZFAILED) {
            DebugLog.info("MtcUserManager", "Failed when invoke MtcIm.Mtc_ImSendInfo method.");
            MtcNotify.removeCallback(client, callback);
            TaskRunner.post(new VoiceSendFailTask(this, task.callLog));
        }
    }

    @Override
    public void onError(String s) {
        TaskRunner.post(new VoiceUploadFailTask(this, task.callLog));
    }

    @Override
    public void onFinish() {
    }
}
