// Stand-in for the cloud and media SDK (not served, native only); see README.
package com.cyvabex.cloud.lemon;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Properties;
import java.util.UUID;

/**
 * The local databases of the opened profile (Ue, Prof, Prov, Cli, Call, Im, Conf), one properties
 * file per profile under the directory Mtc_CliInit was given. Every change is written at once.
 */
final class MtcDb {
    static File root;
    static String user;
    private static Properties values = new Properties();

    static synchronized int init(String dir) {
        if (dir == null) {
            return Mtc.ZFAILED;
        }
        File f = new File(dir);
        if (!f.isDirectory() && !f.mkdirs()) {
            return Mtc.ZFAILED;
        }
        root = f;
        return Mtc.ZOK;
    }

    private static File file(String name) {
        try {
            return new File(root, "p_" + URLEncoder.encode(name, "UTF-8") + ".prop");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static synchronized int open(String name) {
        if (root == null || name == null) {
            return Mtc.ZFAILED;
        }
        user = name;
        values = load(file(name));
        save();
        return Mtc.ZOK;
    }

    static synchronized void close() {
        user = null;
        values = new Properties();
    }

    static synchronized boolean exists(String name) {
        return root != null && name != null && file(name).isFile();
    }

    static synchronized String get(String key) {
        return values.getProperty(key);
    }

    static String get(String key, String def) {
        String v = get(key);
        return v == null ? def : v;
    }

    static int getInt(String key, int def) {
        try {
            return Integer.parseInt(get(key));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static boolean getBool(String key, boolean def) {
        String v = get(key);
        return v == null ? def : Boolean.parseBoolean(v);
    }

    static synchronized void set(String key, Object value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.setProperty(key, String.valueOf(value));
        }
        save();
    }

    /** Drops the values under a prefix, e.g. the provisioning ("Prov."). */
    static synchronized void clear(String prefix) {
        for (String key : new ArrayList<>(values.stringPropertyNames())) {
            if (key.startsWith(prefix)) {
                values.remove(key);
            }
        }
        save();
    }

    static synchronized void save() {
        if (root != null && user != null) {
            store(values, file(user));
        }
    }

    /** The device id, made once per installation. */
    static synchronized String deviceId() {
        if (root == null) {
            return "";
        }
        File f = new File(root, "device.prop");
        Properties p = load(f);
        String id = p.getProperty("id");
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            p.setProperty("id", id);
            store(p, f);
        }
        return id;
    }

    static Properties load(File f) {
        Properties p = new Properties();
        if (f.isFile()) {
            try (InputStream in = new FileInputStream(f)) {
                p.load(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return p;
    }

    static void store(Properties p, File f) {
        try (OutputStream out = new FileOutputStream(f)) {
            p.store(out, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
