// Stand-in for Huawei HMS push, a service that is not served here (com.huawei.hms.support.api.client.PendingResult): a result that is handed to
// its callback once set.
package com.huawei.hms.support.api.client;

public class PendingResult<R> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<R> callback) {
        callback.onResult(result);
    }
}
