/*
 * Listens once for a group-remove result. On OK the group is removed from GroupRepository with the
 * flag true, and then onSuccess runs; any other name gives onFailure. In both cases the listener
 * unregisters itself before onFinish, and a null callback is allowed.
 */
package com.zenrimex.cyvabex.cloud;

import com.zenrimex.cyvabex.db.GroupRepository;
import com.cyvabex.ui.MtcNotify;

public final class GroupRemoveNotify implements MtcNotify.NotifyCallback {
    final String groupId;

    final GroupManager.GroupRemoveCallback callback;

    public GroupRemoveNotify(final String groupId, final GroupManager.GroupRemoveCallback callback) {
        this.groupId = groupId;
        this.callback = callback;
    }

    @Override
    public void onNotify(String name, int sn, String data) {
        if ("MtcGroupRemoveOkNotification".equals(name)) {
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
