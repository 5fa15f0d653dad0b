/*
 * Starts the full-screen image preview with one chat image that points at a missing file and
 * carries an expiry time. It waits until the failure panel is visible and checks that the panel's
 * message is the expired-file text.
 */
package com.zenrimex.cyvabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cyvabex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ImagePreviewActivityTest {

    /** A chat image whose file has expired opens full screen and says that it has expired. */
    @Test
    public void expiredImageSaysSo() throws Exception {
        TestSession.signUpAndLogIn("+15550000196");
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        ImagePreviewActivity.ImageItem item = new ImagePreviewActivity.ImageItem();
        // The URL names a file that does not exist, so the load must fail; the thumbnail uses the
        // same URL, so no thumbnail loads either.
        item.remoteUrl = "file:///nonexistent/expired.jpg";
        item.thumbnailUrl = item.remoteUrl;
        // Sets an expiry on the item; with it, the failure text expected below is the expired one.
        item.expireTime = 1;
        ArrayList<ImagePreviewActivity.ImageItem> items = new ArrayList<>();
        items.add(item);
        // The decor view is passed as the view the preview starts from; the started intent is then
        // read from the chat activity's shadow.
        ImagePreviewActivity.start(chat, chat.getWindow().getDecorView(), items, false);
        ImagePreviewActivity activity = Robolectric.buildActivity(ImagePreviewActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup().get();

        View failed = activity.findViewById(R.id.rl_failed);
        // The image loader batches its results on its own clock, which runs with the main looper's.
        for (int i = 0; i < 50 && failed.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        assertTrue(failed.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.file_expired),
                ((TextView) activity.findViewById(R.id.tv_error)).getText().toString());
    }
}
