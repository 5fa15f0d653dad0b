/*
 * An event named "touch_down" that carries a touch point in model units, as GameView builds it.
 */
package com.zenrimex.cyvabex.gamecore;

import org.json.JSONException;
import org.json.JSONObject;

public final class TouchEvent extends GameEvent {

    private float touchX;
    private float touchY;

    public TouchEvent(float touchX, float touchY) {
        super("touch_down");
        this.touchX = touchX;
        this.touchY = touchY;
    }

    @Override
    public String toJson() {
        String jsonData = null;
        try {
            // Parses the parent's JSON so "name" stays alongside x and y; null is returned if
            // building fails.
            JSONObject json = new JSONObject(super.toJson());
            json.put("x", touchX);
            json.put("y", touchY);
            jsonData = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonData;
    }
}
