/*
 * Checks BannerManager on MainActivity using a banners JSON file and an image in a temporary
 * folder that BannerServer serves. After a login, MainActivity is started and the test waits for
 * the banner view to appear. A click hides it and starts WebViewActivity with the entry's eventUrl
 * as extra_url. The file is then rewritten with an entry whose end time has passed. The test waits
 * until BannerManager holds that entry's URL and runs the looper further, and the banner must stay
 * GONE.
 */
package com.zenrimex.cyvabex.banner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.cyvabex.R;
import com.zenrimex.cyvabex.MainActivity;
import com.zenrimex.cyvabex.TestSession;
import com.zenrimex.cyvabex.WebViewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BannerManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** On the first start after the first login the server's banner shows, and a tap opens its page; an expired one stays hidden. */
    @Test
    public void serverBannerShowsAndOpensItsPage() throws Exception {
        TestSession.signUpAndLogIn("+15550000001");
        File data = folder.newFile("banners.json");
        // A PNG from the app's own resources is copied under the name imgUrl gives, so the loader
        // gets an image it can decode.
        Files.copy(new File("src/main/res/drawable/tab_overflow_background.png").toPath(), new File(folder.getRoot(), "sale.png").toPath());
        // endTime is in Unix seconds: now plus 3600 is an hour ahead; the second entry's end -
        // 7200 is an hour in the past.
        long end = System.currentTimeMillis() / 1000 + 3600;
        Files.write(data.toPath(), ("[{\"imgUrl\":\"sale.png\",\"eventUrl\":\"https://shop.example/sale\",\"endTime\":" + end + "}]")
                .getBytes(StandardCharsets.UTF_8));
        // BannerServer.start() returns the server, and from now on it serves the contents of this
        // file.
        BannerServer.start().data = data;

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View banner = main.findViewById(R.id.rl_banner);
        // the image loader hands its results on after a delay on its own thread's clock
        for (int i = 0; i < 200 && banner.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.performClick();
        // Tapping the banner hides it as well as opening its page.
        assertEquals(View.GONE, banner.getVisibility());
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://shop.example/sale", page.getStringExtra("extra_url"));

        // an expired banner stays hidden, though its image loads
        Files.copy(new File(folder.getRoot(), "sale.png").toPath(), new File(folder.getRoot(), "old.png").toPath());
        Files.write(data.toPath(), ("[{\"imgUrl\":\"old.png\",\"eventUrl\":\"https://shop.example/old\",\"endTime\":" + (end - 7200) + "}]")
                .getBytes(StandardCharsets.UTF_8));
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Holding the old entry's URL shows that the expired data was fetched, so the GONE check
        // below reflects the expiry rather than data not yet loaded.
        TestSession.await(() -> "https://shop.example/old".equals(BannerManager.getInstance().getEventUrl(next)));
        // 100 rounds, about 1 s real and 10 s of looper time, give the image result time to arrive
        // and be refused.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(View.GONE, next.findViewById(R.id.rl_banner).getVisibility());
    }
}
