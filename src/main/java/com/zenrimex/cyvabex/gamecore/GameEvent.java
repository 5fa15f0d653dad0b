/*
 * A named game event that GameModel routes by its name. toJson writes it as a JSON object with a
 * "name" field and returns null if a JSONException occurs.
 */
package com.zenrimex.cyvabex.gamecore;

import org.json.JSONException;
import org.json.JSONObject;

public class GameEvent {

    public String name;

    public GameEvent(String name) {
        this.name = name;
    }

    public String toJson() {
        String jsonData = null;
        JSONObject json = new JSONObject();
        try {
            json.put("name", name);
            jsonData = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonData;
    }

    @Override
    public String toString() {
        return "GameEvent{" +
                "name='" + name + '\'' +
                '}';
    }
}
