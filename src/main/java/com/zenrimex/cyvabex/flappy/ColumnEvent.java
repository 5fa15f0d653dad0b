/*
 * Wraps a vertical offset for a new pair of columns as a game event named new_column, and adds
 * that offset to the base event's JSON when serialized.
 */
package com.zenrimex.cyvabex.flappy;

import com.zenrimex.cyvabex.gamecore.GameEvent;

import org.json.JSONException;
import org.json.JSONObject;

public final class ColumnEvent extends GameEvent {
    final int offset;

    public ColumnEvent(int offset) {
        super("new_column");
        this.offset = offset;
    }

    /**
     * Returns null if the base JSON cannot be parsed or extended, because the exception is only
     * printed.
     */
    @Override
    public String toJson() {
        String json = null;
        try {
            JSONObject jsonObject = new JSONObject(super.toJson());
            jsonObject.put("offset", offset);
            json = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
