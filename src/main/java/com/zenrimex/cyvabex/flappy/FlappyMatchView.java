/*
 * Hosts a two-player match by inflating the same scene layout twice: one copy is driven by local
 * touches (myGame) and the other mirrors the peer (peerGame). onMessage must run before onShow,
 * because it creates both games and wires their listeners and scenes. onShow attaches the views,
 * starts both games and starts a background thread that posts tickRunnable to the main looper
 * about every 12 ms. Events from the local game are serialized with buildSyncMessage and sent out,
 * while onText replays the peer's events into peerGame or reports its score. onDestroy and the
 * resume button toggle the paused flag, and tickRunnable and the touch listener both check it.
 */
package com.zenrimex.cyvabex.flappy;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenrimex.cyvabex.gamecore.GameComponent;
import com.zenrimex.cyvabex.gamecore.GameEvent;
import com.zenrimex.cyvabex.gamecore.GameEventListener;
import com.zenrimex.cyvabex.gamecore.GameModel;
import com.zenrimex.cyvabex.gamecore.GameOverlay;
import com.zenrimex.cyvabex.gamecore.GameView;
import com.zenrimex.cyvabex.gamecore.TouchEvent;
import com.zenrimex.cyvabex.game.GameFactory;
import com.zenrimex.cyvabex.call.GameLayer.GameRecord;
import com.cyvabex.R;
import com.cyvabex.ui.ActionBarUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class FlappyMatchView extends GameComponent {

    public final RelativeLayout myView;
    public final RelativeLayout peerView;

    private final GameView myGameView;
    private final GameView peerGameView;

    private final LinearLayout container;
    FlappyGame myGame;
    private FlappyGame peerGame;

    /**
     * Lives inside myView only, so pausing shows on the local scene.
     */
    final View pausedView;
    boolean paused;

    public FlappyMatchView(Context context, LinearLayout container) {
        super();
        // The display rotation decides whether the peer panel is shown at start.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        //noinspection deprecation
        int orientation = wm.getDefaultDisplay().getRotation();

        this.container = container;

        RelativeLayout myContainer = (RelativeLayout) container.findViewById(R.id.my_game_view);
        RelativeLayout peerContainer = (RelativeLayout) container.findViewById(R.id.peer_game_view);

        myView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.game_christmas_scene, null);
        myContainer.addView(myView);
        myGameView = (GameView) myView.findViewById(R.id.game_view);
        pausedView = myView.findViewById(R.id.game_paused);

        peerView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.game_christmas_scene, null);
        peerContainer.addView(peerView);
        peerGameView = (GameView) peerView.findViewById(R.id.game_view);

        // Ticks are posted through this main-looper handler, so game updates run on the UI thread.
        handler = new Handler(Looper.getMainLooper());

        if (orientation == Surface.ROTATION_90 || orientation == Surface.ROTATION_270) {
            onToggle(true);
        }

        prefs = new Bundle();
        prefs.putString("sync_value", "sync_game_flappy_2015");
        prefs.putString("game_id", "flappy_2015");
        prefs.putString("remote_key", "flappy_game_key");
    }

    @Override
    public void onToggle(boolean isVisible) {
        container.findViewById(R.id.peer_container).setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onMessage(GameRecord record) {
        int myBest;
        int peerBest;
        // With no record, both best scores are 0 and the match counts as not incoming.
        if (record == null) {
            myBest = peerBest = 0;
        } else {
            myBest = record.myScore;
            peerBest = record.peerScore;
        }

        prefs.putInt("peer_current_score", 0);
        prefs.putInt("peer_max_score", peerBest);
        prefs.putInt("my_current_score", 0);
        prefs.putInt("my_max_score", myBest);

        // The two games always get opposite colors: the local side is red unless the match is
        // incoming.
        boolean incoming = record != null && record.incoming;
        myGame = new FlappyGame(!incoming);
        peerGame = new FlappyGame(incoming);
        setupGame(myGame, true);
        setupGame(peerGame, false);
        setupScene(myView, true, !incoming);
        setupScene(peerView, false, incoming);
    }

    public FlappyGame getGame(boolean my) {
        return my ? myGame : peerGame;
    }

    private void setupGame(final FlappyGame game, boolean local) {
        // Each model works in a fixed 1080×1080 space; the GameView scales it with FILL.
        game.width = 1080.0F;
        game.height = 1080.0F;
        game.startTime = 12L;
        game.touchEnabled = true;
        game.setBitmapLoader(new ResourceImageProvider(container.getContext()));

        // Only the local game forwards its events to the peer; the peer game is fed from onText.
        if (local) {
            GameEventListener eventListener = new GameEventListener() {
                @Override
                public void onEvent(GameEvent e) {
                    GameFactory.sendRemoteEvent(prefs.getInt("session_id"),
                            prefs.getString("remote_key"), buildSyncMessage(e));
                }
            };
            if (!game.eventListeners.contains(eventListener)) {
                game.eventListeners.add(eventListener);
            }
        }

        // Both games get an overlay listener, flagged local or not.
        GameOverlay gameOverlay = new GameOverlay(local, this);
        if (!game.stateListeners.contains(gameOverlay)) {
            game.stateListeners.add(gameOverlay);
        }
    }

    private void setupScene(RelativeLayout scene, boolean local, boolean isRed) {
        ImageView ready = (ImageView) scene.findViewById(R.id.ready);
        ready.setImageResource(isRed ? R.drawable.get_ready_red : R.drawable.get_ready_blue);

        View tap = scene.findViewById(R.id.tap);
        View tapImage = tap.findViewById(R.id.tap);
        tapImage.setVisibility(local ? View.VISIBLE : View.INVISIBLE);

        View gameOverButton = scene.findViewById(R.id.game_over_button);
        if (local) {
            scene.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (myGame.touchEnabled) {
                        // Masking removes the pointer index bits; only ACTION_DOWN is consumed,
                        // and every other action returns false.
                        switch (event.getAction() & MotionEvent.ACTION_MASK) {
                            case MotionEvent.ACTION_DOWN:
                                // FlappyGame checks only the event name and type, so the position
                                // is passed as zeros.
                                myGame.dispatchEvent(new TouchEvent(0, 0));
                                return true;
                        }
                    }
                    return false;
                }
            });
            gameOverButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    restartGame();
                }
            });
        }

        // This listener is set on both scenes, but it always acts on myGame and the local
        // pausedView.
        scene.findViewById(R.id.game_resume_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (paused) {
                            paused = false;
                            myGame.touchEnabled = true;
                            pausedView.setVisibility(View.GONE);
                        }
                    }
                });

        gameOverButton.setVisibility(local ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * sync_json holds the event's JSON as a nested string, so the receiver parses it a second
     * time.
     */
    static String buildSyncMessage(GameEvent event) {
        JSONObject result = createBaseMessage();
        try {
            result.put("action", "sync_event");
            result.put("sync_json", event.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    public static String buildScoreMessage(int score) {
        JSONObject result = createBaseMessage();
        try {
            result.put("action", "update_score");
            result.put("score", score);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    /**
     * Every outgoing message carries versionCode and platform; onText drops messages whose
     * versionCode is missing or 0.
     */
    private static JSONObject createBaseMessage() {
        JSONObject result = new JSONObject();
        try {
            result.put("versionCode", ActionBarUtils.getVersionCode());
            result.put("platform", "android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void onShow() {
        // Views are attached before the games start. The peer game is loaded and started here too,
        // and afterwards it only changes through events replayed in onText.
        myGameView.attachModel(myGame, GameView.ScaleMode.FILL);
        peerGameView.attachModel(peerGame, GameView.ScaleMode.FILL);
        restartGame();
        peerGame.dispatchEvent(new GameEvent("load"));
        peerGame.dispatchEvent(new GameEvent("start"));

        // The loop thread is created only once per component; running stays true until onHide.
        if (loopThread == null) {
            loopThread = new Thread(new Runnable() {
                private long lastTime = 0;

                @Override
                public void run() {
                    while (running) {
                        // Example: if 5 ms have passed since the last post, the thread sleeps 7
                        // ms, so posts are spaced about 12 ms apart.
                        long delay = SystemClock.elapsedRealtime() - lastTime;
                        if (lastTime > 0 && delay < 12L) {
                            try {
                                Thread.sleep(12L - delay);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        lastTime = SystemClock.elapsedRealtime();
                        handler.post(tickRunnable);
                    }
                }
            });
            loopThread.start();
        }
    }

    void restartGame() {
        myGame.dispatchEvent(new GameEvent("load"));
        myGame.dispatchEvent(new GameEvent("start"));
    }

    @Override
    public void onHide() {
        // Clearing running ends the loop thread and turns any tick already queued into a no-op.
        running = false;

        myGame.clearEventListeners();
        myGame.clearStateListeners();
        myGame.setBitmapLoader(null);

        peerGame.clearEventListeners();
        peerGame.clearStateListeners();
        peerGame.setBitmapLoader(null);

        // Detaches the whole match layout from its parent.
        ViewParent parent = container.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(container);
        }
    }

    @Override
    public void onText(String mData) {
        try {
            JSONObject data = new JSONObject(mData);
            String action;
            if (data.optInt("versionCode") == 0) {
                return;
            }

            action = data.optString("action");
            if ("update_score".equals(action)) {
                // Peer score updates go to reportResult with false, marking them as not local.
                reportResult(false, data.optInt("score"));
            } else if ("sync_event".equals(action)) {
                GameEvent peerEvent = GameFactory.parseEvent(data.optString("sync_json"));
                peerGame.dispatchEvent(peerEvent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // sub state 2: the player has touched and the game is in play
        boolean started = (myGame.state == GameModel.GameState.GameRunning && myGame.subState == 2)
                || (myGame.state == GameModel.GameState.GameShowing);
        // Pauses only if the game is in play and not already paused; touches are disabled until
        // the resume button clears the flag.
        if (started && !paused) {
            paused = true;
            myGame.touchEnabled = false;
            pausedView.setVisibility(View.VISIBLE);
        }
    }

    Runnable tickRunnable = new Runnable() {
        // A single tick event instance is reused for every tick.
        private GameEvent tickEvent = new GameEvent("tick");

        @Override
        public void run() {
            if (!paused && running) {
                // Requests a column when none exist or when the last one has moved at least 220
                // units in from the right edge; e.g. width 1080 and right edge 850 leave 230, so a
                // column is requested. FlappyGame ignores these requests until the first touch.
                boolean toColumn = myGame.bottomColumns.isEmpty() ||
                        (myGame.width - myGame.bottomColumns.peekLast().getRight()) >= 220.0F;
                if (toColumn) {
                    myGame.dispatchEvent(FlappyGame.randomColumnEvent());
                }
                myGame.dispatchEvent(tickEvent);
            }
        }
    };
    private Thread loopThread;
    Handler handler;
    boolean running = true;
}
