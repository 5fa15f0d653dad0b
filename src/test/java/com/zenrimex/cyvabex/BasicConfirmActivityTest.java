/*
 * Checks BasicConfirmActivity as a confirm page: a caller starts it for a result, the page is
 * built from that request, and each button's result code and returned data are read from the
 * finished page.
 */
package com.zenrimex.cyvabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.cyvabex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class BasicConfirmActivityTest {

    /**
     * Starts the page from caller with request code 2, checks that code, and builds the page from
     * the recorded intent, since Robolectric records the start without launching it.
     */
    private static BasicConfirmActivity ask(Activity caller, Bundle extra) {
        BasicConfirmActivity.startWithData(caller, "Remove Bob?", "Remove", extra, 2);
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(2, request.requestCode);
        return Robolectric.buildActivity(BasicConfirmActivity.class, request.intent).setup().get();
    }

    /** The page shows the question; OK answers RESULT_OK with the caller's data, Cancel answers 100. */
    @Test
    public void confirmReturnsTheCallersDataAndCancelReturns100() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle extra = new Bundle();
        extra.putString("uid", "U1");
        BasicConfirmActivity page = ask(caller, extra);
        assertEquals("Remove Bob?", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        TextView ok = page.findViewById(R.id.tv_ok);
        assertEquals("Remove", ok.getText().toString());
        ok.performClick();
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // getExtraData reads the bundle back out of the result intent, so the uid the caller put
        // in comes back unchanged.
        assertEquals("U1", BasicConfirmActivity.getExtraData(shadowOf(page).getResultIntent()).getString("uid"));

        // A null extra bundle is accepted; the cancel path answers with code 100 rather than
        // RESULT_CANCELED.
        BasicConfirmActivity cancelled = ask(caller, null);
        cancelled.findViewById(R.id.tv_cancel).performClick();
        assertTrue(cancelled.isFinishing());
        assertEquals(100, shadowOf(cancelled).getResultCode());
    }
}
