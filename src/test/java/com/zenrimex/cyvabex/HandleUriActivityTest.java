package com.zenrimex.cyvabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HandleUriActivityTest {

    /** An app or web link opens the main screen with the link; another scheme opens tab 0 only for host main. */
    @Test
    public void linksOpenTheMainScreen() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("cyvabex://main?name=friends"));
        assertEquals(HandleUriActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(view, 0).activityInfo.name);
        Intent main = open(view.getData());
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(view.getData(), main.getParcelableExtra("extra_from_uri"));
        Uri web = Uri.parse("https://example.com/u?u=42");
        assertEquals(web, open(web).getParcelableExtra("extra_from_uri"));

        Intent tab = open(Uri.parse("cyvabexapp://main?source=ad"));
        assertEquals(MainActivity.class.getName(), tab.getComponent().getClassName());
        assertEquals(0, tab.getIntExtra("tab_index", -1));
        assertNull(open(Uri.parse("cyvabexapp://other?source=ad")));
    }

    private static Intent open(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).setClass(RuntimeEnvironment.getApplication(), HandleUriActivity.class);
        HandleUriActivity activity = Robolectric.buildActivity(HandleUriActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }
}
