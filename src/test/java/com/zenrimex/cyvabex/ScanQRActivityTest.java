/*
 * Feeds decoded QR results straight to ScanQRActivity.handleDecode, with no camera, and checks the
 * InfoActivity intent that follows. Two payloads are tried. The first is the invite URL of one
 * logged-in user, read before the session switches to a second user. The second is a JSON object
 * with qr_uri and qr_name. After each decode, TestSession.settle drains the database worker and
 * the main looper, and 200 ms more of looper time lets delayed posts start the profile.
 */
package com.zenrimex.cyvabex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.cyvabex.cloud.lemon.MtcTestPeer;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.zenrimex.cyvabex.call2.Person;
import com.zenrimex.cyvabex.share2.InviteText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ScanQRActivityTest {

    /** The app's own QR code of one user, scanned by another, opens the first user's profile. */
    @Test
    public void scannedQrCodeOpensTheProfile() throws Exception {
        String alice = MtcTestPeer.addUser("+15550000199", "pw", "Alice");
        TestSession.login("+15550000199");
        // Read while alice is logged in, so the URL is hers; the session then changes, so the scan
        // is made by a different user.
        String qr = InviteText.getInviteUrl();
        TestSession.signUpAndLogIn("+15550000200");

        // ShadowMediaPlayer rejects a data source it has no media info for, so an empty info is
        // supplied for every source the scan screen may play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ScanQRActivity.start(host, 0);
        ScanQRActivity scan = Robolectric.buildActivity(ScanQRActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // Hands over the text as if the camera had decoded it; raw bytes and result points are
        // left null.
        scan.handleDecode(new Result(qr, null, null, BarcodeFormat.QR_CODE));
        TestSession.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent info = shadowOf(scan).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), info.getComponent().getClassName());
        // The Person extra carries the uid that addUser returned for alice, not just a matching
        // name.
        assertEquals(alice, ((Person) info.getParcelableExtra("person")).uid);

        // A JSON code that names a user who is no relation yet opens that user's profile too.
        String carol = MtcTestPeer.addUser("+15550000201", "pw", "Carol");
        ScanQRActivity.start(host, 0);
        scan = Robolectric.buildActivity(ScanQRActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // The qr_uri value uses the phone:<number> form with carol's number, so the profile is
        // found through the service rather than an existing relation.
        scan.handleDecode(new Result("{\"qr_uri\":\"phone:+15550000201\",\"qr_name\":\"Carol\"}", null, null, BarcodeFormat.QR_CODE));
        TestSession.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        info = shadowOf(scan).getNextStartedActivity();
        assertEquals(carol, ((Person) info.getParcelableExtra("person")).uid);
        assertEquals("Carol", ((Person) info.getParcelableExtra("person")).displayName);
    }
}
