/*
 * Follows the path from the main screen's Calls tab to the dialpad, then checks the dialpad's
 * layout, its keys and its out-call rules. The main screen opens on tab 1, and the Calls
 * fragment's toolbar is found among the added fragments. That toolbar's dialpad action starts the
 * dialpad. Out-call checks use the price list the app reads at start; that same list backs the
 * Pricing screen, which should show five countries. Audio recording permission is granted before
 * the out-call button is tapped.
 */
package global.juscall.android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvabex.R;
import com.zenrimex.cyvabex.CallsFragment;
import com.zenrimex.cyvabex.MainActivity;
import com.zenrimex.cyvabex.MainActivityTest;
import com.zenrimex.cyvabex.MinCallActivity;
import com.zenrimex.cyvabex.TestSession;
import com.zenrimex.cyvabex.discover.out.PricingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DialpadActivityTest {

    /**
     * The Calls tab's dialpad action opens the dialpad, laid out below its toolbar, whose keys type the number; an out-call goes
     * to a country of the online config's price list, which Pricing lists, and to no other.
     */
    @Test
    public void callsTabOpensTheDialpad() throws Exception {
        TestSession.signUpAndLogIn("+15550000191");
        // The tab_index extra of 1 makes the main screen start on the Calls tab.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("tab_index", 1)).setup().get();
        Toolbar toolbar = null;
        // If no CallsFragment is added, toolbar stays null and the next line throws instead of
        // asserting.
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            if (tab instanceof CallsFragment) {
                toolbar = tab.getView().findViewById(R.id.toolbar);
            }
        }
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_dialpad, 0));
        Intent dialpad = shadowOf(main).getNextStartedActivity();
        DialpadActivity activity = Robolectric.buildActivity(DialpadActivity.class, dialpad).setup().get();
        // the pad's rows start below the toolbar
        int[] bar = new int[2];
        int[] country = new int[2];
        activity.findViewById(R.id.toolbar).getLocationInWindow(bar);
        activity.findViewById(R.id.dialpad_layout_country).getLocationInWindow(country);
        // Compares window positions: the country row's top must be at or below the toolbar's
        // bottom, that is, its top plus its height.
        assertTrue(country[1] >= bar[1] + activity.findViewById(R.id.toolbar).getHeight());

        activity.findViewById(R.id.dialpad_5).performClick();
        // Idles between the two key presses so the first digit's handling is done before the
        // second.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.dialpad_0).performClick();
        String number = ((TextView) activity.findViewById(R.id.dialpad_txt)).getText().toString();
        // endsWith allows for text already in the field ahead of the typed 5 and 0.
        assertTrue(number, number.endsWith("50"));
        assertEquals("5", ((TextView) activity.findViewById(R.id.dialpad_5)).getText().toString());

        // from the start the online config's out-call countries are priced, and the out-call checks take them
        RecyclerView prices = Robolectric.buildActivity(PricingActivity.class).setup().get().findViewById(R.id.recycler_view);
        assertEquals(5, prices.getAdapter().getItemCount());
        assertNotNull(MainActivityTest.row(prices, "United Kingdom"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        EditText field = activity.findViewById(R.id.dialpad_txt);
        field.setText("+81312345678");
        activity.findViewById(R.id.fab_out).performClick();
        // A +81 number is not in the price list, so the out-call is refused with the coming-soon
        // toast.
        assertEquals(activity.getString(R.string.Out_call_to_this_country_is_coming_soon), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        // Clears started activities, so each following check sees only the intent from its own
        // call.
        shadowOf(activity).clearNextStartedActivities();
        field.setText("+442071234567");
        activity.findViewById(R.id.fab_out).performClick();
        // A +44 number is in the list, so the out-call opens the call screen; the +1 number below
        // must do the same.
        assertEquals(MinCallActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idle();
        field.setText("+12025550123");
        activity.findViewById(R.id.fab_out).performClick();
        assertEquals(MinCallActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
