/*
 * Reads phone numbers from the Android contacts provider, either as one lookup by number or as the
 * full list, after checking READ_CONTACTS. Without the permission they return null or an empty
 * list. Numbers are normalised with PhoneUtils, and the full list drops entries that fail to
 * format or are not valid phones. Cursors are closed in finally blocks, and an error while listing
 * returns an empty list.
 */
package com.zenrimex.cyvabex.contact;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.PermissionHelper;
import com.cyvabex.ui.ActionBarUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 读取系统联系人：按号码查询联系人，或查询整个联系人列表
 */
public final class SystemContactReader {

    /**
     * Order matters: listPhoneContacts reads index 0 as the contact id, 1 as the display name and
     * 2 as the number.
     */
    private static final String[] CONTACT_PROJECTION = new String[] {
        ContactsContract.Data.CONTACT_ID,
        ContactsContract.Data.DISPLAY_NAME,
        ContactsContract.CommonDataKinds.Phone.NUMBER
    };

    /**
     * 以号码查询联系人
     */
    public static ContactInfo findContactByNumber(String phoneNumber) {
        if (!PermissionHelper.hasPermission(JApplication.instance, "android.permission.READ_CONTACTS")) {
            return null;
        }
        ContactInfo result = null;
        // The number is encoded as a path segment of the PhoneLookup filter URI, so the provider
        // does the matching.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(phoneNumber));
        Cursor cursor = JApplication.instance.getContentResolver().query(
                uri,
                new String[]{
                        ContactsContract.PhoneLookup._ID,
                        ContactsContract.PhoneLookup.DISPLAY_NAME
                },
                null,
                null,
                ContactsContract.PhoneLookup._ID
        );
        try {
            // Only the first row is used; with rows sorted by id, the match with the lowest id
            // wins.
            if (cursor != null && cursor.moveToNext()) {
                result = new ContactInfo();
                result.androidContactId = cursor.getLong(0);
                result.displayName = cursor.getString(1);
                // The value is the caller's number formatted with the app's country code, not a
                // number read from the provider.
                result.value = PhoneUtils.formatNumber(JApplication.getCountryCode(), phoneNumber);
            }
        } catch (Throwable e) {
            // If a read throws after result was created, the partly filled result is still
            // returned.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return result;
    }

    /**
     * List all phone contacts.
     */
    public static List<ContactInfo> listPhoneContacts() {
        Context context = JApplication.instance;
        List<ContactInfo> list;
        if (!PermissionHelper.hasPermission(context, "android.permission.READ_CONTACTS")) {
            return new ArrayList<>();
        }
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            // Each phone row gives one entry, so a contact with two numbers yields two ContactInfo
            // objects with the same id, next to each other because of the sort by contact id.
            cursor = resolver.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    CONTACT_PROJECTION,
                    null,
                    null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID
            );
            if (cursor != null) {
                // 50 is only the initial capacity, not a limit.
                list = new ArrayList<>(50);
                while (cursor.moveToNext()) {
                    String value = PhoneUtils.formatNumberLocal(cursor.getString(2));
                    if (value == null) {
                        continue;
                    }
                    if (!ActionBarUtils.isValidPhone(value)) {
                        continue;
                    }
                    ContactInfo contact = new ContactInfo();
                    contact.androidContactId = cursor.getLong(0);
                    contact.displayName = cursor.getString(1);
                    contact.value = value;
                    list.add(contact);
                }
            } else {
                list = new ArrayList<>();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            list = new ArrayList<>();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

}
