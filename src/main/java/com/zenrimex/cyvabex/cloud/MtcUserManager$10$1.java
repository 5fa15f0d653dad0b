/*
 * Receives the send result for a resent link and unregisters itself. It moves all Realm work to
 * MtcUserManager$10$1$1 on the task runner, passing the notification name and data unchanged.
 */
package com.zenrimex.cyvabex.cloud;

import com.zenrimex.cyvabex.data2.TaskRunner;
import com.zenrimex.cyvabex.message.CallLog;
import com.cyvabex.ui.MtcNotify;
import com.cyvabex.ui.MtcNotify.NotifyCallback;

final class MtcUserManager$10$1 implements NotifyCallback {
    final MtcUserManager$10 task;
    final CallLog callLog;

    MtcUserManager$10$1(MtcUserManager$10 mtcUserManager$10, CallLog callLog) {
        this.task = mtcUserManager$10;
        this.callLog = callLog;
    }

    @Override
    public final void onNotify(String notification, int id, String data) {
        MtcNotify.removeCallback(id, this);
        TaskRunner.run(new MtcUserManager$10$1$1(this, this.callLog, notification, data));
    }
}
