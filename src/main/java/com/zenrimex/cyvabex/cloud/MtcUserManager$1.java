/*
 * Handles the reply to a buddy property query and passes it to an optional UserQueryCallback. On
 * the ok notification it parses data into a UserInfo, queues MtcUserManager$1$1 to update the
 * local friend record, and reports the result. Any other notification is reported as an error
 * carrying the raw data.
 */
package com.zenrimex.cyvabex.cloud;

import com.zenrimex.cyvabex.bean.InfoHelpers;
import com.zenrimex.cyvabex.bean.UserPropQueryInfo;
import com.zenrimex.cyvabex.cloud.MtcUserManager.UserQueryCallback;
import com.zenrimex.cyvabex.data2.TaskRunner;
import com.zenrimex.cyvabex.util.NullChecks;
import com.cyvabex.ui.MtcNotify;
import com.cyvabex.ui.MtcNotify.NotifyCallback;

final class MtcUserManager$1 implements NotifyCallback {
    final UserQueryCallback callback;

    MtcUserManager$1(UserQueryCallback userQueryCallback) {
        this.callback = userQueryCallback;
    }

    @Override
    public final void onNotify(String notification, int id, String data) {
        if ("MtcBuddyQueryPropertyOkNotification".equals(notification)) {
            UserPropQueryInfo queryInfo = NullChecks.requireNonNull(InfoHelpers.fromJson(data, UserPropQueryInfo.class));
            final UserInfo userInfo = new UserInfo();
            userInfo.uid = queryInfo.getRid();
            userInfo.nickName = queryInfo.getMtcBuddyPropertyKey().getNickName();
            userInfo.avatarSmall = queryInfo.getMtcBuddyPropertyKey().getThumbnailUrl();
            userInfo.versionCode = MtcUserManager.parseUserId(queryInfo.getMtcBuddyPropertyKey().getVersion());
            TaskRunner.run(new MtcUserManager$1$1(this, userInfo));
            if (this.callback != null) {
                this.callback.onResult(userInfo);
            }
        } else if (this.callback != null) {
            this.callback.onError(data);
        }
        // The handler unregisters itself by id after either branch, so later notifications with
        // this id are not routed here; onFinish follows both onResult and onError.
        MtcNotify.removeCallback(id, this);
        if (this.callback != null) {
            this.callback.onFinish();
        }
    }
}
