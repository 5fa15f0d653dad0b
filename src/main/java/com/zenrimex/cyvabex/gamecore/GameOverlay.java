/*
 * Shows and hides the game-over, ready and tap views for one side of a FlappyMatchView, the local
 * player's or the peer's, as that side's game changes state. On each change it reads that side's
 * game back from the panel. On game over the local side also uploads a score through ScoreManager.
 * When the local score is ready, it is reported through the panel and sent to the remote side as a
 * score message.
 */
package com.zenrimex.cyvabex.gamecore;

import android.view.View;
import android.widget.RelativeLayout;

import com.zenrimex.cyvabex.flappy.FlappyMatchView;
import com.zenrimex.cyvabex.game.GameFactory;
import com.zenrimex.cyvabex.game.score.ScoreManager;
import com.cyvabex.R;

public final class GameOverlay implements GameStateListener {

    public View gameOverView;
    public View readyView;
    public View tapView;

    private FlappyMatchView panel;

    private boolean isLocal;

    public GameOverlay(boolean isLocal, FlappyMatchView panel) {
        this.isLocal = isLocal;
        this.panel = panel;
        RelativeLayout view;
        if (isLocal) {
            view = panel.myView;
        } else {
            view = panel.peerView;
        }
        gameOverView = view.findViewById(R.id.game_over);
        readyView = view.findViewById(R.id.ready);
        tapView = view.findViewById(R.id.tap);
    }

    @Override
    public final void onStateChanged() {
        GameModel.GameState state = panel.getGame(isLocal).state;
        if (state == GameModel.GameState.GameOver) {

            // Only the local side uploads, and it uses the value stored under "my_max_score"
            // rather than this round's score.
            if (isLocal) {
                // Update score to server.
                int score = panel.prefs.getInt("my_max_score");
                ScoreManager scoreManager = ScoreManager.getInstance(panel.prefs
                        .getString("game_id"));
                scoreManager.updateScore(score);
            }

            gameOverView.setVisibility(View.VISIBLE);
            readyView.setVisibility(View.GONE);
            tapView.setVisibility(View.INVISIBLE);

        } else if (state == GameModel.GameState.GameRunning) {
            gameOverView.setVisibility(View.GONE);

            // Sub-state 1 is ready and 2 is playing; other values leave the views as they are.
            switch (panel.getGame(isLocal).subState) {
                case 1: // ready
                    readyView.setVisibility(View.VISIBLE);
                    // Only the local player gets the tap hint.
                    tapView.setVisibility(isLocal ? View.VISIBLE : View.INVISIBLE);
                    break;
                case 2: // playing
                    panel.prefs.putBoolean("has_ever_played", true);
                    readyView.setVisibility(View.GONE);
                    tapView.setVisibility(View.INVISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public final void onScoreReady() {
        // The peer side does nothing here, so a received score is neither reported nor sent back.
        if (isLocal) {
            int score = panel.getGame(isLocal).score;
            panel.reportResult(true, score);
            String remoteKey = panel.prefs.getString("remote_key");
            GameFactory.sendRemoteEvent(panel.prefs.getInt("session_id"), remoteKey,
                    FlappyMatchView.buildScoreMessage(score));
        }
    }
}
