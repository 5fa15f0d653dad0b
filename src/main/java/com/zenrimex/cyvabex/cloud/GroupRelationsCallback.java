/*
 * Listens once for a set-relations result on one group and reports it through
 * GroupSetRelationsCallback. On OK the group is touched in GroupRepository before onSuccess, and
 * any other name gives onFailure. The listener then unregisters itself and calls onFinish, with
 * every callback call skipped when callback is null.
 */
package com.zenrimex.cyvabex.cloud;

import com.zenrimex.cyvabex.db.GroupRepository;
import com.cyvabex.ui.MtcNotify;

public final class GroupRelationsCallback implements MtcNotify.NotifyCallback {
    final String groupId;

    final GroupManager.GroupSetRelationsCallback callback;

    public GroupRelationsCallback(final String groupId, final GroupManager.GroupSetRelationsCallback callback) {
        this.groupId = groupId;
        this.callback = callback;
    }

    @Override
    public void onNotify(String name, int sn, String data) {
        if ("MtcGroupSetRelationsOkNotification".equals(name)) {
            GroupRepository.touchGroup(groupId);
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
