/*
 * Follows a signed-up user from the main screen to the theme list twice: once through a
 * change_theme deep link delivered as a new intent, and once through the navigation drawer. It
 * then checks the marked theme and the ids stored when themes are picked. nextScreen skips started
 * intents without a component, and pick clicks list rows by their shown name, so the test does not
 * depend on positions.
 */
package com.zenrimex.cyvabex.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.widget.ListView;

import com.cyvabex.R;
import com.cyvabex.ui.ThemeManager;
import com.zenrimex.cyvabex.MainActivity;
import com.zenrimex.cyvabex.TestSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ThemeActivityTest {

    /**
     * The change_theme link and the drawer open the theme list with the current theme marked; a
     * pure theme is applied, a personality theme the user has not paid for gives way to the default.
     */
    @Test
    public void themePickedFromTheDrawerIsApplied() throws Exception {
        TestSession.signUpAndLogIn("+15550600");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        TestSession.settle();
        MainActivity main = c.get();
        // The extra_from_uri deep link named change_theme must start the theme screen.
        c.newIntent(new Intent().putExtra("extra_from_uri", Uri.parse("https://app.local/open?source=push&name=change_theme")));
        TestSession.settle();
        assertEquals(ThemeActivity.class.getName(), nextScreen(main).getComponent().getClassName());

        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_theme, 0);
        // The drawer item's action is checked only after 300 ms of main-looper time pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ThemeActivity theme = Robolectric.buildActivity(ThemeActivity.class, nextScreen(main)).setup().get();
        ListView list = theme.findViewById(R.id.list_view);
        // Rose red is expected as the marked theme at the start.
        assertEquals(theme.getString(R.string.theme_rose_red), list.getItemAtPosition(list.getCheckedItemPosition()));

        pick(list, theme.getString(R.string.theme_blue));
        // Picking blue is expected to store theme id 5.
        assertEquals(5, ThemeManager.currentThemeId());
        pick(list, theme.getString(R.string.theme_sea));
        assertEquals(14, ThemeManager.currentThemeId());
        // After the sea pick, rose red is expected to be marked again, as the test's description
        // says for a personality theme the user has not paid for.
        assertEquals(theme.getString(R.string.theme_rose_red), list.getItemAtPosition(list.getCheckedItemPosition()));
    }

    /**
     * Started intents with no component are passed over until one names an activity, so a
     * component-less intent started first does not hide the screen.
     */
    private static Intent nextScreen(MainActivity main) {
        Intent next = shadowOf(main).getNextStartedActivity();
        while (next.getComponent() == null) {
            next = shadowOf(main).getNextStartedActivity();
        }
        return next;
    }

    private static void pick(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(list.getItemAtPosition(i))) {
                // Clicks every row whose item equals the name, passing a null view and the
                // position as the id. This needs the list's item click listener to use only the
                // position or id.
                list.performItemClick(null, i, i);
            }
        }
    }
}
