// Stand-in for the cloud and media SDK (not served, native only); see README.
package com.cyvabex.cloud.zmf;

import org.json.JSONObject;

public interface ZmfObserver {
    void handleNotification(int notificationId, JSONObject data);
}
