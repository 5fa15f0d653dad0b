/*
 * Ignores each notification's name and data and only unregisters itself on the first one.
 */
package com.zenrimex.cyvabex.cloud;

import com.cyvabex.ui.MtcNotify;

public final class GroupNoopNotify implements MtcNotify.NotifyCallback {

    @Override
    public void onNotify(String name, int sn, String data) {
        MtcNotify.removeCallback(sn, this);
    }
}
