// Stand-in for QQ's error value (com.tencent.tauth.UiError); QQ share and auth are a service
// that is not served here.
package com.tencent.tauth;

public class UiError {

    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}
