/*
 * Brings a queried user's nickname and small avatar into the matching local ServerFriend record
 * inside a Realm task. It edits a detached copy of the stored record. The copy then goes to
 * MtcUserManager.updateFriend when a sort key must be filled in, and otherwise to
 * MtcUserManager$1$1$1 to be saved.
 */
package com.zenrimex.cyvabex.cloud;

import android.text.TextUtils;

import com.zenrimex.cyvabex.data2.RealmTask;
import com.zenrimex.cyvabex.data2.TaskRunner;
import com.zenrimex.cyvabex.friend.ServerFriend;
import com.zenrimex.cyvabex.friend.ServerFriendStorage;

final class MtcUserManager$1$1 extends RealmTask {
    final MtcUserManager$1 listener;

    MtcUserManager$1$1(MtcUserManager$1 listener, UserInfo userInfo) {
        super(userInfo);
        this.listener = listener;
    }

    @Override
    protected final void execute(Object argObj) {
        UserInfo userInfo = (UserInfo) argObj;
        String uid = userInfo.uid;
        String nickName = userInfo.nickName;
        String thumbnailUrl = userInfo.avatarSmall;
        // Matches only a record with this uid whose thumbnailUrl differs, or whose name and
        // nickName both differ from the new nickname; with no such record, findFirst returns null
        // and nothing changes.
        ServerFriend serverFriend = this.realm.where(ServerFriend.class).equalTo("uid", uid)
                .beginGroup().notEqualTo("thumbnailUrl", thumbnailUrl).or().beginGroup().notEqualTo("name", nickName).notEqualTo("nickName", nickName).endGroup().endGroup().findFirst();
        if (serverFriend != null) {
            ServerFriend copy = serverFriend.copy();
            // z holds when a nonempty nickname arrives for a record with no sort key yet; z2 holds
            // when a nonempty incoming nickname or thumbnail differs from the copy's.
            boolean z = !TextUtils.isEmpty(nickName) && TextUtils.isEmpty(copy.getSortKey());
            boolean z2 = (!TextUtils.isEmpty(thumbnailUrl) && !thumbnailUrl.equals(copy.getThumbnailUrl())) || (!TextUtils.isEmpty(nickName) && !nickName.equals(copy.getNickName()));
            if (z || z2) {
                if (!TextUtils.isEmpty(nickName)) {
                    copy.setNickName(nickName);
                    // Name and sort key are filled only for entries where isFriend holds, and only
                    // while the sort key is still empty.
                    if (TextUtils.isEmpty(copy.getSortKey()) && copy.isFriend()) {
                        copy.setName(nickName);
                        copy.setSortKey(ServerFriendStorage.toSortKey(nickName));
                    }
                }
                if (!TextUtils.isEmpty(thumbnailUrl)) {
                    copy.setThumbnailUrl(thumbnailUrl);
                }
                if (z) {
                    MtcUserManager.updateFriend(copy, null);
                } else {
                    TaskRunner.run(new MtcUserManager$1$1$1(this, copy));
                }
            }
        }
    }
}
