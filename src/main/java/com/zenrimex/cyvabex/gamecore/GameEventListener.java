/*
 * Receives each event that a GameModel handler accepts in dispatchEvent.
 */
package com.zenrimex.cyvabex.gamecore;

public interface GameEventListener {

    void onEvent(GameEvent event);
}
