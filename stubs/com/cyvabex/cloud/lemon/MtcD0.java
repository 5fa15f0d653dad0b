// Stand-in for the cloud and media SDK (not served, native only); see README.
package com.cyvabex.cloud.lemon;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Doodle sessions and actions. An action is {"Attr": {...}, "Positions": [[x, y, intervalMs]]},
 * which is also the form Mtc_D0ParseAction reads. Handles start at 1; 0 is none.
 */
public final class MtcD0 {
    private static final Map<Long, JSONObject> actions = new HashMap<>();
    private static final Map<Long, List<Long>> sessions = new HashMap<>();
    private static long lastHandle;

    private static synchronized JSONObject action(long handle) {
        return actions.get(handle);
    }

    private static synchronized long add(JSONObject action) {
        actions.put(++lastHandle, action);
        return lastHandle;
    }

    private static JSONArray position(long action, int i) {
        JSONObject a = action(action);
        JSONArray p = a == null ? null : a.optJSONArray("Positions").optJSONArray(i);
        return p == null ? new JSONArray() : p;
    }

    public static synchronized long Mtc_D0CreateSession() {
        sessions.put(++lastHandle, new ArrayList<Long>());
        return lastHandle;
    }

    public static synchronized void Mtc_D0DeleteSession(long session) {
        sessions.remove(session);
    }

    public static synchronized void Mtc_D0SessionAddAction(long session, boolean arg, long action) {
        List<Long> list = sessions.get(session);
        if (list != null && actions.containsKey(action)) {
            list.add(action);
        }
    }

    /** A new, empty action to fill with Mtc_D0SetActionAttr and Mtc_D0AddActionPosition. */
    public static long Mtc_D0CreateAction() {
        return add(MtcServer.obj("Attr", new JSONObject(), "Positions", new JSONArray()));
    }

    /** The action in the form Mtc_D0ParseAction reads, null for an unknown handle. */
    public static String Mtc_D0PrintAction(long action) {
        JSONObject a = action(action);
        return a == null ? null : MtcServer.obj("Attr", a.optJSONObject("Attr"), "Positions", a.optJSONArray("Positions")).toString();
    }

    /** Returns 0 when data is not an action. */
    public static long Mtc_D0ParseAction(String data) {
        JSONObject a = MtcServer.parse(data);
        if (a == null || a.optJSONObject("Attr") == null || a.optJSONArray("Positions") == null) {
            return 0;
        }
        return add(a);
    }

    public static synchronized void Mtc_D0DeleteAction(long action) {
        actions.remove(action);
        for (List<Long> list : sessions.values()) {
            list.remove(action);
        }
    }

    public static String Mtc_D0GetActionAttr(long action) {
        JSONObject a = action(action);
        return a == null ? null : a.optJSONObject("Attr").toString();
    }

    public static void Mtc_D0SetActionAttr(long action, String json) {
        JSONObject a = action(action);
        JSONObject attr = MtcServer.parse(json);
        if (a != null && attr != null) {
            MtcServer.put(a, "Attr", attr);
        }
    }

    /** Adds a point; its interval is the time since the previous point, 0 for the first. */
    public static void Mtc_D0AddActionPosition(long action, float x, float y) {
        JSONObject a = action(action);
        if (a == null) {
            return;
        }
        long now = System.currentTimeMillis();
        long last = a.optLong("Last", now);
        MtcServer.put(a, "Last", now);
        a.optJSONArray("Positions").put(new JSONArray().put((Object) (double) x).put((Object) (double) y).put(now - last));
    }

    public static int Mtc_D0GetActionPositionCount(long action) {
        JSONObject a = action(action);
        return a == null ? 0 : a.optJSONArray("Positions").length();
    }

    public static float Mtc_D0GetActionPositionX(long action, int i) {
        return (float) position(action, i).optDouble(0);
    }

    public static float Mtc_D0GetActionPositionY(long action, int i) {
        return (float) position(action, i).optDouble(1);
    }

    public static int Mtc_D0GetActionIntval(long action, int i) {
        return position(action, i).optInt(2);
    }
}
