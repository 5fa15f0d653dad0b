/*
 * Base for an embedded game that a host drives through show, hide, destroy, message, text and
 * toggle callbacks. Subclasses call reportResult to pass a success flag and score to the listener,
 * if one is set.
 */
package com.zenrimex.cyvabex.gamecore;

import android.os.Bundle;

import com.zenrimex.cyvabex.call.GameLayer;

public abstract class GameComponent {

    public Bundle prefs;

    public abstract void onShow();

    public abstract void onMessage(GameLayer.GameRecord record);

    public abstract void onText(String text);

    public abstract void onToggle(boolean isOn);

    public abstract void onHide();

    public abstract void onDestroy();

    public GameResultListener listener;

    protected final void reportResult(boolean success, int score) {
        if (listener != null) {
            listener.onResult(success, score);
        }
    }


}
