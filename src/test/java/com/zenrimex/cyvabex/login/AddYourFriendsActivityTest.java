/*
 * Registers a fake contacts provider holding one phone contact whose number belongs to a test
 * peer, signs up a new user and starts MainActivity, which syncs contacts into Realm. Once some
 * Contact has a uid, the test opens AddYourFriendsActivity and looks for the peer's row in its
 * list through MainActivityTest.row.
 */
package com.zenrimex.cyvabex.login;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcTestPeer;
import com.zenrimex.cyvabex.InvokeCallAcitivityTest;
import com.zenrimex.cyvabex.MainActivity;
import com.zenrimex.cyvabex.MainActivityTest;
import com.zenrimex.cyvabex.TestSession;
import com.zenrimex.cyvabex.contact.Contact;
import com.zenrimex.cyvabex.data2.RealmManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AddYourFriendsActivityTest {

    /** A phone contact who uses the app is listed on "add your friends" once the contacts are synced. */
    @Test
    public void contactWhoUsesTheAppIsListed() throws Exception {
        MtcTestPeer.addUser("+12025550147", "pw", "Bob");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Installs PhoneContacts under the contacts authority, so queries there return the single
        // row below.
        Robolectric.setupContentProvider(PhoneContacts.class, "com.android.contacts");
        TestSession.signUpAndLogIn("+12025550148");
        Robolectric.buildActivity(MainActivity.class).setup();
        // Polls up to 100 times, 50 ms apart (about five seconds in all), until the sync has
        // matched a contact to a user and stored its uid.
        for (int i = 0; i < 100 && RealmManager.getDefaultRealm().where(Contact.class).isNotNull("uid").count() == 0; i++) {
            Thread.sleep(50);
            TestSession.settle();
        }
        AddYourFriendsActivity activity = Robolectric.buildActivity(AddYourFriendsActivity.class).setup().get();
        // Settles after building the screen so its list has loaded before the row lookup.
        TestSession.settle();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertNotNull(MainActivityTest.row(list, "Bob"));
    }

    /** The phone's contacts: one, Bob. */
    public static class PhoneContacts extends InvokeCallAcitivityTest.SyncedRows {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The columns are contact id, display name and the data1 number; every query returns
            // this same row whatever the uri, projection or selection.
            MatrixCursor cursor = new MatrixCursor(new String[] {"contact_id", "display_name", "data1"});
            cursor.addRow(new Object[] {1L, "Bob", "+12025550147"});
            return cursor;
        }
    }
}
