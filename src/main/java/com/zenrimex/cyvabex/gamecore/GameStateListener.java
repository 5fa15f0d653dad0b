/*
 * Told by GameModel of state or sub-state changes and of ready scores.
 */
package com.zenrimex.cyvabex.gamecore;

public interface GameStateListener {

    void onStateChanged();

    void onScoreReady();
}
