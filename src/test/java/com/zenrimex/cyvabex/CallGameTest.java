package com.zenrimex.cyvabex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static com.zenrimex.cyvabex.TestSession.login;
import static com.zenrimex.cyvabex.TestSession.settle;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcTestPeer;
import com.cyvabex.cloud.lemon.MtcUser;
import com.cyvabex.ui.CallDelegate;
import com.zenrimex.cyvabex.call2.Person;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CallGameTest {

    /** The game button of an answered call starts the two-player game at its ready screen. */
    @Test
    public void gameStartsInTheCall() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        String bob = MtcTestPeer.addUser("+15550000198", "pw", "Bob");
        MtcTestPeer.addUser("+15550000197", "pw", "Me");
        login("+15550000197");
        CallDelegate.startCall(Person.create(MtcUser.Mtc_UserFormUri(3, "+15550000198"), bob, "Bob"), false, "test");
        CallActivity call = Robolectric.buildActivity(CallActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        settle();
        MtcTestPeer.answer(call.callId2);
        settle();

        call.findViewById(R.id.call_button_game_switch).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        View scene = call.findViewById(R.id.my_game_view);
        assertEquals(View.VISIBLE, scene.findViewById(R.id.ready).getVisibility());
        assertEquals(View.VISIBLE, scene.findViewById(R.id.game_over_button).getVisibility());
    }
}
