/*
 * Checks both ways the wake screen can end. Left alone for 15 seconds, it finishes and opens the
 * main screen on tab 1. Paused early, it finishes at once and nothing is started afterwards.
 */
package com.zenrimex.cyvabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class EmptyActivityTest {

    /** The wake screen shows over the lock screen, gives way to the calls tab after 15 s, and closes at once when left. */
    @Test
    public void wakeScreenTimesOutToCallsTabOrClosesWhenLeft() {
        Application app = RuntimeEnvironment.getApplication();
        // start is given the application, not an activity, so the started intent is read from the
        // application's shadow.
        EmptyActivity.start(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<EmptyActivity> shown = Robolectric.buildActivity(EmptyActivity.class, intent).setup();
        assertTrue((shown.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
        // Advances the main looper's clock by 15 s so the delayed timeout runs without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertTrue(shown.get().isFinishing());
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The default of -1 makes the check fail if the tab extra is missing.
        assertEquals(1, main.getIntExtra("tab_index", -1));

        // A second instance, paused right after setup, models the user leaving the screen.
        ActivityController<EmptyActivity> left = Robolectric.buildActivity(EmptyActivity.class, intent).setup().pause();
        assertTrue(left.get().isFinishing());
        // The first main-screen intent was already taken off the queue above, so a null here shows
        // that the paused instance's timeout never started anything.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
