/*
 * Stores a score of 7 for the signed-in user and opens the ranking screen through its start
 * helper. It then checks the displayed total, that challenge shows a dialog and that quit finishes
 * the screen.
 */
package com.zenrimex.cyvabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.cyvabex.R;
import com.zenrimex.cyvabex.game.score.ScoreManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GameRankingActivityTest {

    /** After a played game the ranking shows the score; challenge opens the share sheet, quit closes. */
    @Test
    public void rankingButtonsAct() throws Exception {
        TestSession.signUpAndLogIn("+15550000202");
        // The score is stored and settled before the ranking screen opens, so the screen can read
        // it when it loads.
        ScoreManager.getInstance("flappy_2015").updateScore(7);
        TestSession.settle();
        // A bare host activity exists only to call start; its shadow captures the ranking intent.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The game key passed here is the same one the score was stored under above.
        GameRankingActivity.start(host, "", 7, 0, "flappy_2015", true);
        GameRankingActivity ranking = Robolectric.buildActivity(GameRankingActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        TestSession.settle();

        assertEquals("7", ((TextView) ranking.findViewById(R.id.total_score)).getText().toString());
        ranking.findViewById(R.id.btn_challenge_friends).performClick();
        // Challenge must show a dialog, the share sheet, rather than start another activity.
        assertNotNull(ShadowDialog.getLatestDialog());
        ranking.findViewById(R.id.quit).performClick();
        assertTrue(ranking.isFinishing());
    }
}
