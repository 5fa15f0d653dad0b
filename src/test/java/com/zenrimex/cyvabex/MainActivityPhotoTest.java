/*
 * Sends a gallery photo from the Messages tab's camera to two friends, going through each screen
 * the user would see. Robolectric does not pass results between activities, so each intent is
 * captured with getNextStartedActivityForResult and its result is fed back by hand. The chain runs
 * camera, then picker, then preview, then back to the picker, back to the camera, then the friend
 * list, and finally back to the main screen. Gallery stands in for the media content provider and
 * lists only the "shot" files in the cache directory. state() polls the stored call log until each
 * send is recorded.
 */
package com.zenrimex.cyvabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcTestPeer;
import com.cyvabex.cloud.lemon.MtcUser;
import com.zenrimex.cyvabex.avatar.MediaItem;
import com.zenrimex.cyvabex.avatar.MediaPickActivity;
import com.zenrimex.cyvabex.call2.Person;
import com.zenrimex.cyvabex.data2.RealmManager;
import com.zenrimex.cyvabex.message.CallLog;
import com.zenrimex.cyvabex.ui.media.MediaPreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainActivityPhotoTest {

    /** The Messages tab's camera sends a gallery picture, chosen in its preview, to each friend picked there, each stored as sent. */
    @Test
    public void photoFromTheMainScreenIsSentToEachPickedFriend() throws Exception {
        // addUser returns the uid; the two uids later key the CallLog lookups in state().
        String bob = MtcTestPeer.addUser("+15550002201", "pw", "Bob");
        String carol = MtcTestPeer.addUser("+15550002202", "pw", "Carol");
        TestSession.signUpAndLogIn("+15550002200");
        // tab_index 0 selects the Messages tab, whose toolbar carries the camera action.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("tab_index", 0)).setup().get();
        Toolbar toolbar = main.tabFragments.get(0).getView().findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_camera, 0);
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // The permission result is replayed by hand with request code 15 and three grant values of
        // 0 (PERMISSION_GRANTED).
        assertEquals(15, asked.requestCode);
        // Granting in the shadow as well keeps later permission checks consistent with the
        // replayed result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        main.onRequestPermissionsResult(15, asked.requestedPermissions, new int[]{0, 0, 0});
        // camera.intent is kept so that the camera's result can be routed back to main at the end.
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), camera.intent.getComponent().getClassName());

        // Registers Gallery under the "media" authority so that media queries reach it.
        Robolectric.setupContentProvider(Gallery.class, "media");
        CameraActivity cam = Robolectric.buildActivity(CameraActivity.class, camera.intent).setup().get();
        TestSession.settle();
        // the gallery button as a user sees it with no photo yet: shown, in the window, at least 48 dp
        View gallery = ((ViewGroup) ((ViewGroup) cam.findViewById(R.id.jcameraview)).getChildAt(1)).getChildAt(0);
        // 48 dp in pixels: density 1.0 gives 48 px, density 2.0 gives 96 px.
        float dp48 = 48 * cam.getResources().getDisplayMetrics().density;
        assertTrue(gallery.isShown() && TestSession.isOnScreen(gallery) && gallery.getWidth() >= dp48 && gallery.getHeight() >= dp48);
        // Then the gallery holds three pictures; the third one in the picker is previewed and sent.
        for (int i = 0; i < 3; i++) {
            // The files are written only after the button check, so that check sees an empty
            // gallery.
            try (FileOutputStream out = new FileOutputStream(new File(main.getCacheDir(), "shot" + i + ".png"))) {
                Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        gallery.performClick();
        Intent pickIntent = shadowOf(cam).getNextStartedActivityForResult().intent;
        // Position 2 is the third row; the assertion below expects it to be shot0.png, the file
        // with the lowest date_added.
        MediaPickActivity pick = tapInPicker(pickIntent, 2);
        Intent previewIntent = shadowOf(pick).getNextStartedActivityForResult().intent;
        MediaPreviewActivity preview = Robolectric.buildActivity(MediaPreviewActivity.class, previewIntent).setup().get();
        TestSession.settle();
        preview.findViewById(R.id.tvDone).performClick();
        // The preview's result goes to the picker, which turns it into its own "out_media" result.
        shadowOf(pick).receiveResult(previewIntent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        MediaItem chosen = shadowOf(pick).getResultIntent().getParcelableExtra("out_media");
        assertEquals(new File(main.getCacheDir(), "shot0.png").getPath(), chosen == null ? null : chosen.path);
        // The picker's result is delivered to the camera, which then starts the friend picker.
        shadowOf(cam).receiveResult(pickIntent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        ArrayList<Person> picked = new ArrayList<>();
        picked.add(Person.create(MtcUser.Mtc_UserFormUri(3, "+15550002201"), bob, "Bob"));
        picked.add(Person.create(MtcUser.Mtc_UserFormUri(3, "+15550002202"), carol, "Carol"));
        // Stands in for the friend picker's reply: RESULT_OK with both people under
        // "picked_persons".
        shadowOf(cam).receiveResult(shadowOf(cam).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("picked_persons", picked));
        // The camera's result reaches main, which sends the photo to each picked person.
        shadowOf(main).receiveResult(camera.intent, shadowOf(cam).getResultCode(), shadowOf(cam).getResultIntent());
        // Polls until state() returns 101 for both uids; state() returns 0 until a log exists.
        TestSession.await(() -> state(bob) == 101 && state(carol) == 101);
    }

    /** Opens the picker that the intent starts and taps its row at the position. */
    public static MediaPickActivity tapInPicker(Intent pickIntent, int position) throws Exception {
        MediaPickActivity pick = Robolectric.buildActivity(MediaPickActivity.class, pickIntent).setup().get();
        // settle() lets the adapter load its rows; findViewHolderForAdapterPosition returns null
        // for a row that has not been laid out.
        TestSession.settle();
        ((RecyclerView) pick.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(position).itemView.performClick();
        return pick;
    }

    /** The phone's gallery: the pictures in the app's cache directory, the later named the newer. */
    public static class Gallery extends InvokeCallAcitivityTest.SyncedRows {
        /**
         * Every query builds a fresh cursor from the cache directory, so files written after
         * registration still appear.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The column names follow MediaStore's, which are the ones the picker reads.
            MatrixCursor rows = new MatrixCursor(new String[]{"_display_name", "_data", "_size", "mime_type", "date_added", "duration"});
            File[] shots = RuntimeEnvironment.getApplication().getCacheDir().listFiles((dir, name) -> name.startsWith("shot"));
            // Only URIs whose path contains "images" get rows; any other query, such as one for
            // video, gets an empty cursor.
            for (int i = 0; uri.getPath().contains("images") && i < shots.length; i++) {
                // date_added is the character after "shot", so shot2.png ranks newest and
                // shot0.png oldest, whatever order listFiles returns.
                rows.addRow(new Object[]{shots[i].getName(), shots[i].getPath(), shots[i].length(), "image/png", shots[i].getName().charAt(4), 0});
            }
            return rows;
        }
    }

    /**
     * Returns 0 when no log of type 6 exists yet for the uid.
     */
    private static int state(String uid) {
        CallLog log = RealmManager.getDefaultRealm().where(CallLog.class).equalTo("uid", uid).equalTo("type", 6).findFirst();
        return log == null ? 0 : log.getState();
    }
}
