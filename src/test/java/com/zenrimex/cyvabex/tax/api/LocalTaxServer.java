package com.zenrimex.cyvabex.tax.api;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.zenrimex.cyvabex.JApplication;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** For the company module's tests: a local HTTP server that the app's tax base URL points at. */
public final class LocalTaxServer {
    /** Each request as "METHOD path?query|Authorization header|body". */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    public volatile int code = 200;
    public volatile String body = "{}";
    /** Bodies for single paths (without the query); other paths get body. */
    public final Map<String, String> bodies = new ConcurrentHashMap<>();
    private final HttpServer server;

    public LocalTaxServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            Scanner in = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
            String sent = in.hasNext() ? in.next() : "";
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + "|"
                    + exchange.getRequestHeaders().getFirst("Authorization") + "|" + sent);
            byte[] out = bodies.getOrDefault(exchange.getRequestURI().getPath(), body).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(code, out.length);
            try (OutputStream o = exchange.getResponseBody()) {
                o.write(out);
            }
        });
        server.start();
        JApplication.instance.getTaxHelper().setHttpBaseUrl("http://localhost:" + server.getAddress().getPort());
    }

    public void stop() {
        server.stop(0);
    }

    /** Runs the main looper until done holds, for at most ten seconds. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
