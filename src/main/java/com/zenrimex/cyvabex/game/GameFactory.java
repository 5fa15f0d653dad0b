/*
 * Creates the one game type known here, flappy_2015, and carries its events over a call's stream
 * channel. createGame builds the game's view inside a parent layout. toGameName maps a sync event
 * name to a game name, sendRemoteEvent sends one event over the call, and parseEvent turns a
 * received JSON event into a game event object. Every method is static, so the instance from
 * getInstance holds no state.
 */
package com.zenrimex.cyvabex.game;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zenrimex.cyvabex.gamecore.GameComponent;
import com.zenrimex.cyvabex.gamecore.GameEvent;
import com.zenrimex.cyvabex.gamecore.TouchEvent;
import com.zenrimex.cyvabex.flappy.ColumnEvent;
import com.zenrimex.cyvabex.flappy.FlappyMatchView;
import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcCall;

import org.json.JSONException;
import org.json.JSONObject;

public final class GameFactory {

    public static GameFactory getInstance() {
        return INSTANCE;
    }

    private static GameFactory INSTANCE = new GameFactory();

    public static boolean isFlappy2015(String name) {
        return "flappy_2015".equals(name);
    }

    public static GameComponent createGame(Context context, String name, ViewGroup parent) {
        GameComponent temp = null;
        // Switching on a null name throws NullPointerException. Unknown names return null and add
        // nothing to the parent.
        switch (name) {
            case "flappy_2015": {
                LinearLayout lay = (LinearLayout) LayoutInflater.from(context)
                        .inflate(R.layout.game_two_panes, null);
                temp = new FlappyMatchView(context, lay);
                // The view is inserted at index 1, so the parent must already have at least one
                // child; otherwise addView throws IndexOutOfBoundsException.
                parent.addView(lay, 1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
            break;
        }
        return temp;
    }

    /**
     * Only this one sync event maps to a game; any other event gives null.
     */
    public static String toGameName(String event) {
        return "sync_game_flappy_2015".equals(event) ? "flappy_2015" : null;
    }

    public static void sendRemoteEvent(int callId, String event, String value) {
        Log.d("GameFactory", "sendRemoteEvent: " + event + ", value=" + value);
        MtcCall.Mtc_CallSendStreamData(callId, true, event, value);
    }

    /**
     * Returns null for invalid JSON or an unknown name, so callers must check the result.
     */
    public static GameEvent parseEvent(String event) {
        try {
            JSONObject jGameEvent = new JSONObject(event);
            String name = jGameEvent.optString("name");
            if ("load".equals(name) || "start".equals(name) || "tick".equals(name)) {
                return new GameEvent(name);
            } else if ("touch_down".equals(name)) {
                // optDouble gives NaN for a missing coordinate and optInt gives 0 for a missing
                // offset. Example: {"name":"touch_down","x":1.5} yields TouchEvent(1.5, NaN).
                float x = (float) jGameEvent.optDouble("x");
                float y = (float) jGameEvent.optDouble("y");
                return new TouchEvent(x, y);
            } else if ("new_column".equals(name)) {
                int offset = jGameEvent.optInt("offset");
                return new ColumnEvent(offset);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
