/*
 * Prepares a movie message and starts sending it. In the background it builds the video metadata,
 * stores the message, and saves it again after adding thumbnail data and then compressed video
 * data. Back on the main thread it reads the local paths from the saved content, registers the
 * thumbnail with the cache, and starts uploading the compressed file with a MovieSendListener.
 */
package com.zenrimex.cyvabex.cloud;

import android.os.AsyncTask;

import com.zenrimex.cyvabex.cache.CacheManager;
import com.zenrimex.cyvabex.data2.RealmManager;
import com.zenrimex.cyvabex.im.MessageStorage;
import com.zenrimex.cyvabex.message.CallLog;
import com.zenrimex.cyvabex.message.ConversationManager3;

import io.realm.Realm;

import org.json.JSONException;
import org.json.JSONObject;

final class SendMovieTask extends AsyncTask<Void, Void, Void> {
    final String videoPath;
    final CallLog callLog;

    SendMovieTask(String videoPath, CallLog message) {
        this.videoPath = videoPath;
        this.callLog = message;
    }

    @Override
    protected Void doInBackground(Void[] params) {
        return prepareMovieMessage();
    }

    @Override
    protected void onPostExecute(Void avoid) {
        super.onPostExecute(avoid);
        String thumbnailLocalPath = null;
        String videoCompressedLocalPath = null;
        try {
            JSONObject json = new JSONObject(callLog.getContent());
            // optString yields an empty string for a missing key, while a parse failure leaves
            // both paths null.
            thumbnailLocalPath = json.optString("thumbnailLocalPath");
            videoCompressedLocalPath = json.optString("videoCompressedLocalPath");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        CallLog.startVideoPathUpdate(callLog.getLogId(), 90, null);
        CacheManager.register(thumbnailLocalPath, MtcUserManager.expiryTimestamp());
        // The upload is skipped only when the log's state is 105; the progress update and cache
        // registration above happen either way.
        if (callLog.getState() != 105) {
            FileUploader.uploadFile(videoCompressedLocalPath, MtcUserManager.EXPIRY_SECONDS, new MovieSendListener(this, thumbnailLocalPath));
        }
    }

    private Void prepareMovieMessage() {
        JSONObject movieJson = MtcUserManager.buildVideoMetadata(videoPath, MtcUserManager.expiryTimestamp());
        callLog.setContent(movieJson.toString());

        Realm realm = RealmManager.getDefaultRealm();
        try {
            MessageStorage.addMessageIfAbsent(realm, callLog);
        } finally {
            realm.close();
        }

        Realm realm2 = RealmManager.getDefaultRealm();
        try {
            ConversationManager3.onMessageSaved(realm2, callLog);

            // Content is saved after each step, so the stored message first gains thumbnail data
            // and then compressed video data.
            MtcUserManager.putVideoThumbnail(movieJson, videoPath);

            callLog.setContent(movieJson.toString());
            MessageStorage.saveMessage(realm2, callLog);

            MtcUserManager.putCompressedVideo(movieJson, videoPath);

            callLog.setContent(movieJson.toString());
            MessageStorage.saveMessage(realm2, callLog);

        } finally {
            realm2.close();
        }

        return null;
    }
}
