package com.tellato.android.crosspromo.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Replacement for the cross-promo ads server (out of reach): a small HTTP server on the loopback
 * address that answers what CrossPromoAPI asks for, from a JSON data file:
 * <ul>
 * <li>GET /api/meta/{app}/{type}: {"lastModificationDate": ...} of that app's location;</li>
 * <li>GET /api/cross/{app}/{type}: the list of ads of that location; an "imgResource" without a
 * scheme is a path of this server (icons under /img/ come from stubs/resources/crosspromo/img);</li>
 * <li>POST /api/saveClickEvent, /api/saveDownloadEvent: the body is recorded and printed.</li>
 * </ul>
 * An app or location missing from the data file answers 404. The data file maps package name ->
 * location -> {"lastModificationDate", "ads"}; the default one is
 * stubs/resources/crosspromo/crosspromo-server.json. Point the app at it with the system property
 * tellato.server (see ServiceGenerator).
 * <p>
 * Start: {@code mvn -q compile exec:java -Dexec.mainClass=com.tellato.android.crosspromo.server.CrossPromoServer -Dexec.args="8080 [data.json]"}
 */
public class CrossPromoServer {

    public static final String DEFAULT_DATA = "/crosspromo/crosspromo-server.json";

    private final HttpServer server;
    private final JsonObject data;
    private final List<String> clickEvents = new ArrayList<>();
    private final List<String> downloadEvents = new ArrayList<>();
    private final AtomicInteger adRequests = new AtomicInteger();

    public CrossPromoServer(int port, Reader data) throws IOException {
        this.data = JsonParser.parseReader(data).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/meta/", exchange -> serveLocation(exchange, true));
        server.createContext("/api/cross/", exchange -> serveLocation(exchange, false));
        server.createContext("/api/saveClickEvent", exchange -> record(exchange, clickEvents, "click"));
        server.createContext("/api/saveDownloadEvent", exchange -> record(exchange, downloadEvents, "download"));
        server.createContext("/img/", this::serveImage);
    }

    /**
     * Starts a server on the given loopback port (0: any free port) with the default data file.
     */
    public static CrossPromoServer start(int port) throws IOException {
        try (Reader reader = new InputStreamReader(CrossPromoServer.class.getResourceAsStream(DEFAULT_DATA), StandardCharsets.UTF_8)) {
            CrossPromoServer crossPromoServer = new CrossPromoServer(port, reader);
            crossPromoServer.server.start();
            return crossPromoServer;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        CrossPromoServer crossPromoServer;
        if (args.length > 1) {
            try (Reader reader = Files.newBufferedReader(Paths.get(args[1]), StandardCharsets.UTF_8)) {
                crossPromoServer = new CrossPromoServer(port, reader);
            }
            crossPromoServer.server.start();
        } else {
            crossPromoServer = start(port);
        }
        System.out.println("Cross-promo server on " + crossPromoServer.getUrl()
                + " (point the app at it with -Dtellato.server=" + crossPromoServer.getUrl() + ")");
    }

    /** "http://127.0.0.1:port", the value for the tellato.server property. */
    public String getUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    /** Bodies of the click events received so far. */
    public synchronized List<String> getClickEvents() {
        return new ArrayList<>(clickEvents);
    }

    /** How many meta and ad-list requests were answered. */
    public int getAdRequestCount() {
        return adRequests.get();
    }

    public void stop() {
        server.stop(0);
    }

    private void serveLocation(HttpExchange exchange, boolean meta) throws IOException {
        adRequests.incrementAndGet();
        // /api/{meta|cross}/{app}/{type}
        String[] parts = exchange.getRequestURI().getPath().split("/");
        JsonElement app = parts.length == 5 ? data.get(parts[3]) : null;
        JsonElement location = app != null ? app.getAsJsonObject().get(parts[4]) : null;
        if (location == null) {
            send(exchange, 404, "application/json", "{\"error\":\"no ads for this app and location\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonElement answer;
        if (meta) {
            JsonObject metaAnswer = new JsonObject();
            metaAnswer.add("lastModificationDate", location.getAsJsonObject().get("lastModificationDate"));
            answer = metaAnswer;
        } else {
            JsonArray ads = location.getAsJsonObject().getAsJsonArray("ads").deepCopy();
            String host = exchange.getRequestHeaders().getFirst("Host");
            for (JsonElement ad : ads) {
                JsonElement img = ad.getAsJsonObject().get("imgResource");
                if (img != null && !img.getAsString().contains("://"))
                    ad.getAsJsonObject().addProperty("imgResource", "http://" + host + "/" + img.getAsString());
            }
            answer = ads;
        }
        send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void record(HttpExchange exchange, List<String> events, String kind) throws IOException {
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        synchronized (this) {
            events.add(body);
        }
        System.out.println("Cross-promo " + kind + " event: " + body);
        send(exchange, 200, "application/json", new byte[0]);
    }

    private void serveImage(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/img/".length());
        InputStream image = name.contains("/") ? null : CrossPromoServer.class.getResourceAsStream("/crosspromo/img/" + name);
        if (image == null) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        try (InputStream in = image) {
            send(exchange, 200, "image/png", readAll(in));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; )
            out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
