/*
 * Exercises the feedback screen opened from the drawer. It seeds a crash file, tries to send an
 * empty report, tags the text with a label and fills in a contact. It then sends and checks four
 * results: the stored contact preference, removal of the crash file, the thank-you toast and that
 * the screen finishes. The toolbar's send item drives both send attempts, and looper time lets the
 * send complete.
 */
package com.zenrimex.cyvabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvabex.R;
import com.cyvabex.ui.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    /**
     * Feedback from the drawer: a blank report is refused; a tapped label goes in once; sending
     * keeps the contact for next time, uploads diagnostics (the crash log goes once they are
     * in), thanks the user and closes.
     */
    @Test
    public void sendsCallFeedbackWithLabelAndContact() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        // The crash file is created before the screen opens so the test can later see that sending
        // removed it; createNewFile must return true, so a file left by another run fails the test
        // here.
        File crash = new File(LoginManager.getCrashDir(), "crash.txt");
        crash.getParentFile().mkdirs();
        assertTrue(crash.createNewFile());

        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class,
                new Intent(c, FeedbackActivity.class)).setup().get();
        EditText text = activity.findViewById(R.id.feedback_txt);
        TextView volume = activity.findViewById(R.id.issue_volume_too_low);
        // The login-failure label and the city field are hidden when the screen is opened this
        // way, with no extras.
        assertEquals(View.GONE, activity.findViewById(R.id.issue_log_in_failed).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.contact_city).getVisibility());

        // Send is the toolbar's item
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(c.getString(R.string.Send_feedback), toolbar.getTitle());
        toolbar.getMenu().performIdentifierAction(R.id.send, 0);
        // With empty text, send shows a dialog and leaves the screen open instead of sending.
        assertNotNull(ShadowDialog.getLatestDialog());
        assertFalse(activity.isFinishing());

        // Two taps on the same label must insert it once: the expected text is the label between
        // hash marks followed by a single space.
        volume.performClick();
        volume.performClick();
        assertEquals("#" + c.getString(R.string.Volume_too_low) + "# ", text.getText().toString());
        ((EditText) activity.findViewById(R.id.contact_info)).setText("me@example.org");
        toolbar.getMenu().performIdentifierAction(R.id.send, 0);
        // Gives the send 200 ms of looper time; every check below reads a result of that send.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        // The contact typed above must be saved under feedback_email so the next report can
        // prefill it.
        assertEquals("me@example.org", PreferenceManager.getDefaultSharedPreferences(c).getString("feedback_email", null));
        // The crash file is expected to be gone once the diagnostics upload has gone through.
        assertFalse(crash.exists());
        assertEquals(c.getString(R.string.Thank_you_for_your_report), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
