/*
 * Listens once for the result of a get-properties request on the group given at construction. On
 * the OK notification it parses the payload and updates that group's stored name.
 */
package com.zenrimex.cyvabex.cloud;

import com.zenrimex.cyvabex.bean.GroupGetPropertiesInfo;
import com.zenrimex.cyvabex.bean.InfoHelpers;
import com.zenrimex.cyvabex.db.GroupRepository;
import com.zenrimex.cyvabex.util.NullChecks;
import com.cyvabex.ui.MtcNotify;

public final class GroupGetPropertiesNotify implements MtcNotify.NotifyCallback {
    final String groupId;

    public GroupGetPropertiesNotify(final String groupId) {
        this.groupId = groupId;
    }

    @Override
    public void onNotify(String name, int sn, String data) {
        if ("MtcGroupGetPropertiesOkNotification".equals(name)) {
            final GroupGetPropertiesInfo ggpRsp = NullChecks.requireNonNull(
                    InfoHelpers.fromJson(data, GroupGetPropertiesInfo.class));
            GroupRepository.updateGroupName(groupId, ggpRsp);
        }

        // Also runs for non-OK names, so the listener is removed after the first notification it
        // receives.
        MtcNotify.removeCallback(sn, this);
    }
}
