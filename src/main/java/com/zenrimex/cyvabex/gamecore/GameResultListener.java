/*
 * Receives a game's success flag and score from GameComponent.reportResult.
 */
package com.zenrimex.cyvabex.gamecore;

public interface GameResultListener {

    void onResult(boolean selfSeat, int score);
}
