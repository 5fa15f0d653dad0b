// Stand-in for QQ's token (com.tencent.connect.auth.QQToken); QQ share and auth are a service
// that is not served here.
package com.tencent.connect.auth;

public class QQToken {

    private final String appId;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }
}
