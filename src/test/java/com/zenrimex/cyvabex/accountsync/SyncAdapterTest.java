/*
 * Runs contact sync from end to end. Login makes one account of the app's type with automatic
 * contacts sync on. Turning on a call-settings switch leads ContactManager to pick up the phone
 * contact. The sync service, bound and started as the system would, then writes data rows into
 * SystemContacts, an in-memory provider registered for the contacts authority. Finally the test
 * checks that the rows' MIME types are declared in the service's CONTACTS_STRUCTURE metadata, and
 * that viewing the video row starts a video call to bob.
 */
package com.zenrimex.cyvabex.accountsync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v7.widget.RecyclerView;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcTestPeer;
import com.zenrimex.cyvabex.CallActivity;
import com.zenrimex.cyvabex.InvokeCallAcitivity;
import com.zenrimex.cyvabex.InvokeCallAcitivityTest;
import com.zenrimex.cyvabex.TestSession;
import com.zenrimex.cyvabex.call2.Person;
import com.zenrimex.cyvabex.contact.ContactManager;
import com.zenrimex.cyvabex.settings.SettingsCallActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SyncAdapterTest {

    /**
     * Login makes the sync account; the call settings' switch turns the sync on; the system's sync
     * writes a friend's voice and video rows, of the kinds the contacts structure names, and the
     * video row opened from the contacts calls.
     */
    @Test
    public void friendsRowsCall() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Contacts permissions are granted before anything reads or writes contacts, so permission
        // checks on that path pass.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        // Every content resolver call to ContactsContract.AUTHORITY from here on is answered by
        // SystemContacts.
        Robolectric.setupContentProvider(SystemContacts.class, ContactsContract.AUTHORITY);
        String bob = MtcTestPeer.addUser("+15550000502", "pw", "Bob");
        TestSession.signUpAndLogIn("+15550000501");
        // Exactly one account of the app's type must exist after login, with automatic sync for
        // contacts on.
        Account[] accounts = AccountManager.get(app).getAccountsByType(app.getString(R.string.account_type));
        assertEquals(1, accounts.length);
        assertTrue(ContentResolver.getSyncAutomatically(accounts[0], ContactsContract.AUTHORITY));

        SettingsCallActivity settings = Robolectric.buildActivity(SettingsCallActivity.class).setup().get();
        RecyclerView list = ((SettingsCallActivity.SettingsCallFragment) settings.getSupportFragmentManager()
                .findFragmentById(R.id.content)).getListView();
        // Measure specs of 0 leave both sizes unspecified; the 4000-pixel layout gives every
        // preference row a view holder.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        // The preference adapter implements PreferencePositionCallback, which maps a preference
        // key to its row position.
        int position = ((android.support.v7.preference.PreferenceGroup.PreferencePositionCallback) list.getAdapter())
                .getPreferenceAdapterPosition("settings_show_in_system_contacts");
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        assertTrue(SettingsCallActivity.SettingsCallFragment.isShowInSystemContacts(app));
        // Polls for up to ten seconds, running the main looper, until the contact's number is
        // known to ContactManager.
        TestSession.await(() -> ContactManager.hasContact("+15550000502"));

        Intent bind = new Intent("android.content.SyncAdapter").setPackage(app.getPackageName());
        ServiceInfo service = app.getPackageManager().resolveService(bind, PackageManager.GET_META_DATA).serviceInfo;
        assertEquals(SyncService.class.getName(), service.name);
        List<String> kinds = new ArrayList<>();
        // Walks the metadata XML and collects the android:mimeType of every ContactsDataKind
        // element; these are the row kinds the contacts structure declares for the account.
        XmlResourceParser structure = service.loadXmlMetaData(app.getPackageManager(), "android.provider.CONTACTS_STRUCTURE");
        while (structure.next() != XmlResourceParser.END_DOCUMENT) {
            if ("ContactsDataKind".equals(structure.getName())) {
                kinds.add(structure.getAttributeValue("http://schemas.android.com/apk/res/android", "mimeType"));
            }
        }
        IBinder binder = Robolectric.buildService(SyncService.class, bind).create().get().onBind(bind);
        CountDownLatch done = new CountDownLatch(1);
        // Makes the binder call appear to come from the system uid, as the platform's sync
        // manager's calls do.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        // startSync returns before the sync ends, so the test waits on a latch that onFinished
        // releases, for up to ten seconds.
        ISyncAdapter.Stub.asInterface(binder).startSync(new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult result) {
                done.countDown();
            }
        }, ContactsContract.AUTHORITY, accounts[0], new Bundle());
        assertTrue(done.await(10, TimeUnit.SECONDS));

        Uri video = null;
        int calls = 0;
        // Row index i was stored under id i + 1, so a matching row's URI points back to the same
        // ContentValues through getType and query.
        for (int i = 0; i < SystemContacts.rows.size(); i++) {
            String mime = SystemContacts.rows.get(i).getAsString(ContactsContract.Data.MIMETYPE);
            // Matches MIME types ending in .profile.voicecall or .profile.videocall; each must be
            // a declared kind and carry bob's number in DATA1.
            if (mime != null && mime.matches(".*\\.profile\\.v(oice|ideo)call")) {
                calls++;
                assertTrue(kinds.contains(mime));
                assertEquals("+15550000502", SystemContacts.rows.get(i).getAsString(ContactsContract.Data.DATA1));
                // The last match is kept, and the test treats it as the video row; this holds only
                // if the voice row is inserted first.
                video = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, i + 1);
            }
        }
        // Exactly two call rows: one voice and one video for the single contact.
        assertEquals(2, calls);

        Intent view = new Intent(Intent.ACTION_VIEW, video);
        // resolveType reaches SystemContacts.getType, which returns the stored row's MIME type;
        // with that type, the VIEW intent must resolve to InvokeCallAcitivity.
        view.setDataAndType(video, view.resolveType(app));
        assertEquals(InvokeCallAcitivity.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        // setClass aims the same data and type at the activity directly, so its setup handles the
        // row as a contacts app's tap would.
        Robolectric.buildActivity(InvokeCallAcitivity.class, view.setClass(app, InvokeCallAcitivity.class)).setup();
        TestSession.settle();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals(bob, ((Person) call.getParcelableExtra("person")).uid);
        // The video extra is true because the opened row is the video call kind.
        assertTrue(call.getBooleanExtra("video", false));
    }

    /** The phone's contacts: Bob (contact 1) with his number; keeps every row inserted, row N under data/N. */
    public static class SystemContacts extends InvokeCallAcitivityTest.SyncedRows {
        /**
         * Static and only ever appended to, so every inserted row stays for the life of the class.
         */
        static final List<ContentValues> rows = new ArrayList<>();

        /**
         * Paths under /data/phones and /contacts return Bob's single row; /data/N returns the N-th
         * inserted row; any other path gives an empty cursor. A null projection defaults to DATA1,
         * MIMETYPE and DATA4. A column missing from a row comes back null from ContentValues.get.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            ContentValues bob = new ContentValues();
            bob.put(Phone.CONTACT_ID, 1L);
            bob.put(ContactsContract.Contacts._ID, 1L);
            bob.put(Phone.DISPLAY_NAME, "Bob");
            bob.put(ContactsContract.Contacts.DISPLAY_NAME_PRIMARY, "Bob");
            bob.put(Phone.NUMBER, "+15550000502");
            bob.put(Phone.TYPE, Phone.TYPE_MOBILE);
            List<ContentValues> found = new ArrayList<>();
            // The phones check must come before the /data/ branch, because /data/phones also
            // starts with /data/.
            if (uri.getPath().startsWith("/data/phones") || uri.getPath().equals("/contacts")) {
                found.add(bob);
            } else if (uri.getPath().startsWith("/data/")) {
                // For example, /data/3 parses to id 3 and reads rows index 2.
                found.add(rows.get((int) ContentUris.parseId(uri) - 1));
            }
            if (projection == null) {
                projection = new String[]{ContactsContract.Data.DATA1, ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA4};
            }
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues row : found) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = row.get(projection[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            // The new row's id is the list size after adding, so the first insert gets id 1,
            // matching the id - 1 lookups in query and getType.
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public String getType(Uri uri) {
            // Gives the type of the row the URI names, which is what resolveType returns for a
            // VIEW intent on that row.
            return rows.get((int) ContentUris.parseId(uri) - 1).getAsString(ContactsContract.Data.MIMETYPE);
        }
    }
}
