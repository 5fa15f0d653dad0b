// Stand-in for QQ share (com.tencent.connect.share.QQShare), a service that is not served here:
// a share cannot reach QQ, so every request ends in the listener's onError.
package com.tencent.connect.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class QQShare {

    public static final String SHARE_TO_QQ_KEY_TYPE = "req_type";
    public static final int SHARE_TO_QQ_TYPE_DEFAULT = 1;
    public static final int SHARE_TO_QQ_TYPE_IMAGE = 5;
    public static final String SHARE_TO_QQ_TITLE = "title";
    public static final String SHARE_TO_QQ_SUMMARY = "summary";
    public static final String SHARE_TO_QQ_TARGET_URL = "targetUrl";
    public static final String SHARE_TO_QQ_IMAGE_LOCAL_URL = "imageLocalUrl";
    public static final String SHARE_TO_QQ_APP_NAME = "appName";
    public static final String SHARE_TO_QQ_EXT_INT = "cflag";

    private final QQToken token;

    public QQShare(Context context, QQToken token) {
        this.token = token;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(-6, "QQ is not available", null));
        }
    }
}
