/*
 * Drives the account screen's avatar row end to end: it picks a gallery picture, crops it with the
 * crop screen's Done item, and checks that the cropped file becomes the profile thumbnail. Three
 * activities are chained by hand. The account screen starts the picker, the picker starts the crop
 * screen, and each one's started intent is read from its shadow and used to build the next. The
 * results are then handed back in reverse order: crop to picker, then picker to account. The
 * picker's result intent carries the cropped file's path, which the final checks compare with the
 * profile and decode for its width.
 */
package com.zenrimex.cyvabex.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyvabex.R;
import com.zenrimex.cyvabex.MainActivityPhotoTest;
import com.zenrimex.cyvabex.TestSession;
import com.zenrimex.cyvabex.account.ProfileManager;
import com.zenrimex.cyvabex.avatar.ImageCropActivity;
import com.zenrimex.cyvabex.avatar.MediaItem;
import com.zenrimex.cyvabex.avatar.MediaPickActivity;
import com.zenrimex.cyvabex.plus.PremiumManagerTest;
import com.zenrimex.cyvabex.view.AvatarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountPhotoRowTest {

    /** The photo row's avatar: a gallery picture, cropped with the crop screen's Done, becomes the account's photo at the avatar's size. */
    @Test
    public void pickedPhotoIsCroppedAndSet() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both storage permissions are granted before any screen is built, so the picker and crop
        // screens run without a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A logged-in profile is needed because the final check reads the thumbnail path from
        // ProfileManager.
        PremiumManagerTest.login("+15550000113");
        try (FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), "shot0.png"))) {
            // A blank 640×480 PNG at full quality. Its width differs from the expected avatar
            // size, so the final width check can only pass if the crop step resized it.
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Registers the Gallery provider class from MainActivityPhotoTest under the authority
        // "media" before the account screen is built.
        Robolectric.setupContentProvider(MainActivityPhotoTest.Gallery.class, "media");
        // The avatar row's widget frame holds the clickable avatar as its first child; clicking it
        // starts the picker for a result.
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        ((ViewGroup) AccountActivityTest.row(account, "avatar").findViewById(android.R.id.widget_frame)).getChildAt(0).performClick();
        Intent pickIntent = shadowOf(account).getNextStartedActivityForResult().intent;
        // The helper gets the pick intent and index 1, and hands back the picker activity, whose
        // next started activity is the crop screen.
        MediaPickActivity pick = MainActivityPhotoTest.tapInPicker(pickIntent, 1);
        Intent cropIntent = shadowOf(pick).getNextStartedActivityForResult().intent;
        ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class, cropIntent).setup().get();
        // Done, in the toolbar, once the picture shows
        ImageView picture = crop.findViewById(R.id.cv_crop_image);
        // The crop image loads asynchronously. Each poll advances the main looper 200 ms and
        // reports whether the drawable now has a real width, so the test does not press Done on an
        // empty view.
        TestSession.await(() -> {
            // the image loader hands its results over in batches, 200 ms apart
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return picture.getDrawable().getIntrinsicWidth() > 0;
        });
        Toolbar toolbar = crop.findViewById(R.id.toolbar);
        // The test requires Done to be visible once the picture shows, before it triggers it.
        assertTrue(toolbar.getMenu().findItem(R.id.action_done).isVisible());
        // Runs the menu item's action directly, as a tap on the toolbar item would.
        toolbar.getMenu().performIdentifierAction(R.id.action_done, 0);
        // Done finishes the crop screen only after its own work. Waiting here ensures the crop
        // result code and intent are set before they are forwarded.
        TestSession.await(crop::isFinishing);

        // The crop result must reach the picker first. The picker's own result intent, read on the
        // next lines, exists only after it has handled the crop.
        shadowOf(pick).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        shadowOf(account).receiveResult(pickIntent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        // The path in the picker's "out_media" MediaItem is the cropped file. The profile must end
        // up pointing at that same path.
        String cropped = ((MediaItem) shadowOf(pick).getResultIntent().getParcelableExtra("out_media")).path;
        // Setting the thumbnail happens after the account screen receives the result, so the test
        // polls rather than asserting at once.
        TestSession.await(() -> cropped.equals(ProfileManager.getInstance().getThumbnailLocal()));
        // The 640-pixel-wide source must come back at AvatarView.DEFAULT_SIZE wide.
        assertEquals(AvatarView.DEFAULT_SIZE, BitmapFactory.decodeFile(cropped).getWidth());
    }
}
