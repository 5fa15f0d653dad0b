package global.juscall.android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.cyvabex.R;
import com.zenrimex.cyvabex.CallsFragment;
import com.zenrimex.cyvabex.MainActivity;
import com.zenrimex.cyvabex.TestSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialpadActivityTest {

    /** The Calls tab's dialpad action opens the dialpad, whose keys type the number. */
    @Test
    public void callsTabOpensTheDialpad() throws Exception {
        TestSession.signUpAndLogIn("+15550000191");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("tab_index", 1)).setup().get();
        Toolbar toolbar = null;
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            if (tab instanceof CallsFragment) {
                toolbar = tab.getView().findViewById(R.id.toolbar);
            }
        }
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_dialpad, 0));
        Intent dialpad = shadowOf(main).getNextStartedActivity();
        DialpadActivity activity = Robolectric.buildActivity(DialpadActivity.class, dialpad).setup().get();

        activity.findViewById(R.id.dialpad_5).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.dialpad_0).performClick();
        String number = ((TextView) activity.findViewById(R.id.dialpad_txt)).getText().toString();
        assertTrue(number, number.endsWith("50"));
        assertEquals("5", ((TextView) activity.findViewById(R.id.dialpad_5)).getText().toString());
    }
}
