// Stand-in for the banner server (BannerAPI), which exists nowhere here: it serves the banners of a
// data file (banners.json beside this file, empty; data may point at another), the first one for
// the asker's platform, country and language (a banner without these fields is for everyone), and
// the images that the file names beside it.
package com.zenrimex.cyvabex.banner;

import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpExchange;
import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.net.LocalServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

public final class BannerServer extends LocalServer {
    private static BannerServer running;
    /** The data file, a JSON array of banners (imgUrl, eventUrl, endTime in seconds), read on each request. */
    public volatile File data = new File("stubs/com/zenrimex/cyvabex/banner/banners.json");

    private BannerServer() throws IOException {
    }

    /** Starts the server once a process and makes it the app's banner server. */
    public static synchronized BannerServer start() throws IOException {
        if (running == null) {
            running = new BannerServer();
        }
        PreferenceManager.getDefaultSharedPreferences(JApplication.instance).edit()
                .putString(BannerAPIImpl.PREF_BASE_URL, running.url() + "/").commit();
        return running;
    }

    @Override
    protected void answer(HttpExchange exchange, String path, Map<String, String> p, String body) throws Exception {
        if (path.equals("/banner")) {
            JSONObject asker = new JSONObject(body);
            JSONArray banners = new JSONArray(new String(Files.readAllBytes(data.toPath()), "UTF-8"));
            for (int i = 0; i < banners.length(); i++) {
                JSONObject banner = banners.getJSONObject(i);
                boolean mine = true;
                for (String key : new String[] {"platform", "cc", "locale"}) {
                    mine &= asker.optString(key).equals(banner.optString(key, asker.optString(key)));
                }
                if (mine) {
                    if (!banner.getString("imgUrl").contains(":")) {
                        banner.put("imgUrl", url() + "/" + banner.getString("imgUrl"));
                    }
                    send(exchange, 200, banner.toString());
                    return;
                }
            }
            send(exchange, 200, "{}");
        } else {
            File image = new File(data.getParentFile(), path.substring(1));
            if (image.isFile() && image.getParentFile().equals(data.getParentFile())) {
                send(exchange, 200, "image/png", Files.readAllBytes(image.toPath()));
            } else {
                send(exchange, 404, "{}");
            }
        }
    }
}
