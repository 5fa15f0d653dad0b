// Stand-in plumbing for the outside servers that the app calls (company API, boomerang web service,
// banner server), which exist nowhere here: each one runs inside the process on a free loopback port.
package com.zenrimex.cyvabex.net;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zenrimex.cyvabex.banner.BannerServer;
import com.zenrimex.cyvabex.tax.api.CompanyServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

public abstract class LocalServer {
    private final HttpServer server;

    protected LocalServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            try {
                Scanner in = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
                String body = in.hasNext() ? in.next() : "";
                Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
                params.putAll(parse(body));
                answer(exchange, exchange.getRequestURI().getPath(), params, body);
            } catch (Exception e) {
                send(exchange, 500, "{\"result\":\"1\",\"message\":\"" + e + "\"}");
            }
        });
        server.start();
    }

    /** Starts the company, boomerang and banner stand-ins once a process and points the app's settings at them. */
    public static void startAll() throws IOException {
        CompanyServer.start();
        BoomerangServer.start();
        BannerServer.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Answers one request; params holds the query's and the form body's fields. */
    protected abstract void answer(HttpExchange exchange, String path, Map<String, String> params, String body) throws Exception;

    protected static void send(HttpExchange exchange, int code, String text) throws IOException {
        send(exchange, code, text.startsWith("<") ? "text/html" : "application/json", text.getBytes(StandardCharsets.UTF_8));
    }

    protected static void send(HttpExchange exchange, int code, String type, byte[] out) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(code, out.length);
        try (OutputStream o = exchange.getResponseBody()) {
            o.write(out);
        }
    }

    private static Map<String, String> parse(String form) throws IOException {
        Map<String, String> fields = new HashMap<>();
        if (form != null && !form.startsWith("{")) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    // the app puts values in its queries as they are, so a '+' is a plus sign
                    fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1).replace("+", "%2B"), "UTF-8"));
                }
            }
        }
        return fields;
    }
}
