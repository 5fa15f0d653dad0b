package com.zenrimex.cyvabex.cloud;

import com.zenrimex.cyvabex.db.GroupRepository;
import com.cyvabex.ui.MtcNotify;

/**
 * Result handler for one group's set-properties request. On OK the group is touched locally and
 * onSuccess follows; anything else gives onFailure. Any notification unregisters the listener and
 * ends with onFinish.
 */
public final class GroupSetPropertiesNotify implements MtcNotify.NotifyCallback {
    final String groupId;

    final GroupManager.GroupSetPropertiesCallback callback;

    public GroupSetPropertiesNotify(final String groupId, final GroupManager.GroupSetPropertiesCallback callback) {
        this.groupId = groupId;
        this.callback = callback;
    }

    @Override
    public void onNotify(String name, int sn, String data) {
        if ("MtcGroupSetPropertiesOkNotification".equals(name)) {
            GroupRepository.touchGroup(groupId);
            if (callback != null) {
                callback.onSuccess();
            }
        } else if (callback != null) {
            callback.onFailure();
        }

        MtcNotify.removeCallback(sn, this);
        if (callback != null) {
            callback.onFinish();
        }
    }
}
