// Stand-in for the boomerang web service (CyvaBexCloudApis), which exists nowhere here: it keeps the
// boomerangs it makes in memory and answers a create (id -1, the only call the app makes) with the
// WebCall the app reads (id, link, password); the link shows the boomerang's page.
package com.zenrimex.cyvabex.net;

import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpExchange;
import com.zenrimex.cyvabex.JApplication;

import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public final class BoomerangServer extends LocalServer {
    private static BoomerangServer running;
    private final Map<String, JSONObject> boomerangs = new HashMap<>();
    private final Random random = new Random();

    private BoomerangServer() throws IOException {
    }

    /** Starts the server once a process and makes it the app's boomerang web service. */
    public static synchronized BoomerangServer start() throws IOException {
        if (running == null) {
            running = new BoomerangServer();
        }
        PreferenceManager.getDefaultSharedPreferences(JApplication.instance).edit()
                .putString(CyvaBexCloudRetrofit.PREF_BASE_URL, running.url() + "/").commit();
        return running;
    }

    @Override
    protected synchronized void answer(HttpExchange exchange, String path, Map<String, String> p, String body) throws Exception {
        if (path.equals("/boomerang") && "-1".equals(p.get("id"))) {
            String wid = "W" + (boomerangs.size() + 1);
            JSONObject webCall = new JSONObject().put("wid", wid).put("url", url() + "/b/" + wid)
                    .put("pwd", String.valueOf(100000 + random.nextInt(900000))).put("timestamp", System.currentTimeMillis())
                    .put("type", Integer.parseInt(p.get("boomerangType"))).put("owner", p.get("uid"))
                    .put("data", new JSONObject(p.get("boomerangData")));
            boomerangs.put(wid, webCall);
            send(exchange, 200, webCall.toString());
        } else if (path.startsWith("/b/") && boomerangs.containsKey(path.substring(3))) {
            send(exchange, 200, "<html><body><h1>" + boomerangs.get(path.substring(3)).getJSONObject("data").optString("name") + "</h1></body></html>");
        } else {
            send(exchange, 404, "{}");
        }
    }
}
