/*
 * Checks the call entry activity on four routes. With no logged-in user, a call link sends the
 * user to the launch screen. After login, a call link, the video call action and a contacts data
 * uri must each start CallActivity for the same peer. SyncedRows serves the contacts data for the
 * last route, and the open helper builds the entry from a VIEW intent and requires it to finish at
 * once.
 */
package com.zenrimex.cyvabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.zenrimex.cyvabex.TestSession.settle;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.cyvabex.cloud.lemon.MtcProf;
import com.cyvabex.cloud.lemon.MtcTestPeer;
import com.cyvabex.cloud.lemon.MtcUeDb;
import com.cyvabex.cloud.lemon.MtcUser;
import com.cyvabex.ui.LoginManager;
import com.zenrimex.cyvabex.call2.Person;
import com.zenrimex.cyvabex.login.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InvokeCallAcitivityTest {

    /** Without a user the call entry opens the launch screen; with one, a call link, the video call action or a synced contact row calls. */
    @Test
    public void callLinkCallsOnlyWhenLoggedIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Uri link = Uri.parse("cyvabex://+15550000402?type=voice");
        // No user has logged in yet at this point, so the entry must redirect instead of calling.
        InvokeCallAcitivity entry = open(link);
        Intent launch = shadowOf(entry).getNextStartedActivity();
        // The launch intent is implicit, set by action and by this app's package rather than by
        // class.
        assertEquals(LaunchActivity.ACTION_LAUNCH, launch.getAction());
        assertEquals(app.getPackageName(), launch.getPackage());

        MtcTestPeer.addUser("+15550000401", "pw", "Me");
        String bob = MtcTestPeer.addUser("+15550000402", "pw", "Bob");
        // isAccountValid must accept the freshly added account before the password and login calls
        // below use it.
        assertTrue(LaunchActivity.isAccountValid("+15550000401"));
        // Logs in by hand: stores the password, marks the current profile user as logged in and
        // starts login; settle lets the session come up.
        MtcUeDb.Mtc_UeDbSetPassword("pw");
        LoginManager.setLoginedUser(MtcProf.Mtc_ProfGetCurUser());
        LoginManager.login(1);
        settle();
        // Clears the intents recorded during login, so the next read returns the call and not a
        // screen that login started.
        shadowOf(app).clearNextStartedActivities();

        // The same link as before, now with a session; the check reads video with a default of
        // true, so false shows the voice type was applied.
        open(link);
        settle();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals(bob, ((Person) call.getParcelableExtra("person")).uid);
        assertFalse(call.getBooleanExtra("video", true));

        // The video call action carries the uid, the uri and a scenario as extras instead of a
        // data uri; the resolve check shows the manifest routes that action to this activity.
        Intent video = new Intent("com.zenrimex.cyvabex.action.videocall").putExtra("extra_uid", bob)
                .putExtra("extra_uri", MtcUser.Mtc_UserFormUri(3, "+15550000402")).putExtra("extra_scenario", "test");
        assertEquals(InvokeCallAcitivity.class.getName(), app.getPackageManager().resolveActivity(video, 0).activityInfo.name);
        Robolectric.buildActivity(InvokeCallAcitivity.class, video).setup();
        call = shadowOf(app).getNextStartedActivity();
        assertEquals(bob, ((Person) call.getParcelableExtra("person")).uid);
        // The default here is false, so true shows the action produced a video call.
        assertTrue(call.getBooleanExtra("video", false));

        // Registers SyncedRows under the contacts authority, so a query on the data uri reaches
        // it.
        Robolectric.setupContentProvider(SyncedRows.class, "com.android.contacts");
        // SyncedRows ignores the uri, so any row id gets the same single row.
        open(Uri.parse("content://com.android.contacts/data/7"));
        settle();
        call = shadowOf(app).getNextStartedActivity();
        assertEquals(bob, ((Person) call.getParcelableExtra("person")).uid);
        // The row's mime type is the app's video call type, and the call started from it must be a
        // video call.
        assertTrue(call.getBooleanExtra("video", false));
    }

    /** The contacts provider with the video call row that the sync adapter writes for a friend. */
    public static class SyncedRows extends ContentProvider {
        /**
         * Returns one row for every query, whatever the uri, projection, selection or sort: DATA1
         * holds the peer's phone account, MIMETYPE the app's video call type and DATA4 null.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor rows = new MatrixCursor(new String[]{ContactsContract.Data.DATA1, ContactsContract.Data.MIMETYPE,
                    ContactsContract.Data.DATA4});
            rows.addRow(new Object[]{"+15550000402", "vnd.android.cursor.item/vnd.com.zenrimex.cyvabex.profile.videocall", null});
            return rows;
        }

        @Override
        public boolean onCreate() {
            // No setup is needed; returning true reports the provider as loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not stored: insert returns null, and delete and update report zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Builds the entry from an explicit VIEW intent for the uri and requires it to finish during
     * setup. The returned activity's shadow holds what it started, though the logged-in routes
     * read the call from the application's shadow.
     */
    private static InvokeCallAcitivity open(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).setClass(RuntimeEnvironment.getApplication(), InvokeCallAcitivity.class);
        InvokeCallAcitivity activity = Robolectric.buildActivity(InvokeCallAcitivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
        return activity;
    }
}
