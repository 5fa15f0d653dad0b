// Stand-in for Huawei HMS push, a service that is not served here (com.huawei.hms.support.api.push.PushException).
package com.huawei.hms.support.api.push;

public class PushException extends Exception {

    public PushException(String message) {
        super(message);
    }
}
