/*
 * Opens My QR code through MyQRActivity.launch from a plain host activity and reads the code back
 * from the shown bitmap with ZXing. The decoded text must equal InviteText.getInviteUrl() for the
 * logged-in phone. The scan button first requests CAMERA. After the grant is replayed under
 * request code 1008, the activity starts ScanQRActivity.
 */
package com.zenrimex.cyvabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvabex.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zenrimex.cyvabex.plus.PremiumManagerTest;
import com.zenrimex.cyvabex.share2.InviteText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyQRActivityTest {

    /**
     * My QR code from the drawer: the code holds the invite URL of the account; scanning asks for
     * the camera first and opens the scanner once it is granted.
     */
    @Test
    public void showsInviteCodeAndOpensScanner() throws Exception {
        PremiumManagerTest.login("+15550000091");
        // launch needs an Activity to start from; the intent it started is taken from this host.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MyQRActivity.launch(host, 0);
        MyQRActivity activity = Robolectric.buildActivity(MyQRActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();

        assertEquals("Me", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());
        Bitmap qr = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.iv_qr_code)).getDrawable()).getBitmap();
        // One ARGB int per pixel, stored row-major; a 300×300 code gives 90000 ints.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // RGBLuminanceSource turns ARGB into luminance and HybridBinarizer thresholds it to black
        // and white. QRCodeReader then throws if no code is found, which fails the test through
        // the declared throws clause.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        assertEquals(InviteText.getInviteUrl(), text);
        // The "+" of the phone number is URL-encoded as %2B in the u parameter.
        assertTrue(text.endsWith("/u?u=%2B15550000091"));

        activity.findViewById(R.id.iv_scan).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Robolectric does not call back after a permission request, so the result is delivered by
        // hand with code 1008.
        activity.onRequestPermissionsResult(1008, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent scan = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScanQRActivity.class.getName(), scan.getComponent().getClassName());
    }
}
