/*
 * Supplies a group call with participant display data. Picking members opens the group's member
 * list for calling. Each participant uri is resolved once against the stored group members into an
 * AvatarHolder, which is cached and returned on later calls.
 */
package com.zenrimex.cyvabex.group.meeting;

import android.app.Activity;

import com.zenrimex.conf.jccomponent.multicall.MultiCallManager;
import com.zenrimex.conf.jccomponent.multicall.model.AvatarHolder;
import com.zenrimex.cyvabex.account.ProfileManager;
import com.zenrimex.cyvabex.data2.RealmManager;
import com.zenrimex.cyvabex.db.ServerMember;
import com.zenrimex.cyvabex.ui.group.GroupMemberListActivity;

import io.realm.Realm;

import java.util.HashMap;

public final class GroupCallParticipants implements MultiCallManager.MultiCallDelegate{
    private final String groupId;
    /**
     * A Realm instance is tied to the thread that opened it, so createAvatarHolder must run on the
     * constructor's thread.
     */
    private final Realm realm;
    /**
     * Only createAvatarHolder uses this map, so it falls under the same single-thread rule as the
     * realm.
     */
    private final HashMap<String, AvatarHolder> participantCache;

    public GroupCallParticipants(String groupId) {
        this.groupId = groupId;
        realm = RealmManager.getDefaultRealm();
        participantCache = new HashMap<>();
    }

    @Override
    public void onPickMembers(Activity activity) {
        GroupMemberListActivity.startCalling(activity, groupId);
    }

    @Override
    public AvatarHolder createAvatarHolder(String uri) {
        if (participantCache.containsKey(uri)) {
            return participantCache.get(uri);
        }
        final AvatarHolder info = new AvatarHolder();
        // Member rows are keyed by an id joined from the group id and the uri.
        ServerMember member = realm.where(ServerMember.class).equalTo("id",ServerMember.joinId(groupId, uri)).findFirst();
        if (member != null) {
            info.name = member.getDisplayName();
            info.uri = member.getAvatarUri();
            // Only the current user's own entry gets the local thumbnail file.
            info.avatarFile = member.isSelf() ? ProfileManager.getInstance().getThumbnailLocal() : null;
            info.loadAvatar();
        }
        // Unknown uris are cached as well, as an empty holder, so the lookup is not repeated.
        participantCache.put(uri, info);
        return info;
    }
}
