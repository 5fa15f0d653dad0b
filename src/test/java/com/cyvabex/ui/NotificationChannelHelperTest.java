/*
 * Checks NotificationChannelHelper against the app's visibility flag: the channels exist once the
 * application has started, and getChannelId switches between the default and the silent id as an
 * activity is set up, then paused and stopped.
 */
package com.cyvabex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;

import com.zenrimex.cyvabex.JApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NotificationChannelHelperTest {

    /** The app's start makes the default and the silent channel; a visible screen picks the silent one. */
    @Test
    public void startMakesTheChannelsAndAVisibleScreenSilencesThem() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The test makes no channel itself, so both channels come from the application's own
        // start.
        assertNotNull(nm.getNotificationChannel(NotificationChannelHelper.CHANNEL_ID));
        assertNull(nm.getNotificationChannel(NotificationChannelHelper.CHANNEL_ID_SILENT).getSound());

        assertEquals(NotificationChannelHelper.CHANNEL_ID, NotificationChannelHelper.getChannelId());
        // setup drives create, start and resume, after which the activity counts as visible.
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(JApplication.isActivityVisible());
        assertEquals(NotificationChannelHelper.CHANNEL_ID_SILENT, NotificationChannelHelper.getChannelId());
        // Pause and stop are both driven, so the visibility flag is clear before the channel is
        // asked for again.
        screen.pause().stop();
        assertFalse(JApplication.isActivityVisible());
        assertEquals(NotificationChannelHelper.CHANNEL_ID, NotificationChannelHelper.getChannelId());
    }
}
