// Stand-in for Huawei HMS push, a service that is not served here (com.huawei.hms.support.api.push.HuaweiPushApi): without a connected client no
// token is ever issued.
package com.huawei.hms.support.api.push;

import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;

public class HuaweiPushApi {

    public PendingResult<TokenResult> getToken(HuaweiApiClient client) {
        return new PendingResult<>(new TokenResult());
    }

    public void deleteToken(HuaweiApiClient client, String token) throws PushException {
        if (!client.isConnected()) {
            throw new PushException("client not connected");
        }
    }
}
