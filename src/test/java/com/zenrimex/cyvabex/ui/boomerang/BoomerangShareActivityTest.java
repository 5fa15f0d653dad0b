/*
 * Launches the share screen through its start method with an in-memory web call whose id is W1 and
 * label is Sales. It then checks the title, the share sheet and closing.
 */
package com.zenrimex.cyvabex.ui.boomerang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.cyvabex.R;
import com.zenrimex.cyvabex.db.WebCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BoomerangShareActivityTest {

    /** After creation the screen names the label, shares the link on a sheet and closes. */
    @Test
    public void namesTheLabelSharesAndCloses() {
        Activity host = Robolectric.setupActivity(Activity.class);
        BoomerangShareActivity.start(host, new WebCall().setWid("W1").setUrl("https://link/W1").setLabel("Sales"));
        BoomerangShareActivity share = Robolectric.buildActivity(BoomerangShareActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // The expected title is the app's own format string with the label filled in, so the check
        // follows any change in its wording.
        assertEquals(share.getString(R.string.boomerang_created_successfully, "Sales"),
                ((TextView) share.findViewById(R.id.tv_created_title)).getText().toString());

        share.findViewById(R.id.btn_share).performClick();
        // getLatestDialog returns the most recently shown dialog; isShowing confirms the share
        // button put it on screen.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        share.findViewById(R.id.iv_close).performClick();
        assertTrue(share.isFinishing());
    }
}
