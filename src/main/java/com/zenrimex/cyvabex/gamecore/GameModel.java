/*
 * Holds a game's state, sprites and listeners; named events drive it and GameView draws it.
 * dispatchEvent sends each event to handleEvent, which routes "load", "start" and "tick" to the
 * subclass's onLoad, onStart and onTick. The event goes on to every event listener only when that
 * handler returns true. The state and sub-state setters notify state listeners on change, and
 * notifyViewUpdated tells the attached view to redraw. Sprites stay sorted by z, so GameView
 * paints them in that order.
 */
package com.zenrimex.cyvabex.gamecore;

import android.util.Log;

import com.zenrimex.cyvabex.g.sprite.Sprite;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class GameModel {

    /**
     * Ascending z, so GameView draws lower z first and those sprites end up behind.
     */
    private static Comparator<Sprite> zOrderComparator = new Comparator<Sprite>() {
        @Override
        public int compare(Sprite lhs, Sprite rhs) {
            return lhs.z - rhs.z;
        }
    };

    protected BitmapLoader bitmapLoader;

    protected int level;

    public float height;

    public float width;

    public long startTime;

    /**
     * 游戏状态。
     */
    public GameState state = GameState.GameInitialized;

    /**
     * 游戏子状态。
     */
    public int subState;

    public boolean touchEnabled = true;

    List<Sprite> sprites = new ArrayList<>();

    public final List<GameStateListener> stateListeners = new ArrayList<>();

    public final List<GameEventListener> eventListeners = new ArrayList<>();

    /**
     * Set by GameView.attachModel; only one view is told about updates.
     */
    ModelListener viewListener;

    public final void setBitmapLoader(BitmapLoader bitmapLoader) {
        this.bitmapLoader = bitmapLoader;
    }

    /**
     * 处理"load"事件。
     *
     * @return 是否向事件监听者分发该事件。
     */
    public abstract boolean onLoad();

    /**
     * 处理"tick"事件。
     *
     * @return 是否向事件监听者分发该事件。
     */
    public abstract boolean onTick();

    /**
     * 处理"start"事件。
     *
     * @return 是否向事件监听者分发该事件。
     */
    public abstract boolean onStart();

    /**
     * 处理事件，处理成功后分发给事件监听者。
     *
     * @param event 事件
     */
    public final void dispatchEvent(GameEvent event) {
        if (handleEvent(event)) {
            for (GameEventListener listener : eventListeners) {
                listener.onEvent(event);
            }
        }
    }

    /**
     * 根据事件名称调用 {@link #onLoad()}、{@link #onStart()} 或 {@link #onTick()}。
     *
     * @param event 事件
     */
    public boolean handleEvent(GameEvent event) {
        // Null events and any other name, such as TouchEvent's "touch_down", return false here, so
        // they reach listeners only if a subclass overrides this.
        if (event != null) {
            String name = event.name;
            if ("load".equals(name)) {
                return onLoad();
            } else if ("start".equals(name)) {
                return onStart();
            } else if ("tick".equals(name)) {
                return onTick();
            }
        }
        return false;
    }

    public final void clearStateListeners() {
        stateListeners.clear();
    }

    public final void clearEventListeners() {
        eventListeners.clear();
    }

    public final void addSprite(Sprite sprite) {
        // Equal sprites are ignored, so each is held once.
        if (sprites.contains(sprite)) return;
        if (sprite == null) return;
        sprites.add(sprite);
        // The list is re-sorted on every add; the sort is stable, so sprites of equal z keep their
        // insertion order.
        Collections.sort(sprites, zOrderComparator);
    }

    public final void removeSprite(Sprite sprite) {
        sprites.remove(sprite);
    }

    public final void removeSprites(Collection<Sprite> sprites) {
        this.sprites.removeAll(sprites);
    }

    public final void setGameState(GameState state) {
        Log.d("GameModel", "setGameState: state=" + state);
        // Listeners are called only on a real change and get no argument, so they read the state
        // back from the model. They must not add or remove listeners during the call, since the
        // list is iterated directly.
        if (this.state != state) {
            this.state = state;
            for (GameStateListener l : stateListeners) {
                l.onStateChanged();
            }
        }
    }

    public final void setSubState(int state) {
        Log.d("GameModel", "setSubState: state=" + state);
        if (this.subState != state) {
            this.subState = state;
            for (GameStateListener l : stateListeners) {
                l.onStateChanged();
            }
        }
    }

    protected final void notifyScoreReady() {
        for (GameStateListener l : stateListeners) {
            l.onScoreReady();
        }
    }

    protected final void notifyViewUpdated() {
        if (viewListener != null) {
            viewListener.onModelUpdated();
        }
    }

    public enum GameState {
        GameInitialized,
        GameLoaded,
        GameRunning,
        GameShowing,
        GameOver
    }
}
