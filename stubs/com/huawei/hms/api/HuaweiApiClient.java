// Stand-in for Huawei HMS push, a service that is not served here (com.huawei.hms.api.HuaweiApiClient): with no HMS on the device a connection
// always fails, reported to the failure listener.
package com.huawei.hms.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds an HMS client from its APIs and listeners; connect only reports SERVICE_MISSING to the
 * failure listener, if set, and isConnected stays false, unlike a device with HMS, where
 * connecting can succeed.
 */
public class HuaweiApiClient {

    public interface ConnectionCallbacks {
        void onConnected();

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final List<Api> apis;
    private final ConnectionCallbacks callbacks;
    private final OnConnectionFailedListener failedListener;

    private HuaweiApiClient(Builder builder) {
        apis = builder.apis;
        callbacks = builder.callbacks;
        failedListener = builder.failedListener;
    }

    public void connect() {
        if (failedListener != null) {
            failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
        }
    }

    public boolean isConnected() {
        return false;
    }

    public static class Builder {
        private final List<Api> apis = new ArrayList<>();
        private ConnectionCallbacks callbacks;
        private OnConnectionFailedListener failedListener;

        public Builder(Context context) {
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListener = listener;
            return this;
        }

        public HuaweiApiClient build() {
            return new HuaweiApiClient(this);
        }
    }
}
