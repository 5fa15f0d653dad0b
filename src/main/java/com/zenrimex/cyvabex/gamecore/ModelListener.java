/*
 * Told by GameModel when its view should redraw; GameView implements it.
 */
package com.zenrimex.cyvabex.gamecore;

public interface ModelListener {

    void onModelUpdated();
}
