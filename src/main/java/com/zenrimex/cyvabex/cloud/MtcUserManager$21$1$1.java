/*
 * Reports the server result of a photo resend started by MtcUserManager$21$1. The result goes to
 * the MediaSendCallback of the owning MtcUserManager$21, reaching that task's message, files and
 * callback through listener.
 */
package com.zenrimex.cyvabex.cloud;

import com.zenrimex.cyvabex.analytics.MessageLogger;
import com.zenrimex.cyvabex.im.MessageManager;
import com.zenrimex.cyvabex.message.CallLog;
import com.cyvabex.ui.MtcNotify;
import com.cyvabex.ui.MtcNotify.NotifyCallback;

final class MtcUserManager$21$1$1 implements NotifyCallback {
    final MtcUserManager$21$1 listener;
    final String info;

    MtcUserManager$21$1$1(MtcUserManager$21$1 mtcUserManager$21$1, String info) {
        this.listener = mtcUserManager$21$1;
        this.info = info;
    }

    /**
     * info here is the uploaded URL, not ready-made image info. Image info is rebuilt from the
     * compressed file and thumbnail for onSent and onFailed.
     */
    @Override
    public final void onNotify(String notification, int id, String data) {
        MtcNotify.removeCallback(id, this);
        if ("MtcImSendInfoOkNotification".equals(notification)) {
            MessageLogger.logMessageResultOk(this.listener.task.message);
            // On success, the parsed server message id is stored and progress goes from 99 to 100
            // before onSent.
            CallLog.updateMessageId(this.listener.task.message.getLogId(), MessageManager.parseMessageId(data));
            CallLog.startProgressThread(this.listener.task.message.getLogId(), 100);
            if (this.listener.task.callback != null) {
                this.listener.task.callback.onSent(MtcUserManager.buildImageInfo(this.listener.files.compressedFile, this.listener.files.thumbnailFile, this.info, MtcUserManager.expiryTimestamp()));
            }
        } else {
            MessageLogger.logMessageResultFail(this.listener.task.message, "failMtcDidFailNotification");
            if (this.listener.task.callback != null) {
                // The failure branch builds image info exactly as onSent does, from the compressed
                // file, thumbnail and URL, calling expiryTimestamp again.
                this.listener.task.callback.onFailed(MtcUserManager.buildImageInfo(this.listener.files.compressedFile, this.listener.files.thumbnailFile, this.info, MtcUserManager.expiryTimestamp()));
            }
        }
        // onFinish follows either branch whenever a callback exists.
        if (this.listener.task.callback != null) {
            this.listener.task.callback.onFinish();
        }
    }
}
