// Stand-in for the Facebook SDK's Graph API friends request: Facebook sign-in is a service not
// rebuilt here (the served SDK would reach graph.facebook.com); see README.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;

/** The signed-in Facebook user's friends, answered on the main looper. */
public final class GraphRequest {

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects);
    }

    private final GraphJSONArrayCallback callback;

    private GraphRequest(GraphJSONArrayCallback callback) {
        this.callback = callback;
    }

    public static GraphRequest newMyFriendsRequest(GraphJSONArrayCallback callback) {
        return new GraphRequest(callback);
    }

    /** Nobody can sign in to Facebook here, so there is no user whose friends could be listed. */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(new JSONArray()));
    }
}
