/*
 * Static entry points for contact sync. startSync runs at most one SyncTask at a time, guarded by
 * the shared syncing flag that SyncTask clears when it finishes. The class also offers lookups of
 * stored Contacts, each opening and closing its own Realm. It reads the per-user "contact_synced_"
 * preference, which records whether a first sync has completed.
 */
package com.zenrimex.cyvabex.contact;

import android.annotation.SuppressLint;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.PermissionHelper;
import com.zenrimex.cyvabex.data2.RealmManager;
import com.zenrimex.cyvabex.util.UserIds;
import com.cyvabex.cloud.lemon.MtcUeDb;

import io.realm.Realm;

import java.util.concurrent.Executors;

public final class ContactManager {

    /**
     * Set here before the task starts and cleared by SyncTask when it finishes; while it is true,
     * further startSync calls do nothing.
     */
    static boolean syncing = false;

    @SuppressLint("StaticFieldLeak")
    public static void startSync() {
        if (PermissionHelper.hasPermission(JApplication.instance, "android.permission.READ_CONTACTS")
                && !syncing) {
            syncing = true;
            // Each call creates a new cached thread pool for this one task.
            new SyncTask().executeOnExecutor(Executors.newCachedThreadPool());
        }
    }

    public static boolean isInitialSyncDone() {
        // The key includes the current user's uid, so each account keeps its own flag.
        String key = "contact_synced_" + MtcUeDb.Mtc_UeDbGetUid();
        return PreferenceManager.getDefaultSharedPreferences(JApplication.instance)
                .getBoolean(key, false);
    }

    /**
     * Returns false for a null or empty number without opening a Realm.
     */
    public static boolean hasContact(String number) {
        if (!TextUtils.isEmpty(number)) {
            Realm realm = RealmManager.getDefaultRealm();
            try {
                return realm.where(Contact.class).equalTo("value", number).findFirst() != null;
            } finally {
                realm.close();
            }
        }
        return false;
    }

    /**
     * Converts text to toneless pinyin with no separator and upper-cases it, giving a key for
     * sorting by name. If the conversion throws, the original text is returned unchanged; a null
     * conversion result gives null.
     */
    static String toSortKey(String chfText) {
        try {
            String pinyin = com.github.stuxuhai.jpinyin.PinyinHelper.convertToPinyinString(chfText, "", com.github.stuxuhai.jpinyin.PinyinFormat.WITHOUT_TONE);
            return pinyin == null ? null : pinyin.toUpperCase();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return chfText;
    }

    /**
     * 通过电话号码的到相应联系人的显示名
     */
    public static String getDisplayNameByValue(String value) {
        // Returns "" when no contact has this value; otherwise the display name, which may come
        // from the linked friend.
        Realm realm = RealmManager.getDefaultRealm();
        try {
            Contact contact = realm.where(Contact.class).equalTo("value", value).findFirst();
            if (contact == null) {
                return "";
            }
            return contact.getDisplayName();
        } finally {
            realm.close();
        }
    }

    /**
     * 通过电话号码判断是否有效联系人
     */
    public static boolean isValidContact(String value) {
        Realm realm = RealmManager.getDefaultRealm();
        try {
            Contact contact = realm.where(Contact.class).equalTo("value", value).findFirst();
            if (contact == null) {
                return false;
            }
            // Validity is judged on the uid if set, else on the friend's uid, else on the number
            // itself.
            return UserIds.isValidUserId(contact.getUidOrValue());
        } finally {
            realm.close();
        }
    }

}
