// Stand-in for Umeng online config's listener (com.umeng.onlineconfig), a service that is not
// served here.
package com.umeng.onlineconfig;

import org.json.JSONObject;

public interface UmengOnlineConfigureListener {

    void onDataReceived(JSONObject data);
}
