package com.zenrimex.cyvabex.discover;

import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.zenrimex.cyvabex.common.BaseActionBarActivity;
import com.zenrimex.cyvabex.flappy.FlappyGame;
import com.zenrimex.cyvabex.flappy.ResourceImageProvider;
import com.zenrimex.cyvabex.gamecore.GameEvent;
import com.zenrimex.cyvabex.gamecore.GameModel;
import com.zenrimex.cyvabex.gamecore.GameStateListener;
import com.zenrimex.cyvabex.gamecore.GameView;
import com.cyvabex.R;

/**
 * The flappy game played alone, from the Discover tab. The board is the in-call game's 1080 x 1080
 * one; a tap on the board (GameView passes it on) flaps, and after a crash the button starts a
 * new round.
 */
public class DiscoverGameActivity extends BaseActionBarActivity implements GameStateListener {

    /**
     * A tick every 12 ms as in the call game, and a new column every 1.1 s: at the columns' 300 per
     * second that leaves about the call game's gap between them.
     */
    private static final long TICK_MS = 12L;
    private static final long COLUMN_MS = 1100L;

    private final FlappyGame game = new FlappyGame(true);
    private final Handler handler = new Handler();
    private final GameEvent tickEvent = new GameEvent("tick");
    private TextView scoreText;
    private View restartButton;
    private long lastColumnTime;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            long now = SystemClock.elapsedRealtime();
            // Columns before the first tap are rejected by the game, so the clock starts again.
            if (now - lastColumnTime >= COLUMN_MS) {
                lastColumnTime = now;
                game.dispatchEvent(FlappyGame.randomColumnEvent());
            }
            game.dispatchEvent(tickEvent);
            handler.postDelayed(this, TICK_MS);
        }
    };

    @Override
    protected String getPageName() {
        return "DiscoverGameActivity";
    }

    @Override
    protected boolean isActionBarEnabled() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discover_game);
        scoreText = (TextView) findViewById(R.id.tv_score);
        restartButton = findViewById(R.id.game_over_button);
        restartButton.setOnClickListener(v -> startRound());
        GameView gameView = (GameView) findViewById(R.id.game_view);

        game.width = 1080.0F;
        game.height = 1080.0F;
        game.startTime = TICK_MS;
        game.setBitmapLoader(new ResourceImageProvider(this));
        game.stateListeners.add(this);
        gameView.attachModel(game, GameView.ScaleMode.FILL);
        startRound();
    }

    @Override
    protected void onResume() {
        super.onResume();
        running = true;
        handler.post(tick);
    }

    @Override
    protected void onPause() {
        running = false;
        handler.removeCallbacks(tick);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        game.clearStateListeners();
        game.setBitmapLoader(null);
        super.onDestroy();
    }

    /**
     * Load is taken only once; start is taken after load or after a finished round.
     */
    private void startRound() {
        game.dispatchEvent(new GameEvent("load"));
        game.dispatchEvent(new GameEvent("start"));
    }

    @Override
    public void onStateChanged() {
        restartButton.setVisibility(game.state == GameModel.GameState.GameOver ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onScoreReady() {
        scoreText.setText(String.valueOf(game.score));
    }
}
