/*
 * Persistence helpers for the friend sync: they read the stored sync time, write one parsed
 * refresh reply into Realm, and derive pinyin sort keys. ServerFriendManager reads the update time
 * before each refresh and passes the parsed lists to saveServerFriends, which commits them through
 * FriendSyncTransaction.
 */
package com.zenrimex.cyvabex.friend;

import android.text.TextUtils;

import com.github.stuxuhai.jpinyin.PinyinFormat;
import com.zenrimex.cyvabex.data2.SuggestedContactHelper;
import com.cyvabex.cloud.lemon.MtcUser;
import com.cyvabex.ui.DebugLog;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public final class ServerFriendStorage {

    /**
     * Returns 0 when no FriendTag row exists or the read throws, which makes the next refresh a
     * full one.
     */
    static long queryUpdateTime(Realm realm) {
        long timestamp = 0;
        try {
            FriendTag tag = realm.where(FriendTag.class).findFirst();
            if (tag != null) {
                timestamp = tag.getTimestamp();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return timestamp;
    }

    static void saveServerFriends(Realm realm, long timestamp, List<ServerFriend> saveFriends,
                                  List<ServerFriend> updateFriends, List<String> removeUids) {
        // An empty reply with no update time is skipped, so no transaction runs and the stored
        // time is kept.
        if (timestamp == 0 && saveFriends.size() == 0
                && updateFriends.size() == 0 && removeUids.size() == 0) {
            DebugLog.info("ServerFriendStorage", "save: nothing to update");
            return;
        }

        int saveSize = saveFriends.size();
        // A saved entry whose phone appears among the removed ids is recorded as a received
        // suggested contact and dropped from the save list. For example, removing "123" while
        // saving a friend with phone "123" keeps that friend out of the saved rows.
        if (removeUids.size() > 0 && saveSize > 0) {
            // Here the save list contains removed list's phone
            List<ServerFriend> removedList = new ArrayList<>();
            for (int i = 0; i < saveSize; i++) {
                ServerFriend relation = saveFriends.get(i);
                if (!TextUtils.isEmpty(relation.getPhone()) && removeUids.contains(relation.getPhone())) {
                    String uid = relation.getUid();
                    String uri = MtcUser.Mtc_UserFormUriX("phone", relation.getPhone());
                    String name = relation.getDisplayName();
                    relation.getUid();
                    relation.getDisplayName();
                    SuggestedContactHelper.saveReceivedContact(realm, uid, uri, name, System.currentTimeMillis(), false);
                    removedList.add(relation);
                }
            }
            saveFriends.removeAll(removedList);
        }

        // The transaction runs synchronously on the given realm, on the caller's thread.
        realm.executeTransaction(new FriendSyncTransaction(saveFriends, updateFriends, removeUids, timestamp));
    }

    /**
     * Converts a name to toneless pinyin with no separator, upper-cased; for example "张三" becomes
     * "ZHANGSAN". If the conversion throws, the name is returned unchanged.
     */
    public static String toSortKey(String name) {
        String sortKey = name;
        try {
            sortKey = com.github.stuxuhai.jpinyin.PinyinHelper.convertToPinyinString(name, "", PinyinFormat.WITHOUT_TONE);
            if (sortKey != null) {
                sortKey = sortKey.toUpperCase();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return sortKey;
    }
}
