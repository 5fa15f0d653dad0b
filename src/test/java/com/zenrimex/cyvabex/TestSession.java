package com.zenrimex.cyvabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcProf;
import com.cyvabex.cloud.lemon.MtcTestPeer;
import com.cyvabex.cloud.lemon.MtcUeDb;
import com.cyvabex.ui.LoginManager;
import com.zenrimex.cyvabex.data2.TaskRunner;
import com.zenrimex.cyvabex.login.LaunchActivity;
import com.zenrimex.cyvabex.net.LocalServer;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The login and the waits that the job tests share. */
public final class TestSession {

    /** Lets the app's database worker and then the main looper finish what they have, four times. */
    public static void settle() throws Exception {
        for (int i = 0; i < 4; i++) {
            TaskRunner.submit(() -> { }).get();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the main looper until done holds, for at most ten seconds. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Whether the view is laid out with a height, wholly above the bottom of its window. */
    public static boolean isOnScreen(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return view.getHeight() > 0 && at[1] + view.getHeight() <= view.getRootView().getHeight();
    }

    /** Sends a touch at (x, y), in window pixels, through the view's window, as a finger does; then runs the main looper. */
    public static void touch(View view, int action, float x, float y) {
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Logs in as the app does after sign-up, as a user signed up with the password "pw", with the
     * outside servers' stand-ins started on this machine.
     */
    public static void login(String phone) throws Exception {
        LocalServer.startAll();
        assertTrue(LaunchActivity.isAccountValid(phone));
        MtcUeDb.Mtc_UeDbSetPassword("pw");
        LoginManager.setLoginedUser(MtcProf.Mtc_ProfGetCurUser());
        LoginManager.login(1);
        settle();
        assertTrue(LoginManager.isLoggedIn());
    }

    /** Signs the user up on the service as "Me", then logs in. */
    public static void signUpAndLogIn(String phone) throws Exception {
        MtcTestPeer.addUser(phone, "pw", "Me");
        login(phone);
    }

    /** The user, logged in, answers Bob's voice call on the call screen; returns the screen, talking. */
    public static CallActivity answerBobsCall() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        String bob = MtcTestPeer.addUser("+15550000032", "pw", "Bob");
        String me = MtcTestPeer.addUser("+15550000031", "pw", "Me");
        login("+15550000031");
        MtcTestPeer.call(bob, me, false);
        settle();
        CallActivity call = Robolectric.buildActivity(CallActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        settle();
        // the ringing screen's answer lies at the bar's start, apart from the decline at its end
        View answer = call.findViewById(R.id.call_answer);
        View decline = call.findViewById(R.id.call_decline);
        int[] a = new int[2];
        int[] d = new int[2];
        answer.getLocationInWindow(a);
        decline.getLocationInWindow(d);
        assertTrue(isOnScreen(decline) && isOnScreen(answer) && a[0] + answer.getWidth() <= d[0]);
        // the answer is slid from its centre to the decline's, the bar's end
        float y = a[1] + answer.getHeight() / 2f;
        touch(answer, MotionEvent.ACTION_DOWN, a[0] + answer.getWidth() / 2f, y);
        touch(answer, MotionEvent.ACTION_MOVE, d[0] + decline.getWidth() / 2f, y);
        touch(answer, MotionEvent.ACTION_UP, d[0] + decline.getWidth() / 2f, y);
        settle();
        assertEquals(7, call.callState2);
        return call;
    }
}
