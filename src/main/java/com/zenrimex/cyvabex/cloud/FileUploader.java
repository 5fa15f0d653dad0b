/*
 * Starts an upload of a local file for the current user through MtcFs2 and turns the MtcNotify
 * notifications that follow into UploadCallback events. uploadFile registers a listener, passes
 * its cookie to Mtc_Fs2Upload, and leaves it to the listener to unregister itself once a final
 * notification arrives. Progress notifications are parsed but keep the listener registered. Any
 * other notification ends the upload with onSuccess or onError, followed by onFinish.
 */
package com.zenrimex.cyvabex.cloud;

import com.zenrimex.cyvabex.UserIdHelper;
import com.cyvabex.cloud.lemon.Mtc;
import com.cyvabex.cloud.lemon.MtcFs2;
import com.cyvabex.ui.MtcNotify;

import org.json.JSONException;
import org.json.JSONObject;

public final class FileUploader {


    /**
     * Adds no methods, so it has only the start and finish events of OperationCallback.
     */
    public interface RemoveCallback extends OperationCallback {


    }

    public interface UploadCallback extends OperationCallback {


        void onError(String message);

        void onSuccess(String linkUri);

    }


    /**
     * callback must be non-null, because onStart2 and the synchronous failure path call it without
     * a null check.
     */
    public static void uploadFile(String filePath, int uploadType, final UploadCallback callback) {
        callback.onStart2();

        String uid = UserIdHelper.getUid();

        final MtcNotify.NotifyCallback notifyCallback = new MtcNotify.NotifyCallback() {
            @Override
            public void onNotify(String name, int sn, String data) {
                // A progress event does not end the upload, so the listener stays registered for
                // the events that follow.
                if ("MtcFs2UploadProgressNotification".equals(name)) {
                    try {
                        final JSONObject jsonObject = new JSONObject(data);
                        final int progress = jsonObject.optInt("MtcFsProgressKey");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    if ("MtcFs2UploadOkNotification".equals(name)) {
                        try {
                            final JSONObject jsonObject = new JSONObject(data);
                            // getString throws when MtcFsLinkUriKey is missing, and that case is
                            // reported through onError instead of onSuccess.
                            final String uri = jsonObject.getString("MtcFsLinkUriKey");
                            if (callback != null) {
                                callback.onSuccess(uri);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (callback != null) {
                                callback.onError(e.getMessage());
                            }
                        }
                    } else {
                        // Any name other than progress or OK counts as a failure, and the raw
                        // notification data becomes the error message.
                        if (callback != null) {
                            callback.onError(data);
                        }
                    }

                    // Reached for every non-progress notification, so each upload ends with one of
                    // onSuccess or onError, then unregistration, then onFinish.
                    MtcNotify.removeCallback(sn, this);
                    if (callback != null) {
                        callback.onFinish();
                    }
                }


            }
        };
        int cookie = MtcNotify.addCallback(notifyCallback);
        int rc = MtcFs2.Mtc_Fs2Upload(cookie, uid, filePath, uploadType);
        // Only ZFAILED counts as a synchronous failure; the listener is removed by its cookie
        // before the error and finish events are reported.
        if (rc == Mtc.ZFAILED) {
            MtcNotify.removeCallback(cookie, notifyCallback);
            callback.onError("Failed when invoke MtcFs2.Mtc_Fs2Upload method.");
            callback.onFinish();
        }
    }
}
