/*
 * Logs the result of an info.Registered send to a user. It unregisters itself first. On
 * MtcImSendInfoOkNotification it records an ok analytics event and returns; any other notification
 * is logged as a failure through MessageLogger.logRegisteredResult.
 */
package com.zenrimex.cyvabex.cloud;

import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.analytics.Analytics2;
import com.zenrimex.cyvabex.analytics.MessageLogger;
import com.cyvabex.ui.MtcNotify;
import com.cyvabex.ui.MtcNotify.NotifyCallback;

final class MtcUserManager$19 implements NotifyCallback {
    MtcUserManager$19() {
    }

    @Override
    public final void onNotify(String notification, int id, String data) {
        MtcNotify.removeCallback(id, this);
        if ("MtcImSendInfoOkNotification".equals(notification)) {
            Analytics2.logEvent(JApplication.instance, "imSendResult", new String[]{"type", "info.Registered", "to", "user", "result", "ok"});
            return;
        }
        MessageLogger.logRegisteredResult("failMtcDidFailNotification");
    }
}
