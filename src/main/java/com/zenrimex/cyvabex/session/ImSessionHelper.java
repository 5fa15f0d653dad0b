package com.zenrimex.cyvabex.session;

import android.content.Context;

import com.zenrimex.cyvabex.im.MessageManager;

/**
 * Starts the IM side of a logged-in session on the main screen.
 */
public final class ImSessionHelper {

    private ImSessionHelper() {
    }

    /**
     * Registers the receivers for incoming messages; MessageManager.init registers each only once.
     */
    public static void start(Context context) {
        MessageManager.init();
    }
}
