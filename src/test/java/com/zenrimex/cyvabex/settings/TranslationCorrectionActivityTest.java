/*
 * Checks the translation correction form's validation and send path. Send is refused until the
 * wrong text is given, and then until the correct text is given, each refusal showing an error on
 * its field. Once both are filled, the corrector name is saved to shared preferences, a
 * "translate" folder exists in the app directory, a thanks toast appears, and the screen closes.
 */
package com.zenrimex.cyvabex.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.TextInputLayout;

import com.cyvabex.R;
import com.cyvabex.ui.LoginManager;
import com.zenrimex.cyvabex.plus.PremiumManagerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TranslationCorrectionActivityTest {

    /**
     * A correction needs the wrong and the right text, each asked for in turn; the corrector
     * starts as the nickname, is kept for next time, and the report is uploaded.
     */
    @Test
    public void sendsCorrectionOnlyWhenBothTextsAreGiven() {
        Context c = RuntimeEnvironment.getApplication();
        // The corrector field is prefilled from the logged-in profile, which the next assertion
        // expects to read "Me".
        PremiumManagerTest.login("+15550000141");
        TranslationCorrectionActivity activity = Robolectric.buildActivity(TranslationCorrectionActivity.class).setup().get();
        TextInputLayout wrong = activity.findViewById(R.id.wrong_translation);
        TextInputLayout right = activity.findViewById(R.id.correct_translation);
        TextInputLayout corrector = activity.findViewById(R.id.corrector_name);
        assertEquals("Me", corrector.getEditText().getText().toString());

        // With both texts empty, only the wrong-translation field reports an error.
        shadowOf(activity).clickMenuItem(R.id.send);
        assertEquals(c.getString(R.string.Enter_wrong_translation), String.valueOf(wrong.getError()));
        wrong.getEditText().setText("Colour");
        shadowOf(activity).clickMenuItem(R.id.send);
        // Filling the wrong text clears its error on the next send, and the check moves on to the
        // correct text.
        assertNull(wrong.getError());
        assertEquals(c.getString(R.string.Enter_correct_translation), String.valueOf(right.getError()));
        // A refused send keeps the screen open.
        assertFalse(activity.isFinishing());

        right.getEditText().setText("Color");
        // The corrector field is overwritten to show that the edited name, not the prefilled one,
        // is kept.
        corrector.getEditText().setText("Ann");
        shadowOf(activity).clickMenuItem(R.id.send);
        // The send's results are checked after 200 ms of main-looper time pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The corrector name is stored under "corrector_name" in the default shared preferences.
        assertEquals("Ann", PreferenceManager.getDefaultSharedPreferences(c).getString("corrector_name", null));
        // The report is expected to leave a "translate" directory under LoginManager's app
        // directory.
        assertTrue(new File(LoginManager.getAppDir(), "translate").isDirectory());
        assertEquals(c.getString(R.string.Thanks_for_your_support), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
