/*
 * Listens for a file-remove result and unregisters itself on the first notification it receives,
 * whatever that notification's name or data.
 */
package com.zenrimex.cyvabex.cloud;

import com.cyvabex.ui.MtcNotify;

public final class RemoveOkNotify implements MtcNotify.NotifyCallback {
    final FileUploader.RemoveCallback callback = null;

    @Override
    public void onNotify(String name, int sn, String data) {
        // the result of this check is not used
        "MtcFs2RemoveOkNotification".equals(name);
        MtcNotify.removeCallback(sn, this);
        if (callback != null) {
            callback.onFinish();
        }
    }
}
