/*
 * Reacts to changes in the live group results. For every group row that was inserted or changed,
 * it asks the server for the group's properties, but only while a user is logged in. It then calls
 * GroupManager.fetchAllGroups with the group's id and stored version. One shared instance exists;
 * getInstance hands it out and GroupRepository.reopenRealm attaches it.
 */
package com.zenrimex.cyvabex.db;

import com.zenrimex.cyvabex.cloud.GroupGetPropertiesNotify;
import com.zenrimex.cyvabex.cloud.GroupManager;
import com.zenrimex.cyvabex.util.NullChecks;
import com.cyvabex.cloud.lemon.MtcConstants;
import com.cyvabex.cloud.lemon.MtcGroup;
import com.cyvabex.ui.DebugLog;
import com.cyvabex.ui.LoginManager;
import com.cyvabex.ui.MtcNotify;

import io.realm.OrderedCollectionChangeSet;
import io.realm.OrderedRealmCollectionChangeListener;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class GroupChangeListener implements OrderedRealmCollectionChangeListener<RealmResults<GroupEntity>> {

    private GroupChangeListener() {
    }

    private static final GroupChangeListener instance = new GroupChangeListener();

    public static OrderedRealmCollectionChangeListener<RealmResults<GroupEntity>> getInstance() {
        return instance;
    }

    @Override
    public final void onChange(RealmResults<GroupEntity> results, OrderedCollectionChangeSet changeSet) {
        // A null change set carries no ranges, so it triggers no fetch.
        if (changeSet != null) {
            // Deletion ranges are not used, since their rows are gone from results.
            List<OrderedCollectionChangeSet.Range> modificationRanges = new ArrayList<>(Arrays.asList(changeSet.getChangeRanges()));
            // Groups a refresh brings back are inserted rows, and need their members as well.
            modificationRanges.addAll(Arrays.asList(changeSet.getInsertionRanges()));
            for (OrderedCollectionChangeSet.Range range : modificationRanges) {
                int startIndex = range.startIndex;
                // The end index is exclusive: a range starting at 3 with length 2 covers rows 3
                // and 4.
                int endIndex = range.startIndex + range.length;
                for (int index = startIndex; index < endIndex; index++) {
                    GroupEntity modified = NullChecks.requireNonNull(results.get(index));
                    String groupId = modified.c();
                    // Without a login only the properties request is skipped; fetchAllGroups below
                    // still runs for the row.
                    if (!LoginManager.isLoggedIn()) {
                        DebugLog.info("MtcGroupManager", "Failed when fetch group properties " +
                                "due to current user is not login.");
                    } else {
                        // The callback is registered through MtcNotify before the request is sent.
                        // A status other than ZOK is only logged, with no retry.
                        int getStatus = MtcGroup.Mtc_GroupGetProperties(MtcNotify.
                                addCallback(new GroupGetPropertiesNotify(groupId)), groupId);
                        if (getStatus != MtcConstants.ZOK) {
                            DebugLog.info("MtcGroupManager", "Failed when invoke " +
                                    "MtcGroup.Mtc_GroupGetProperties method.");
                        }
                    }
                    // c() returns the group id and h() its version, as GroupEntity shows.
                    GroupManager.fetchAllGroups(modified.c(), modified.h());
                }
            }
        }
    }
}
