package com.zenrimex.cyvabex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static com.zenrimex.cyvabex.TestSession.answerBobsCall;
import static com.zenrimex.cyvabex.TestSession.settle;

import android.content.Intent;
import android.view.View;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcTestPeer;
import com.zenrimex.cyvabex.flappy.FlappyMatchView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallGameTest {

    /**
     * The peer invites to the flappy game in a call, plays and scores; quitting the match opens the
     * ranking, and so does the peer's quit of the next match, which closes the game here.
     */
    @Test
    public void peersGameMatchEndsOnTheRanking() throws Exception {
        CallActivity call = answerBobsCall();
        MtcTestPeer.sendStreamData(call.callId2, "game_invitation", "flappy_2015");
        settle();
        assertEquals(View.VISIBLE, call.findViewById(R.id.call_game).getVisibility());

        String touch = new JSONObject().put("versionCode", 1).put("action", "sync_event")
                .put("sync_json", new JSONObject().put("name", "touch_down").put("x", 540).put("y", 540).toString()).toString();
        MtcTestPeer.sendStreamData(call.callId2, "flappy_game_key", touch);
        MtcTestPeer.sendStreamData(call.callId2, "flappy_game_key", FlappyMatchView.buildScoreMessage(3));
        settle();
        call.findViewById(R.id.quit).performClick();
        settle();

        Intent ranking = shadowOf(call).getNextStartedActivity();
        assertEquals(GameRankingActivity.class.getName(), ranking.getComponent().getClassName());
        assertEquals(3, ranking.getIntExtra("peer_score", 0));

        // Bob quits a second match: Mia's game closes too, and her ranking follows.
        MtcTestPeer.sendStreamData(call.callId2, "game_invitation", "flappy_2015");
        settle();
        MtcTestPeer.sendStreamData(call.callId2, "flappy_game_key", touch);
        MtcTestPeer.sendStreamData(call.callId2, "sync_stop_key", "sync_game_flappy_2015");
        settle();
        assertEquals(View.GONE, call.findViewById(R.id.call_game).getVisibility());
        assertEquals(GameRankingActivity.class.getName(), shadowOf(call).getNextStartedActivity().getComponent().getClassName());
    }
}
