// Stand-in for Huawei HMS push, a service that is not served here (com.huawei.hms.support.api.push.HuaweiPush).
package com.huawei.hms.support.api.push;

import com.huawei.hms.api.Api;

public final class HuaweiPush {

    public static final Api PUSH_API = new Api("HuaweiPush.API");
    public static final HuaweiPushApi HuaweiPushApi = new HuaweiPushApi();

    private HuaweiPush() {
    }
}
