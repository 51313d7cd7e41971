package com.gartelin.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * A small stand-in for the ad server, for tests, the example and runs by hand.
 * It is not the real service: it serves bids for the slots in {@code inventory.properties},
 * plain PNG creatives, landing pages and tracking endpoints, all on 127.0.0.1.
 */
public final class AdServerStub {

    private static final int DEFAULT_SIZE = 64;

    private final HttpServer server;
    private final Properties inventory = new Properties();
    private final List<String> log = new CopyOnWriteArrayList<>();

    private AdServerStub(HttpServer server) throws IOException {
        this.server = server;
        try (InputStream in = AdServerStub.class.getResourceAsStream("inventory.properties")) {
            if (in != null) inventory.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        server.createContext("/", this::handle);
    }

    /** Binds 127.0.0.1:port (0 = any free port), starts serving and returns the server. */
    public static AdServerStub start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            AdServerStub stub = new AdServerStub(http);
            http.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "ad-server-stub");
                t.setDaemon(true);
                return t;
            }));
            // The dispatcher thread inherits the daemon flag of the thread that starts the server.
            Thread starter = new Thread(http::start, "ad-server-stub-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
            return stub;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("interrupted while starting", e);
        }
    }

    /** Base URL with trailing slash, e.g. {@code http://127.0.0.1:8080/}. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** A copy of the recorded entries, oldest first. */
    public List<String> log() {
        return new ArrayList<>(log);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            if (method.equals("POST") && path.equals("/bidRequest/hk")) {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                send(ex, 200, "application/json", bid(body).getBytes(StandardCharsets.UTF_8));
            } else if (method.equals("GET") && path.startsWith("/creative/") && path.endsWith(".png")) {
                String slot = path.substring("/creative/".length(), path.length() - ".png".length());
                send(ex, 200, "image/png", png(slot, param(query, "w"), param(query, "h")));
            } else if (method.equals("GET") && path.startsWith("/landing/")) {
                String slot = escapeHtml(path.substring("/landing/".length()));
                String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + slot
                        + "</title></head><body><h1>Landing page for slot " + slot + "</h1></body></html>";
                send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            } else if (method.equals("GET") && path.startsWith("/track/")) {
                log.add("GET " + ex.getRequestURI().getRawPath() + (query == null ? "" : "?" + query));
                send(ex, 200, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
            } else if (method.equals("GET") && path.equals("/log")) {
                String text = log.isEmpty() ? "" : String.join("\n", log) + "\n";
                send(ex, 200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "not found\n".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    private String bid(String body) {
        JsonObject request;
        JsonObject imp;
        try {
            request = new JsonParser().parse(body).getAsJsonObject();
            imp = request.getAsJsonArray("imp").get(0).getAsJsonObject();
        } catch (RuntimeException e) {
            log.add("POST /bidRequest/hk tagid=");
            return "{\"Code\":1}";
        }
        String slot = imp.has("tagid") && imp.get("tagid").isJsonPrimitive() ? imp.get("tagid").getAsString() : "";
        log.add("POST /bidRequest/hk tagid=" + slot);
        String entry = inventory.getProperty(slot);
        if (entry == null) return "{\"Code\":1}";
        String[] parts = entry.split("\\|", 3);
        boolean isNative = parts[0].trim().equals("native");
        JsonObject size = imp.has("banner") && imp.get("banner").isJsonObject() ? imp.getAsJsonObject("banner")
                : imp.has("native") && imp.get("native").isJsonObject() ? imp.getAsJsonObject("native") : new JsonObject();
        int w = dimension(size, "w");
        int h = dimension(size, "h");

        String base = baseUrl();
        String bidId = UUID.randomUUID().toString();
        String tracking = "?slot=" + URLEncoder.encode(slot, StandardCharsets.UTF_8) + "&bidid=" + bidId + "&ip=__IP__&app=__APP__";
        String slotPath = URLEncoder.encode(slot, StandardCharsets.UTF_8).replace("+", "%20");

        JsonObject bid = new JsonObject();
        bid.add("impid", imp.get("id"));
        bid.addProperty("price", 1.5);
        bid.addProperty("w", w);
        bid.addProperty("h", h);
        bid.addProperty("crid", "cr-" + slot);
        bid.add("clickthrough", array(base + "landing/" + slotPath));
        JsonObject creative = new JsonObject();
        creative.addProperty("w", w);
        creative.addProperty("h", h);
        if (isNative) {
            JsonArray assets = new JsonArray();
            for (int i = 1; i <= 2; i++) {
                JsonObject text = new JsonObject();
                text.addProperty("value", parts.length > i ? parts[i] : "");
                JsonObject asset = new JsonObject();
                asset.add("text", text);
                assets.add(asset);
            }
            creative.add("assets", assets);
            bid.add("native", creative);
        } else {
            creative.add("curl", array(base + "creative/" + slotPath + ".png?w=" + w + "&h=" + h));
            bid.add("banner", creative);
        }
        bid.add("imptrackers", array(base + "track/imp" + tracking));
        bid.add("clicktrackers", array(base + "track/click" + tracking));

        JsonObject seat = new JsonObject();
        seat.add("bids", array(bid));
        JsonObject response = new JsonObject();
        response.addProperty("Code", 0);
        response.add("id", request.get("id"));
        response.addProperty("bidid", bidId);
        response.add("seatbid", array(seat));
        return response.toString();
    }

    private static int dimension(JsonObject size, String key) {
        try {
            int v = size.get(key).getAsInt();
            return v > 0 ? v : DEFAULT_SIZE;
        } catch (RuntimeException e) {
            return DEFAULT_SIZE;
        }
    }

    private static JsonArray array(Object value) {
        JsonArray a = new JsonArray();
        a.add(value instanceof JsonElement e ? e : new JsonPrimitive(value.toString()));
        return a;
    }

    private static byte[] png(String slot, String w, String h) throws IOException {
        BufferedImage image = new BufferedImage(clamp(w), clamp(h), BufferedImage.TYPE_INT_RGB);
        int rgb = slot.hashCode() & 0xFFFFFF;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) image.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static int clamp(String value) {
        try {
            return Math.max(1, Math.min(4096, Integer.parseInt(value)));
        } catch (NumberFormatException e) {
            return DEFAULT_SIZE;
        }
    }

    private static String param(String query, String name) {
        if (query == null) return null;
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) return pair.substring(name.length() + 1);
        }
        return null;
    }

    private static String escapeHtml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        AdServerStub stub = start(port);
        System.out.println("Ad server stub listening on " + stub.baseUrl());
        System.out.println("Point the SDK at it with -Dgartelin.base_url=" + stub.baseUrl());
        Thread.currentThread().join();
    }
}
