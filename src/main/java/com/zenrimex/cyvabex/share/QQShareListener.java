/*
 * Receives the QQ SDK's callbacks for one QQShareTask and logs each outcome as an analytics event,
 * reading the activity and ShareInfo from that task. The event is named inviteResult or
 * shareResult according to isInvite(). It carries from, to set to qq, and result set to cancel,
 * fail or ok, and failures also carry the SDK's error message.
 */
package com.zenrimex.cyvabex.share;

import com.zenrimex.cyvabex.analytics.Analytics2;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

final class QQShareListener implements IUiListener {

    final QQShareTask task;

    QQShareListener(QQShareTask task) {
        this.task = task;
    }

    @Override
    public void onCancel() {
        Analytics2.logEvent(task.activity, task.shareInfo.isInvite() ? "inviteResult" : "shareResult",
                new String[]{"from", task.shareInfo.from,
                        "to", "qq",
                        "result", "cancel"});
    }

    @Override
    public void onError(UiError uiError) {
        Analytics2.logEvent(task.activity, task.shareInfo.isInvite() ? "inviteResult" : "shareResult",
                new String[]{"from", task.shareInfo.from,
                        "to", "qq",
                        "result", "fail",
                        "error", uiError.errorMessage});
    }

    @Override
    public void onComplete(Object o) {
        Analytics2.logEvent(task.activity, task.shareInfo.isInvite() ? "inviteResult" : "shareResult",
                new String[]{"from", task.shareInfo.from,
                        "to", "qq",
                        "result", "ok"});
    }
}
