package com.zenrimex.cyvabex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.Toolbar;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcTestPeer;
import com.cyvabex.cloud.lemon.MtcUser;
import com.zenrimex.cyvabex.call2.Person;
import com.zenrimex.cyvabex.data2.RealmManager;
import com.zenrimex.cyvabex.message.CallLog;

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

    /** The Messages tab's camera sends the photo taken to each friend picked there, each stored as sent. */
    @Test
    public void photoFromTheMainScreenIsSentToEachPickedFriend() throws Exception {
        String bob = MtcTestPeer.addUser("+15550002201", "pw", "Bob");
        String carol = MtcTestPeer.addUser("+15550002202", "pw", "Carol");
        TestSession.signUpAndLogIn("+15550002200");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("tab_index", 0)).setup().get();
        Toolbar toolbar = main.tabFragments.get(0).getView().findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_camera, 0);
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(15, asked.requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        main.onRequestPermissionsResult(15, asked.requestedPermissions, new int[]{0, 0, 0});
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), camera.intent.getComponent().getClassName());

        File png = new File(main.getCacheDir(), "taken.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<Person> picked = new ArrayList<>();
        picked.add(Person.create(MtcUser.Mtc_UserFormUri(3, "+15550002201"), bob, "Bob"));
        picked.add(Person.create(MtcUser.Mtc_UserFormUri(3, "+15550002202"), carol, "Carol"));
        shadowOf(main).receiveResult(camera.intent, 101, new Intent().putExtra("taken_path", png.getPath())
                .putParcelableArrayListExtra("picked_persons", picked));
        TestSession.await(() -> state(bob) == 101 && state(carol) == 101);
    }

    private static int state(String uid) {
        CallLog log = RealmManager.getDefaultRealm().where(CallLog.class).equalTo("uid", uid).equalTo("type", 6).findFirst();
        return log == null ? 0 : log.getState();
    }
}
