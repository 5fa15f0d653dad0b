// Stand-in for QQ's callback interface (com.tencent.tauth.IUiListener); QQ share and auth are a
// service that is not served here.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
