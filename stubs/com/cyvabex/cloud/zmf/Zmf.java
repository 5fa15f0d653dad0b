// Stand-in for the cloud and media SDK (not served, native only); see README.
package com.cyvabex.cloud.zmf;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Media engine: observers and codec registry. No frames are decoded, so observers hear nothing. */
public final class Zmf {
    static final List<ZmfObserver> observers = new CopyOnWriteArrayList<>();
    private static final Map<String, Class> codecs = new HashMap<>();

    public static void addObserver(ZmfObserver o) {
        if (o != null && !observers.contains(o)) {
            observers.add(o);
        }
    }

    public static void removeObserver(ZmfObserver o) {
        observers.remove(o);
    }

    /** The class registered under the name, null if none. */
    public static synchronized Class codecGetClass(String name) {
        return codecs.get(name);
    }

    public static synchronized void codecRegister(String name, Class cls) {
        codecs.put(name, cls);
    }

    public static String getVersion() {
        return "stand-in";
    }
}
