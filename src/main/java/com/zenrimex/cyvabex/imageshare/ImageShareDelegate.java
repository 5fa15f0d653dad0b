/*
 * Shared state between an image-share session and its view: a session id that starts as INVALIDID,
 * a timestamp, and a weak view reference that ImageShareLayout sets.
 */
package com.zenrimex.cyvabex.imageshare;

import com.cyvabex.cloud.lemon.MtcConstants;

import java.lang.ref.WeakReference;

public final class ImageShareDelegate {

    public int sessionId = MtcConstants.INVALIDID;
    public long timestamp;
    public WeakReference<ViewCallback> view;

    public interface ViewCallback {

        void onCleared();

        void onStartLoading();
    }
}
