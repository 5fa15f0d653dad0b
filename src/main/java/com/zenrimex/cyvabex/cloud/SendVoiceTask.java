/*
 * Prepares a voice message and starts sending it. In the background it builds the voice metadata
 * with its duration and stores the message. On the main thread it reads voiceLocalPath from the
 * content and uploads that file with a VoiceSendListener.
 */
package com.zenrimex.cyvabex.cloud;

import android.os.AsyncTask;

import com.zenrimex.cyvabex.avatar.MediaPaths;
import com.zenrimex.cyvabex.data2.RealmManager;
import com.zenrimex.cyvabex.im.MessageStorage;
import com.zenrimex.cyvabex.message.CallLog;
import com.zenrimex.cyvabex.message.ConversationManager3;

import io.realm.Realm;

import org.json.JSONException;
import org.json.JSONObject;

public final class SendVoiceTask extends AsyncTask<Void, Void, Void> {
    final String voicePath;
    final CallLog callLog;

    public SendVoiceTask(String voicePath, CallLog message) {
        this.voicePath = voicePath;
        this.callLog = message;
    }

    @Override
    protected Void doInBackground(Void[] params) {
        return prepareVoiceMessage();
    }

    @Override
    protected void onPostExecute(Void avoid) {
        super.onPostExecute(avoid);
        String audioLocalPath = null;
        try {
            // A missing key gives an empty path; a parse failure leaves it null.
            audioLocalPath = new JSONObject(callLog.getContent()).optString("voiceLocalPath");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        CallLog.startProgressThread(callLog.getLogId(), 90);
        // No upload starts when the state is 105; the progress call above runs regardless.
        if (callLog.getState() != 105) {
            FileUploader.uploadFile(audioLocalPath, MtcUserManager.EXPIRY_SECONDS, new VoiceSendListener(this));
        }

    }

    private Void prepareVoiceMessage() {
        JSONObject jsonObject = MtcUserManager.buildVoiceMetadata(voicePath, MtcUserManager.expiryTimestamp());
        try {
            // The duration is stored as a decimal string; if the put fails, the error is only
            // printed and the metadata is kept without it.
            jsonObject.put("voiceDuration", "" + MediaPaths.getAudioDuration(voicePath));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        callLog.setContent(jsonObject.toString());

        Realm realm = RealmManager.getDefaultRealm();
        try {
            MessageStorage.addMessageIfAbsent(realm, callLog);
        } finally {
            realm.close();
        }

        Realm realm2 = RealmManager.getDefaultRealm();
        try {
            ConversationManager3.onMessageSaved(realm2, callLog);
            callLog.setContent(jsonObject.toString());
            MessageStorage.saveMessage(realm2, callLog);
        } finally {
            realm2.close();
        }

        return null;
    }
}
