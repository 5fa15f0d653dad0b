// Stand-in for Huawei HMS push, a service that is not served here (com.huawei.hms.support.api.client.ResultCallback).
package com.huawei.hms.support.api.client;

public interface ResultCallback<R> {

    void onResult(R result);
}
