/*
 * Background task that reconciles the device address book with the stored Contacts. It reads the
 * system contacts and repairs stored contacts that have a valid uid but a missing or invalid
 * ServerFriend link. It then splits numbers into new, deleted and changed sets by comparing maps
 * keyed by formatted number. Deletions run as one asynchronous transaction, while new and changed
 * contacts go to a server uid lookup whose listener saves them. Each side sets noRemovals or
 * noAdditions when it completes, and finishSyncIfDone ends the sync and starts the upload only
 * when both flags are true.
 */
package com.zenrimex.cyvabex.contact;

import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.cloud.MtcUserManager;
import com.zenrimex.cyvabex.data2.RealmManager;
import com.zenrimex.cyvabex.friend.ServerFriendManager;
import com.zenrimex.cyvabex.friend.UidManager;
import com.zenrimex.cyvabex.util.UserIds;
import com.cyvabex.cloud.lemon.MtcUeDb;
import com.cyvabex.cloud.lemon.MtcUser;
import com.cyvabex.ui.DebugLog;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 将手机联系人与数据库中的联系人进行对比，增加新的联系人或删除已删除的联系人，还有手机联系人改变而未测试过是否有效的人。
 * <p>
 * 对于新增的联系人，从服务器下载UID。
 * 对于已修改名称未测试的或新下载UID的交给{@link ContactSaveTransaction}保存。
 */
final class SyncTask extends AsyncTask<Void, Void, Void> {

    /**
     * Also set from SyncListener and SyncFinishCallback once the lookup and save side completes.
     */
    boolean noAdditions = false;
    private boolean noRemovals = false;

    @Override
    protected final Void doInBackground(Void[] params) {
        return syncContacts();
    }

    private Void syncContacts() {
        DebugLog.info("ContactManager", "start sync contacts");
        Realm realm = RealmManager.getDefaultRealm();
        // 手机联系人
        List<ContactInfo> contactInfoList = SystemContactReader.listPhoneContacts();
        // 数据库联系人
        RealmResults<Contact> oldContactList = realm.where(Contact.class).findAll();
        // With nothing on either side there is nothing to compare, so the sync ends at once and is
        // still recorded as done for this user.
        if (contactInfoList.size() == 0 && oldContactList.size() == 0) {
            DebugLog.info("ContactManager", "system contacts is empty");
            ContactManager.syncing = false;
            org.greenrobot.eventbus.EventBus.getDefault().post(new SyncFinishedEvent());
            String key = "contact_synced_" + MtcUeDb.Mtc_UeDbGetUid();
            PreferenceManager.getDefaultSharedPreferences(JApplication.instance).edit().putBoolean(key, true).apply();
            realm.close();
            return null;
        }
        // 等下会被消费
        Map<String, Contact> contactMapFromSystem = new HashMap<>();
        Map<String, Contact> contactMapInDb = new HashMap<>();
        // 最终确定需要下载的Uid的联系人
        List<String> systemContactUriList = new ArrayList<>();
        // 需要增加的联系人
        List<Contact> newContactList = new ArrayList<>();
        // 未测试过的或测试为无效的联系人
        List<Contact> changedContactList = new ArrayList<>();
        // 需要删除的联系人
        List<String> deleteContactList = new ArrayList<>();

        // 检查需要被增加的number
        for (ContactInfo info : contactInfoList) {
            Contact contact = new Contact();
            String formattedPhone = PhoneUtils.formatNumberLocal(info.value);
            // The user's own number is skipped, so it never becomes a contact.
            if (TextUtils.equals(formattedPhone, MtcUeDb.Mtc_UeDbGetUserName())) {
                continue;
            }
            String name = info.displayName;
            name = TextUtils.isEmpty(name) ? "" : name;
            contact.setValue(formattedPhone);
            contact.a(0);
            contact.a(info.androidContactId);
            contact.b(name);
            contact.b(formattedPhone.length());
            contact.c(name.length());
            contact.c(ContactManager.toSortKey(name));
            // If the same formatted number appears twice, the map keeps the last entry, but its
            // URI is added to the lookup list each time.
            contactMapFromSystem.put(formattedPhone, contact);
            systemContactUriList.add(contact.getPhoneUri());
        }
        // 修复无效的Server Friend关联
        realm.beginTransaction();
        try {
            for (Contact dbContact: oldContactList) {
                if (!UserIds.isValidUserId(dbContact.n())) {
                    continue;
                }
                if (dbContact.o() == null) {
                    dbContact.a(ServerFriendManager.getOrCreateRelation(realm, dbContact.n(), dbContact.getPhoneUri(),
                            false, dbContact.getDisplayName(), dbContact.getFriendDetail(), false));
                    continue;
                }
                if (!UserIds.isValidUserId(dbContact.o().getUid())) {
                    dbContact.o().deleteFromRealm();
                    dbContact.a(ServerFriendManager.getOrCreateRelation(realm, dbContact.n(), dbContact.getPhoneUri(),
                            false, dbContact.getDisplayName(), dbContact.getFriendDetail(), false));
                }
            }
            realm.commitTransaction();
        } catch (Throwable e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        }
        // 检查是否需要被删除或修改的手机号码
        for (Contact oldContact : oldContactList) {
            contactMapInDb.put(oldContact.g(), oldContact);
            // Contacts whose uid-or-value is empty or is not a valid uid are queued as changed, as
            // unmanaged copies that stay readable after realm.close.
            if (TextUtils.isEmpty(oldContact.getUidOrValue()) || !MtcUser.Mtc_UserIsValidUid(oldContact.getUidOrValue())) {
                changedContactList.add(oldContact.copy());
            }
        }
        // 开始对比三种类型的联系人
        for (Map.Entry<String, Contact> entry : contactMapFromSystem.entrySet()) {
            if (!contactMapInDb.containsKey(entry.getKey())) {
                newContactList.add(entry.getValue());
            }
        }
        for (Map.Entry<String, Contact> entry : contactMapInDb.entrySet()) {
            if (!contactMapFromSystem.containsKey(entry.getKey())) {
                deleteContactList.add(entry.getKey());
                // remove matches the copy because Contact.equals compares value only, so a number
                // that is gone from the phone is deleted rather than retried.
                changedContactList.remove(entry.getValue());
            }
        }
        // 如果没有需要增删改的联系人则直接发送完成事件
        if (newContactList.size() == 0
                && deleteContactList.size() == 0
                && changedContactList.size() == 0) {
            DebugLog.info("ContactManager", "system contacts no changed");
            ContactManager.syncing = false;
            org.greenrobot.eventbus.EventBus.getDefault().post(new SyncFinishedEvent());
            String key = "contact_synced_" + MtcUeDb.Mtc_UeDbGetUid();
            PreferenceManager.getDefaultSharedPreferences(JApplication.instance).edit().putBoolean(key, true).apply();
            realm.close();
            return null;
        }
        // Start sync upload after noRemovals and noAdditions
        if (deleteContactList.size() == 0) {
            noRemovals = true;
        }
        if (newContactList.size() == 0 && changedContactList.size() == 0) {
            noAdditions = true;
        }
        // 手机中已被删除的联系人，从本地联系人表中删除
        if (deleteContactList.size() > 0) {
            // The delete is only scheduled here, and noRemovals is set right after without waiting
            // for the commit.
            deleteContacts(realm, deleteContactList);
            String key = "contact_synced_" + MtcUeDb.Mtc_UeDbGetUid();
            PreferenceManager.getDefaultSharedPreferences(JApplication.instance).edit().putBoolean(key, true)
                    .apply();
            noRemovals = true;
            finishSyncIfDone();
        }
        // 对新和需要修改的联系人从服务器获取UID
        if (newContactList.size() > 0 || changedContactList.size() > 0) {
            // findUids receives every system contact URI, while the listener keeps only the new
            // and changed lists for saving.
            UidManager.findUids(systemContactUriList, ContactNormalizer.getInstance(), new SyncListener(this, newContactList, changedContactList));
        }
        realm.close();
        return null;
    }


    /**
     * Once both noRemovals and noAdditions are set,
     * finishes the sync and uploads the contacts not yet uploaded.
     */
    final void finishSyncIfDone() {
        // Called from both sides; the sync ends only on the call that finds both flags true.
        if (noAdditions && noRemovals) {
            ContactManager.syncing = false;
            org.greenrobot.eventbus.EventBus.getDefault().post(new SyncFinishedEvent());
            startSyncUpload();
        }
    }

    /**
     * Skipped when no user name is set. Otherwise it copies every stored contact not yet uploaded,
     * so the list stays usable after the Realm closes, and hands it to MtcUserManager unless this
     * is a kids channel build.
     */
    private void startSyncUpload() {
        if (TextUtils.isEmpty(MtcUeDb.Mtc_UeDbGetUserName())) return;
        final List<Contact> contactList = new ArrayList<>();
        Realm realm = RealmManager.getDefaultRealm();
        try {
            RealmResults<Contact> realmOldContactList = realm.where(Contact.class).equalTo("isUploaded", false).findAll();
            for (Contact c : realmOldContactList) {
                contactList.add(c.copy());
            }
        } finally {
            realm.close();
        }
        if (!JApplication.isKidsChannel() && contactList.size() > 0) {
            MtcUserManager.uploadContacts(contactList);
        }
    }

    private static void deleteContacts(Realm realm, List<String> contactValues) {
        DebugLog.info("ContactStorage", "deleteContacts");
        if (contactValues.size() == 0) {
            DebugLog.info("ContactStorage", "deleteContacts nothing to delete");
            return;
        }
        realm.executeTransactionAsync(new ContactDeleteTransaction(contactValues));
        DebugLog.info("ContactStorage", "deleteContacts done");
    }

}
