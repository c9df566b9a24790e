package com.pelnevio.bibleoffline_pt_mulher;

import app.bible.ui.AppUtils;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

/** A small HTTP server on 127.0.0.1 for one test, set as the app's server (-Dbibleoffline.base_url); close() stops it
 *  and puts the setting back. Paths not served answer 404. */
public final class LocalServer implements AutoCloseable {
    private final HttpServer server;
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> asked = new HashMap<>();
    private final Map<String, Integer> lengths = new HashMap<>();

    public LocalServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            asked.put(path, exchange.getRequestURI().getRawQuery());
            byte[] body = files.get(path);
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : lengths.getOrDefault(path, body.length));
            if (body != null) exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty(AppUtils.BASE_URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        AppUtils.init();
    }

    /** Serves the bytes at that path. */
    public LocalServer serve(String path, byte[] body) {
        files.put(path, body);
        return this;
    }

    /** Serves the bytes at that path under a larger stated length: the connection ends early, as a dropped download does. */
    public LocalServer serveCut(String path, byte[] body, int statedLength) {
        lengths.put(path, statedLength);
        return serve(path, body);
    }

    /** Whether the app asked for that path; its query (or "") when it did, null when not. */
    public String asked(String path) {
        return asked.containsKey(path) ? String.valueOf(asked.get(path)) : null;
    }

    @Override
    public void close() {
        server.stop(0);
        System.clearProperty(AppUtils.BASE_URL_PROPERTY);
        AppUtils.init();
    }
}
