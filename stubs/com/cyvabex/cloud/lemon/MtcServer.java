// Stand-in for the cloud and media SDK (not served, native only); see README.
package com.cyvabex.cloud.lemon;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Locale;

/**
 * The service side, kept inside the process: a directory of accounts, relations, groups, messages
 * and payment records, saved as JSON next to the profiles. Requests are answered on the main
 * looper through the static notified(String, int, String) that Mtc_CliSetJavaNotify registered.
 */
final class MtcServer {
    static final Object LOCK = new Object();

    /** Client states: -3 not inited, -2 no profile, -1 opened, 0 started, 1 logging in, 2 logged in. */
    static int state = -3;
    /** Uid of the logged-in account, null when logged out. */
    static String me;
    static JSONObject dir = new JSONObject();

    private static File file;
    private static Method notifier;
    private static Handler handler;

    static void load(File root) {
        synchronized (LOCK) {
            file = new File(root, "directory.json");
            dir = new JSONObject();
            if (file.isFile()) {
                try (InputStream in = new FileInputStream(file)) {
                    byte[] data = new byte[(int) file.length()];
                    int n = 0;
                    while (n < data.length) {
                        int r = in.read(data, n, data.length - n);
                        if (r < 0) {
                            break;
                        }
                        n += r;
                    }
                    dir = new JSONObject(new String(data, 0, n, StandardCharsets.UTF_8));
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    static void save() {
        synchronized (LOCK) {
            if (file == null) {
                return;
            }
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(dir.toString().getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // MARK: - Notifications

    static int setNotify(String slashName, String method) {
        try {
            Class<?> c = Class.forName(slashName.replace('/', '.'), true, MtcServer.class.getClassLoader());
            Method m = c.getDeclaredMethod(method, String.class, int.class, String.class);
            m.setAccessible(true);
            notifier = m;
            return Mtc.ZOK;
        } catch (ReflectiveOperationException | RuntimeException e) {
            // A class without the method keeps the earlier registration.
            return Mtc.ZFAILED;
        }
    }

    static void post(Runnable r) {
        synchronized (LOCK) {
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
        }
        handler.post(r);
    }

    /** Answers on the main looper; cookie 0 turns into a broadcast on the app's side. */
    static void answer(long cookie, final String name, Object info) {
        final String text = info == null ? "{}" : info.toString();
        final int c = (int) cookie;
        post(new Runnable() {
            @Override public void run() {
                notifyNow(name, c, text);
            }
        });
    }

    static int notifyNow(String name, int cookie, String info) {
        Method m = notifier;
        if (m == null) {
            return 0;
        }
        try {
            Object r = m.invoke(null, name, cookie, info);
            return r instanceof Integer ? (Integer) r : 0;
        } catch (InvocationTargetException e) {
            Throwable t = e.getCause();
            if (t instanceof RuntimeException) {
                throw (RuntimeException) t;
            }
            if (t instanceof Error) {
                throw (Error) t;
            }
            throw new IllegalStateException(t);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    // MARK: - JSON

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            put(o, (String) kv[i], kv[i + 1]);
        }
        return o;
    }

    static void put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static JSONObject sub(JSONObject o, String key) {
        JSONObject s = o.optJSONObject(key);
        if (s == null) {
            s = new JSONObject();
            put(o, key, s);
        }
        return s;
    }

    static JSONArray list(JSONObject o, String key) {
        JSONArray a = o.optJSONArray(key);
        if (a == null) {
            a = new JSONArray();
            put(o, key, a);
        }
        return a;
    }

    static JSONObject parse(String s) {
        try {
            return s == null ? null : new JSONObject(s);
        } catch (JSONException e) {
            return null;
        }
    }

    static JSONArray parseArray(String s) {
        try {
            return s == null ? null : new JSONArray(s);
        } catch (JSONException e) {
            return null;
        }
    }

    static Iterable<String> keys(final JSONObject o) {
        return new Iterable<String>() {
            @Override public Iterator<String> iterator() {
                return o.keys();
            }
        };
    }

    // MARK: - Directory

    static long next() {
        synchronized (LOCK) {
            long n = dir.optLong("seq") + 1;
            put(dir, "seq", n);
            return n;
        }
    }

    static String newId(String prefix) {
        return String.format(Locale.ROOT, "%s%010d", prefix, next());
    }

    static JSONObject accounts() {
        return sub(dir, "accounts");
    }

    static JSONObject groups() {
        return sub(dir, "groups");
    }

    static JSONObject account(String uid) {
        return uid == null ? null : accounts().optJSONObject(uid);
    }

    static JSONObject self() {
        return account(me);
    }

    /** Type 1 and 3 match a phone or a user name, 2 an email, 4 a uid, 5 a Facebook id. */
    static JSONObject find(int idType, String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        JSONObject all = accounts();
        for (String uid : keys(all)) {
            JSONObject a = all.optJSONObject(uid);
            boolean hit;
            switch (idType) {
                case 1:
                case 3:
                    hit = id.equals(a.optString("phone")) || id.equals(a.optString("username"));
                    break;
                case 2:
                    hit = id.equals(a.optString("email"));
                    break;
                case 4:
                    hit = id.equals(uid);
                    break;
                case 5:
                    hit = id.equals(a.optString("facebook"));
                    break;
                default:
                    hit = false;
            }
            if (hit) {
                return a;
            }
        }
        return null;
    }

    /** An account named by its uid or by a user URI. */
    static JSONObject findRef(String ref) {
        if (MtcUser.Mtc_UserIsValidUid(ref)) {
            return account(ref);
        }
        if (MtcUser.Mtc_UserIsValidUri(ref)) {
            return find(MtcUser.Mtc_UserGetIdType(ref), MtcUser.Mtc_UserGetId(ref));
        }
        return null;
    }

    static String uriOf(JSONObject a) {
        if (!TextUtils.isEmpty(a.optString("phone"))) {
            return MtcUser.Mtc_UserFormUri(3, a.optString("phone"));
        }
        if (!TextUtils.isEmpty(a.optString("username"))) {
            return MtcUser.Mtc_UserFormUri(1, a.optString("username"));
        }
        return MtcUser.Mtc_UserFormUri(4, a.optString("uid"));
    }

    static String nameOf(JSONObject a) {
        String name = sub(a, "props").optString("Basic.NickName");
        if (TextUtils.isEmpty(name)) {
            name = a.optString("username");
        }
        return TextUtils.isEmpty(name) ? a.optString("uid") : name;
    }

    static JSONObject newAccount(String username, String phone, String password) {
        synchronized (LOCK) {
            String uid = newId("9999_");
            JSONObject a = obj("uid", uid, "username", username, "phone", phone, "password", password);
            put(accounts(), uid, a);
            save();
            return a;
        }
    }

    /** 0 when the code sent to the account matches, 2 when it differs, 3 when none is valid. */
    static int checkCode(String accountId, String code) {
        synchronized (LOCK) {
            JSONObject c = sub(dir, "codes").optJSONObject(String.valueOf(accountId));
            if (c == null || c.optLong("expires") < System.currentTimeMillis()) {
                return 3;
            }
            if (!c.optString("code").equals(code)) {
                return 2;
            }
            sub(dir, "codes").remove(String.valueOf(accountId));
            save();
            return 0;
        }
    }

    static String newCode(String accountId, int expireSeconds) {
        synchronized (LOCK) {
            String code = String.format(Locale.ROOT, "%04d", new java.security.SecureRandom().nextInt(10000));
            long expires = System.currentTimeMillis() + Math.max(expireSeconds, 60) * 1000L;
            put(sub(dir, "codes"), String.valueOf(accountId), obj("code", code, "expires", expires));
            save();
            return code;
        }
    }

    // MARK: - Messages

    /**
     * Stores a message for each receiver and hands it at once to the logged-in one, when auto
     * receive is on. Returns the message id.
     */
    static long deliver(JSONObject from, String label, Iterable<String> to, String name, JSONObject body) {
        long id;
        synchronized (LOCK) {
            id = next();
            put(body, "MtcImImdnIdKey", body.optString("MtcImImdnIdKey", java.util.UUID.randomUUID().toString()));
            put(body, "MtcImLabelKey", label);
            put(body, "MtcImSenderUidKey", from.optString("uid"));
            put(body, "MtcImDisplayNameKey", body.optString("MtcImDisplayNameKey", nameOf(from)));
            if (!body.has("MtcImMsgIdKey")) {
                put(body, "MtcImMsgIdKey", id);
            }
            put(body, "MtcImUserUriKey", uriOf(from));
            put(body, "MtcImTimeKey", System.currentTimeMillis());
            put(body, "MtcImCategoryKey", 0);
            for (String uid : to) {
                JSONObject a = account(uid);
                if (a != null) {
                    list(a, "inbox").put(obj("name", name, "body", body));
                }
            }
            save();
        }
        if (me != null && MtcDb.getBool("Im.AutoRecv", false)) {
            fetchInbox();
        }
        return id;
    }

    /** Hands the logged-in account's stored messages to the app, one broadcast each. */
    static void fetchInbox() {
        JSONArray inbox;
        synchronized (LOCK) {
            JSONObject a = self();
            if (a == null || state != 2) {
                return;
            }
            inbox = list(a, "inbox");
            a.remove("inbox");
            save();
        }
        for (int i = 0; i < inbox.length(); i++) {
            JSONObject m = inbox.optJSONObject(i);
            answer(0, m.optString("name"), m.optJSONObject("body"));
        }
    }
}
