/*
 * Rebuilds the app's own raw contacts in the system address book on each full sync run.
 * onPerformSync checks permission, app support, the show-in-contacts setting, login and call
 * state. It then deletes the sync account's raw contacts and inserts a fresh set in one batch.
 * loadContacts groups the app's Realm contacts by the value of h(), then fillDisplayNames and
 * fillPhoneNumbers enrich them from the system Contacts and Phone tables. Each resulting contact
 * gets a raw contact, a structured name and its phone rows. Each number that came from Realm also
 * gets a voice-call row and a video-call row of the app's own MIME types.
 */
package com.zenrimex.cyvabex.accountsync;

import android.Manifest;
import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.RawContacts;

import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.PermissionHelper;
import com.zenrimex.cyvabex.contact.PhoneUtils;
import com.zenrimex.cyvabex.data2.RealmManager;
import com.zenrimex.cyvabex.settings.SettingsCallActivity;
import com.cyvabex.R;
import com.cyvabex.ui.CallDelegate;
import com.cyvabex.ui.LoginManager;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SyncAdapter extends AbstractThreadedSyncAdapter {
    private ContentResolver contentResolver;

    public SyncAdapter(Context context) {
        super(context, true);
        contentResolver = context.getContentResolver();
    }

    /**
     * contactId is the app contact's Android contact id, matched against system Contacts._ID and
     * Phone.CONTACT_ID.
     */
    static final class Contact {
        public Long contactId;
        public String displayName;
        /**
         * Starts empty; loadContacts adds one primary Phone per Realm entry, and fillPhoneNumbers
         * updates those or appends rows from the system Phone table.
         */
        public List<Phone> phones = new ArrayList<Phone>();
    }

    /**
     * One number of a contact. primary marks numbers that came from Realm, and only those get the
     * call rows. type and label stay 0 and null unless a system Phone row matched.
     */
    private static final class Phone {
        String number;
        int type;
        String label;
        boolean primary;
    }

    /**
     * The projection reads only the raw contact ID, which deleteContacts reads as column 0.
     */
    public interface RawContactQuery {
        Uri uri = ContactsContract.RawContacts.CONTENT_URI;
        String[] projection = new String[]{
                ContactsContract.RawContacts._ID
        };
    }

    /**
     * Column 0 is the contact ID and column 1 the primary display name, the indexes
     * fillDisplayNames reads.
     */
    interface ContactQuery {
        Uri uri = ContactsContract.Contacts.CONTENT_URI;
        String[] projection = new String[]{
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME_PRIMARY
        };
    }

    /**
     * Column order matters: fillPhoneNumbers reads the number at 0, the type at 1, the label at 2
     * and the contact ID at 3.
     */
    interface PhoneQuery {
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

        String[] projection = new String[]{
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.TYPE,
                ContactsContract.CommonDataKinds.Phone.LABEL,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID
        };
    }

    @Override
    public final void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        // Without read access the sync returns before deleting or writing anything.
        if (!PermissionHelper.hasPermission(getContext(), Manifest.permission.READ_CONTACTS))
            return;
        // When the app is unsupported or the setting hides its entries, the account's raw contacts
        // are removed so none stay visible.
        if (!SyncManager.getInstance(getContext()).isSupportedApp() || !SettingsCallActivity.SettingsCallFragment.isShowInSystemContacts(getContext())) {
            deleteContacts(SyncManager.getInstance(getContext()).account);
            return;
        }
        final boolean isLoggedIn = LoginManager.isLoggedIn();
        final boolean isCallActivityActive = CallDelegate.isCallActivityActive();
        // When logged out, or while a call screen is active, the previous entries are kept and
        // nothing is rebuilt.
        if (!isLoggedIn || isCallActivityActive) {
            return;
        }
        // Every run removes all of the account's raw contacts before inserting, so the batch below
        // recreates the full set instead of diffing it.
        deleteContacts(SyncManager.getInstance(getContext()).account);

        // Add some contacts.
        final Account account1 = SyncManager.getInstance(getContext()).account;
        // Prefix for the DATA3 text of the call rows: the app label, the localized call string and
        // a space, with the formatted number appended later.
        final String voiceCall = LoginManager.getAppLabel() + " " + getContext().getString(R.string.Voice_call) + " ";
        final String videoCall = LoginManager.getAppLabel() + " " + getContext().getString(R.string.Video_call) + " ";
        final ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
        Map<Long, Contact> contacts = loadContacts();
        ArrayList<Contact> contactArray = new ArrayList<Contact>(contacts.values());
        // Sorting by contactId makes the insert order follow the contact ids instead of HashMap
        // iteration order.
        Collections.sort(contactArray, new Comparator<Contact>() {
            @Override
            public int compare(Contact c1, Contact c2) {
                return Long.signum(c1.contactId - c2.contactId);
            }
        });
        for (Contact contact : contactArray) {
            // Index that the raw contact insert will have in the batch; the back references below
            // use it to get that insert's new row ID. Example: a contact with one primary phone
            // uses indexes 0 to 4 (raw contact, name, phone, voice row, video row), so the next
            // contact's raw contact sits at 5.
            int rawContactId = operationList.size();
            // withYieldAllowed lets the provider yield its transaction between operations of this
            // long batch.
            operationList.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                    .withValue(RawContacts.ACCOUNT_NAME, account1.name)
                    .withValue(RawContacts.ACCOUNT_TYPE, account1.type)
                    .withYieldAllowed(true)
                    .build());
            operationList.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactId)
                    .withValue(StructuredName.DISPLAY_NAME, contact.displayName)
                    .withValue(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                    .withYieldAllowed(true)
                    .build());
            for (Phone phone : contact.phones) {
                operationList.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactId)
                        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phone.number)
                        .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, phone.type)
                        .withValue(ContactsContract.CommonDataKinds.Phone.LABEL, phone.label)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                        .withYieldAllowed(true).build());

                // Only numbers that came from Realm get the voice-call and video-call rows;
                // numbers found only in the system get just the phone row.
                if (phone.primary) {
                    // DATA1 holds this locally formatted number, and DATA3 holds the call prefix
                    // followed by it.
                    String formatNumber = PhoneUtils.formatNumberLocal(phone.number);
                    operationList.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactId)
                            .withValue(ContactsContract.Data.DATA2, LoginManager.getAppLabel())
                            .withValue(ContactsContract.Data.DATA3, voiceCall + formatNumber)
                            .withValue(ContactsContract.Data.DATA1, formatNumber)
                            .withValue(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/vnd.com.zenrimex.cyvabex.profile.voicecall")
                            .withYieldAllowed(true).build());
                    operationList.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactId)
                            .withValue(ContactsContract.Data.DATA2, LoginManager.getAppLabel())
                            .withValue(ContactsContract.Data.DATA3, videoCall + formatNumber)
                            .withValue(ContactsContract.Data.DATA1, formatNumber)
                            .withValue(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/vnd.com.zenrimex.cyvabex.profile.videocall")
                            .withYieldAllowed(true).build());
                }
            }
        }

        try {
            // An empty batch is skipped. Every exception is printed and counted in syncResult,
            // so the sync is retried later.
            if (operationList.size() > 0) {
                contentResolver.applyBatch(ContactsContract.AUTHORITY, operationList);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            syncResult.stats.numIoExceptions++;
        } catch (OperationApplicationException e) {
            e.printStackTrace();
            syncResult.stats.numIoExceptions++;
        } catch (Exception e) {
            e.printStackTrace();
            syncResult.stats.numIoExceptions++;
        }
    }

    /**
     * Finds the account's raw contacts and, in one batch, deletes each raw contact and its Data
     * rows. The raw-contact delete carries CALLER_IS_SYNCADAPTER=true, which the Contacts provider
     * treats as a sync-adapter delete that removes the row instead of only flagging it deleted.
     * Failures are only printed and are not counted in any SyncResult.
     */
    private void deleteContacts(Account account) {
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(RawContactQuery.uri,
                    RawContactQuery.projection,
                    RawContacts.ACCOUNT_NAME + "=? AND " + RawContacts.ACCOUNT_TYPE + "=?", new String[]{
                            account.name, account.type
                    }, null);
            ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String rawContactId = cursor.getString(0);
                    operationList.add(ContentProviderOperation.newDelete(RawContacts.CONTENT_URI.buildUpon()
                            .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build())
                            .withSelection(RawContacts._ID + "=?", new String[]{rawContactId})
                            .withYieldAllowed(true).build());
                    operationList.add(ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI)
                            .withSelection(ContactsContract.Data.RAW_CONTACT_ID + "=?", new String[]{rawContactId})
                            .withYieldAllowed(true).build());
                }
            }
            if (operationList.size() > 0) {
                contentResolver.applyBatch(ContactsContract.AUTHORITY, operationList);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the cursor even when the query or the batch throws.
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Builds the map, keyed by contactId, that onPerformSync turns into inserts.
     */
    private HashMap<Long, Contact> loadContacts() {
        final HashMap<Long, Contact> contacts = new HashMap<Long, Contact>();
        final Realm realm = RealmManager.getDefaultRealm();
        final RealmResults<com.zenrimex.cyvabex.contact.Contact> realmList = realm
                .where(com.zenrimex.cyvabex.contact.Contact.class)
                .findAll();
        final ArrayList<com.zenrimex.cyvabex.contact.Contact> array = new ArrayList<com.zenrimex.cyvabex.contact.Contact>();
        array.addAll(realmList);
        // Friends are sorted first, so when the count below limits the loop, friends are taken
        // ahead of the others.
        Collections.sort(array, ContactComparator.getInstance());
        // Only the first validSize entries of the sorted list are read; the rest are skipped.
        final int validSize = PhoneUtils.countValidUids(array);
        for (int i = 0; i < validSize; i++) {
            com.zenrimex.cyvabex.contact.Contact c = array.get(i);
            // Several Realm entries with the same h() value merge into one Contact, and each adds
            // its own primary Phone.
            Contact contact = contacts.get(c.h());
            if (contact == null) {
                contact = new Contact();
                contact.contactId = c.h();
            }
            final Phone phone = new Phone();
            phone.number = c.getValue();
            phone.primary = true;
            contact.phones.add(phone);
            // put runs for new and existing entries alike; for an existing entry it stores the
            // same object again.
            contacts.put(contact.contactId, contact);
        }
        fillDisplayNames(contacts);
        fillPhoneNumbers(contacts);
        // The Realm is closed only after the loop has copied what it needs into plain objects, so
        // the returned map does not depend on it.
        realm.close();
        return contacts;
    }

    private void fillDisplayNames(Map<Long, Contact> contacts) {
        // Scans all system contacts and fills names only for IDs present in the map; a contact
        // with no matching row keeps a null displayName.
        Cursor cursor = contentResolver.query(ContactQuery.uri, ContactQuery.projection, null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    long contactId = cursor.getLong(0);
                    Contact contact = contacts.get(contactId);
                    if (contact != null) {
                        contact.displayName = cursor.getString(1);
                    }
                }
            } catch (Exception e) {
                // A failure partway through the scan is printed, and the names filled so far are
                // kept.
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
    }

    private void fillPhoneNumbers(Map<Long, Contact> contacts) {
        // Scans every system phone row and attaches it to the Contact with the same contact ID;
        // rows for other contacts are ignored.
        Cursor cursor = contentResolver.query(PhoneQuery.uri, PhoneQuery.projection, null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    long contactId = cursor.getLong(3);
                    Contact contact = contacts.get(contactId);
                    if (contact != null) {
                        String rawNumber = cursor.getString(0);
                        // The raw number is formatted with the app's country code so it can be
                        // compared with the Realm numbers already in phones.
                        final String number = PhoneUtils.formatNumber(JApplication.getCountryCode(), rawNumber);
                        Phone phone = null;
                        // The first phone whose number equals the formatted value is reused, so a
                        // Realm number gains the system row's type and label instead of being
                        // added twice.
                        for (Phone p : contact.phones) {
                            if (p.number.equals(number)) {
                                phone = p;
                                break;
                            }
                        }
                        // A number not found becomes a non-primary phone, later inserted without
                        // call rows.
                        if (phone == null) {
                            phone = new Phone();
                            phone.primary = false;
                            contact.phones.add(phone);
                        }
                        // The stored number becomes the raw system text, which replaces the Realm
                        // value for a matched phone.
                        phone.number = rawNumber;
                        phone.type = cursor.getInt(1);
                        phone.label = cursor.getString(2);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
    }
}
