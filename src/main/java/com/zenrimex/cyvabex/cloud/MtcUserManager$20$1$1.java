/*
 * Reports the server result of a photo send queued by MtcUserManager$20$1. The result goes to the
 * MediaSendCallback of the owning MtcUserManager$20, reaching that task's message and callback
 * through listener.
 */
package com.zenrimex.cyvabex.cloud;

import com.zenrimex.cyvabex.analytics.MessageLogger;
import com.zenrimex.cyvabex.im.MessageManager;
import com.zenrimex.cyvabex.message.CallLog;
import com.cyvabex.ui.MtcNotify;
import com.cyvabex.ui.MtcNotify.NotifyCallback;

final class MtcUserManager$20$1$1 implements NotifyCallback {
    final MtcUserManager$20$1 listener;
    final String info;

    MtcUserManager$20$1$1(MtcUserManager$20$1 mtcUserManager$20$1, String info) {
        this.listener = mtcUserManager$20$1;
        this.info = info;
    }

    /**
     * This runs once per send because it removes itself first. info is the image info built in
     * MtcUserManager$20$1.onSuccess, passed unchanged to onSent or onFailed.
     */
    @Override
    public final void onNotify(String notification, int id, String data) {
        MtcNotify.removeCallback(id, this);
        if ("MtcImSendInfoOkNotification".equals(notification)) {
            // On success, the server message id parsed from data is stored on the log, and
            // progress goes to 100 after the 99 set when the upload finished.
            MessageLogger.logMessageResultOk(this.listener.task.message);
            CallLog.updateMessageId(this.listener.task.message.getLogId(), MessageManager.parseMessageId(data));
            CallLog.startProgressThread(this.listener.task.message.getLogId(), 100);
            if (this.listener.task.callback != null) {
                this.listener.task.callback.onSent(this.info);
            }
        } else {
            MessageLogger.logMessageResultFail(this.listener.task.message, "failMtcDidFailNotification");
            if (this.listener.task.callback != null) {
                this.listener.task.callback.onFailed(this.info);
            }
        }
        // onFinish follows both onSent and onFailed, and is skipped only when no callback was
        // given.
        if (this.listener.task.callback != null) {
            this.listener.task.callback.onFinish();
        }
    }
}
