package com.zenrimex.cyvabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.cyvabex.cloud.lemon.MtcTestPeer;
import com.zenrimex.cyvabex.call2.Person;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HandleUriActivityTest {

    /**
     * An app link opens the main screen with the link; a channel link opens tab 0 only for host
     * main; the system gives the app the invite host's web links alone, and an invite opens the
     * profile of the user it names.
     */
    @Test
    public void linksOpenTheMainScreen() throws Exception {
        Uri link = Uri.parse("cyvabex://main?name=friends");
        assertEquals(HandleUriActivity.class.getName(), resolve(link));
        Intent main = open(link);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(link, main.getParcelableExtra("extra_from_uri"));

        assertEquals(HandleUriActivity.class.getName(), resolve(Uri.parse("cyvabexapp://main?source=ad")));
        Intent tab = open(Uri.parse("cyvabexapp://main?source=ad"));
        assertEquals(MainActivity.class.getName(), tab.getComponent().getClassName());
        assertEquals(0, tab.getIntExtra("tab_index", -1));
        assertNull(open(Uri.parse("cyvabexapp://other?source=ad")));

        assertNull(resolve(Uri.parse("https://example.com/u?u=15550201")));
        MtcTestPeer.addUser("15550201", "pw", "Alice");
        TestSession.signUpAndLogIn("15550200");
        Uri invite = Uri.parse("https://cyvabex.com/u?u=15550201");
        assertEquals(HandleUriActivity.class.getName(), resolve(invite));
        Robolectric.buildActivity(MainActivity.class, open(invite)).setup();
        TestSession.settle();
        Intent profile = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("Alice", ((Person) profile.getParcelableExtra("person")).displayName);
    }

    /** The activity the system picks for a link that a browser opens; null when none of the app's. */
    private static String resolve(Uri uri) {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(
                new Intent(Intent.ACTION_VIEW, uri).addCategory(Intent.CATEGORY_BROWSABLE), 0);
        return info == null ? null : info.activityInfo.name;
    }

    private static Intent open(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).setClass(RuntimeEnvironment.getApplication(), HandleUriActivity.class);
        HandleUriActivity activity = Robolectric.buildActivity(HandleUriActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }
}
