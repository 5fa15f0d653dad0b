// Stand-in for the company API server (tax module, ApiClient), which exists nowhere here: companies,
// their staff, notices, read records, SMS codes and logins, seeded from company-server.json beside
// this file and then kept in memory; it answers the requests ApiClient makes from what it holds.
package com.zenrimex.cyvabex.tax.api;

import com.sun.net.httpserver.HttpExchange;
import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.net.LocalServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public final class CompanyServer extends LocalServer {
    private static CompanyServer running;
    private final JSONObject data;
    private final Map<String, String> codes = new HashMap<>();
    private final Random random = new Random();

    private CompanyServer() throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(new File("stubs/com/zenrimex/cyvabex/tax/api/company-server.json").toPath()), "UTF-8"));
    }

    /** Starts the server once a process and makes it the app's company server (the choice HttpServerChooseActivity stores). */
    public static synchronized CompanyServer start() throws IOException {
        if (running == null) {
            try {
                running = new CompanyServer();
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }
        JApplication.instance.getTaxHelper().setHttpBaseUrl(running.url());
        return running;
    }

    /** The access token of the phone's login, signing the phone up when it is new. */
    public synchronized String token(String phone) throws JSONException {
        JSONObject login = login("phone", phone);
        if (login == null) {
            login = new JSONObject().put("phone", phone).put("password", "");
            JSONObject staff = staff(phone);
            login.put("name", staff != null ? staff.getString("name") : "");
            data.getJSONArray("logins").put(login);
        }
        login.put("token", "T" + Long.toHexString(random.nextLong()));
        return login.getString("token");
    }

    /** The last SMS code sent to the phone, as its owner reads it. */
    public synchronized String smsCode(String phone) {
        return codes.get(phone);
    }

    @Override
    protected synchronized void answer(HttpExchange exchange, String path, Map<String, String> p, String body) throws Exception {
        String auth = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
        if (path.equals("/app/login") && auth.startsWith("Basic ")) {
            JSONObject login = login("phone", p.get("phone"));
            if (login != null && !login.getString("password").equals(p.get("password"))) {
                send(exchange, 200, "{\"result\":\"1\",\"message\":\"Wrong password\"}");
                return;
            }
            String token = token(p.get("phone"));
            login = login("token", token).put("password", p.get("password"));
            ok(exchange, new JSONObject().put("access_token", token).put("refresh_token", "R" + token)
                    .put("name", login.getString("name")));
            return;
        } else if (path.equals("/code/sms")) {
            codes.put(p.get("phone"), String.valueOf(1000 + random.nextInt(9000)));
            ok(exchange, new JSONObject());
            return;
        }
        // every user's main screen asks with the token it has, and only company logins have one:
        // no token is a user of no company, an unknown one is refused
        String token = path.endsWith(".html") ? String.valueOf(p.get("accessToken")) : auth.replaceFirst("^bearer *", "");
        JSONObject me = token.isEmpty() ? new JSONObject().put("phone", "") : login("token", token);
        if (me == null) {
            send(exchange, 401, path.endsWith(".html") ? "<html><body>Not logged in</body></html>"
                    : "{\"result\":\"1\",\"message\":\"Not logged in\"}");
            return;
        }
        String phone = me.getString("phone");
        JSONArray list = new JSONArray();
        JSONObject company = company(p.get("companyId") != null ? p.get("companyId") : p.get("id"));
        JSONObject notice = find(data.getJSONArray("notices"), "id", p.get("notifyId"));
        switch (path) {
            case "/notify/notifys":
                for (JSONObject n : each(data.getJSONArray("notices"))) {
                    list.put(new JSONObject().put("id", n.getInt("id")).put("title", n.getString("title")).put("gmtCreate", n.getLong("gmtCreate")));
                }
                page(exchange, p, list);
                return;
            case "/notify/record/self":
            case "/notify/record/unread_count":
                for (JSONObject n : each(data.getJSONArray("notices"))) {
                    for (JSONObject c : each(data.getJSONArray("companies"))) {
                        int read = read(n, phone) ? 1 : 0;
                        if (has(n.getJSONArray("companies"), c.getInt("id")) && member(c, phone) != null
                                && (!"0".equals(p.get("readState")) || read == 0) && (!"1".equals(p.get("readState")) || read == 1)) {
                            list.put(new JSONObject().put("notifyId", n.getInt("id")).put("companyId", c.getInt("id"))
                                    .put("title", n.getString("title")).put("content", n.getString("content"))
                                    .put("gmtCreate", n.getLong("gmtCreate")).put("readState", read));
                        }
                    }
                }
                if (path.endsWith("self")) {
                    page(exchange, p, list);
                } else {
                    int unread = 0;
                    for (JSONObject n : each(list)) {
                        unread += 1 - n.getInt("readState");
                    }
                    ok(exchange, new JSONObject().put("unReadCount", unread));
                }
                return;
            case "/notify/record/notify_records":
                for (JSONObject c : each(data.getJSONArray("companies"))) {
                    boolean read = false;
                    for (JSONObject u : each(c.getJSONArray("users"))) {
                        read |= read(notice, u.getString("phone"));
                    }
                    if (has(notice.getJSONArray("companies"), c.getInt("id")) && read == "1".equals(p.get("readState"))) {
                        list.put(new JSONObject().put("id", c.getInt("id")).put("name", c.getString("name")).put("taxNumber", c.getString("taxNumber")));
                    }
                }
                page(exchange, p, list);
                return;
            case "/notify/record/detail":
                for (JSONObject u : each(company.getJSONArray("users"))) {
                    list.put(new JSONObject(u.toString()).put("readState", read(notice, u.getString("phone")) ? 1 : 0));
                }
                ok(exchange, new JSONObject().put("company", company).put("users", list));
                return;
            case "/company-notify.html":
            case "/taxpayer-notify.html":
                if (path.startsWith("/company") && !read(notice, phone)) {
                    data.getJSONArray("reads").put(new JSONObject().put("notifyId", notice.getInt("id")).put("phone", phone));
                }
                send(exchange, 200, "<html><body><h1>" + notice.getString("title") + "</h1><p>" + notice.getString("content") + "</p></body></html>");
                return;
            case "/company/companies":
            case "/company/by_phone":
                for (JSONObject c : each(data.getJSONArray("companies"))) {
                    if (path.endsWith("companies") || member(c, p.get("phone")) != null) {
                        list.put(brief(c));
                    }
                }
                page(exchange, p, list);
                return;
            case "/company/company":
                ok(exchange, brief(company));
                return;
            case "/company/user_company":
                JSONObject known = staff(p.get("phone"));
                ok(exchange, known != null ? known : new JSONObject());
                return;
            case "/company/member":
            case "/company/transfer":
                String to = path.endsWith("member") ? p.get("userPhone") : p.get("phone");
                if (to == null || !p.get("code").equals(codes.remove(to))) {
                    send(exchange, 200, "{\"result\":\"1\",\"message\":\"Wrong code\"}");
                    return;
                }
                known = staff(to);
                for (JSONObject u : each(company.getJSONArray("users"))) {
                    if (String.valueOf(u.getInt("type")).equals(p.get("type"))) {
                        u.put("phone", to).put("name", path.endsWith("transfer") ? p.get("receiverName") : known != null ? known.getString("name") : to);
                    }
                }
                ok(exchange, new JSONObject());
                return;
            case "/company/profile":
                me.put("name", p.get("name"));
                ok(exchange, new JSONObject());
                return;
            default:
                send(exchange, 404, "{\"result\":\"1\",\"message\":\"No such request\"}");
        }
    }

    private static void ok(HttpExchange exchange, JSONObject result) throws IOException, JSONException {
        send(exchange, 200, new JSONObject().put("result", "0").put("data", result).toString());
    }

    /** Answers the rows of page pageNum, pageSize rows a page. */
    private static void page(HttpExchange exchange, Map<String, String> p, JSONArray list) throws IOException, JSONException {
        int size = Integer.parseInt(p.get("pageSize"));
        int from = (Integer.parseInt(p.get("pageNum")) - 1) * size;
        JSONArray rows = new JSONArray();
        for (int i = from; i < list.length() && i < from + size; i++) {
            rows.put(list.get(i));
        }
        ok(exchange, new JSONObject().put("list", rows).put("hasNext", list.length() > from + size));
    }

    private JSONObject brief(JSONObject company) throws JSONException {
        return new JSONObject().put("id", company.getInt("id")).put("name", company.getString("name"))
                .put("taxNumber", company.getString("taxNumber")).put("userList", company.getJSONArray("users"));
    }

    private JSONObject company(String id) throws JSONException {
        return find(data.getJSONArray("companies"), "id", id);
    }

    private JSONObject login(String key, String value) throws JSONException {
        return find(data.getJSONArray("logins"), key, value);
    }

    /** The staff entry of the phone in any company. */
    private JSONObject staff(String phone) throws JSONException {
        for (JSONObject c : each(data.getJSONArray("companies"))) {
            if (member(c, phone) != null) {
                return member(c, phone);
            }
        }
        return null;
    }

    private static JSONObject member(JSONObject company, String phone) throws JSONException {
        for (JSONObject u : each(company.getJSONArray("users"))) {
            if (same(phone, u.getString("phone"))) {
                return u;
            }
        }
        return null;
    }

    /** Staff numbers are kept without the country code that logins carry. */
    private static boolean same(String phone, String other) {
        return phone != null && !phone.isEmpty() && !other.isEmpty() && (phone.endsWith(other) || other.endsWith(phone));
    }

    private boolean read(JSONObject notice, String phone) throws JSONException {
        for (JSONObject r : each(data.getJSONArray("reads"))) {
            if (r.getInt("notifyId") == notice.getInt("id") && same(phone, r.getString("phone"))) {
                return true;
            }
        }
        return false;
    }

    private static boolean has(JSONArray ids, int id) throws JSONException {
        for (int i = 0; i < ids.length(); i++) {
            if (ids.getInt(i) == id) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject find(JSONArray rows, String key, String value) throws JSONException {
        for (JSONObject row : each(rows)) {
            if (value != null && value.equals(row.optString(key))) {
                return row;
            }
        }
        return null;
    }

    private static JSONObject[] each(JSONArray rows) throws JSONException {
        JSONObject[] all = new JSONObject[rows.length()];
        for (int i = 0; i < all.length; i++) {
            all[i] = rows.getJSONObject(i);
        }
        return all;
    }
}
