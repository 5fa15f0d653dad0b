/*
 * Listens once for a set-relations result but reports through GroupRemoveCallback. On OK it
 * removes the group from GroupRepository with the flag true, as GroupRemoveNotify does, and then
 * calls onSuccess; any other name gives onFailure. It then unregisters itself and calls onFinish.
 */
package com.zenrimex.cyvabex.cloud;

import com.zenrimex.cyvabex.db.GroupRepository;
import com.cyvabex.ui.MtcNotify;

public final class GroupSetRelationsNotify implements MtcNotify.NotifyCallback {
    final String groupId;

    final GroupManager.GroupRemoveCallback callback;

    public GroupSetRelationsNotify(final String groupId, final GroupManager.GroupRemoveCallback callback) {
        this.groupId = groupId;
        this.callback = callback;
    }

    @Override
    public void onNotify(String name, int sn, String data) {
        if ("MtcGroupSetRelationsOkNotification".equals(name)) {
            GroupRepository.removeGroups(true, new String[]{groupId});
            if (callback != null) {
                callback.onSuccess();
            }
        } else {
            if (callback != null) {
                callback.onFailure();
            }
        }

        MtcNotify.removeCallback(sn, this);
        if (callback != null) {
            callback.onFinish();
        }
    }
}
