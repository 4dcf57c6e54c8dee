package com.obririx.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's cloud servers (the account and device cloud, the Retrofit API host, the
 * BLE lock server and the weather service), which can't be had here: one small HTTP server on this
 * machine that answers every path the app calls, keeping its state in memory. The app reaches it
 * when the smc.server setting names its address (see README). Each area of paths lives in its own
 * class, installed here.
 *
 * Run alone: mvn -q test-compile exec:java -Dexec.mainClass=com.obririx.standin.CloudStandIn [-Dstandin.port=8080]
 */
public class CloudStandIn {

    /** Answers one path; the returned object is sent as JSON. */
    public interface Route {
        Object answer(Call call) throws Exception;
    }

    /** One request: its query parameters and its JSON body, if any. */
    public static class Call {
        public final Map<String, String> query;
        public final JsonObject body;

        Call(Map<String, String> query, JsonObject body) {
            this.query = query;
            this.body = body;
        }

        /** A query parameter, else a field of the JSON body, else null. */
        public String param(String name) {
            if (query.containsKey(name)) {
                return query.get(name);
            }
            JsonElement value = body == null ? null : body.get(name);
            return value == null || value.isJsonNull() ? null
                    : value.isJsonPrimitive() ? value.getAsString() : value.toString();
        }

        public int intParam(String name, int orElse) {
            String value = param(name);
            return value == null || value.isEmpty() ? orElse : (int) Double.parseDouble(value);
        }
    }

    /** Thrown by a route to answer with that HTTP status instead of 200 (e.g. 438, the app's token expiry). */
    public static class HttpError extends RuntimeException {
        final int code;

        public HttpError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public static final Gson GSON = new GsonBuilder().create();

    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private HttpServer server;

    public final Accounts accounts = new Accounts(this);
    public final Devices devices = new Devices(this);
    public final Scenes scenes = new Scenes(this);
    public final Shares shares = new Shares(this);
    public final Things things = new Things(this);
    public final Locks locks = new Locks(this);

    /** Starts on 127.0.0.1 at the port (0 for a free one). */
    public static CloudStandIn start(int port) throws IOException {
        CloudStandIn standIn = new CloudStandIn();
        standIn.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        standIn.server.createContext("/", standIn::handle);
        standIn.server.start();
        return standIn;
    }

    /** Its address, as the smc.server setting takes it. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        things.close();
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** The route answering that path, so a test can put it back after answering otherwise. */
    public Route route(String path) {
        return routes.get(path);
    }

    /** The usual reply: {"status":0,"msg":"success","data":...}. */
    public static Map<String, Object> ok(Object data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", 0);
        reply.put("msg", "success");
        reply.put("data", data);
        return reply;
    }

    public static Map<String, Object> fail(int status, String msg) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", status);
        reply.put("msg", msg);
        return reply;
    }

    /** A list reply: data.records, data.total. */
    public static Map<String, Object> list(java.util.List<?> all, Call call) {
        int offset = call.intParam("offset", 0);
        int limit = call.intParam("limit", all.size());
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("records", all.subList(Math.min(offset, all.size()), Math.min(offset + limit, all.size())));
        data.put("total", all.size());
        return ok(data);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Route route = routes.get(path);
        int code = 200;
        String text;
        try {
            if (route == null) {
                code = 404;
                text = GSON.toJson(fail(404, "no such path: " + path));
            } else {
                Object answer = route.answer(new Call(query(exchange.getRequestURI().getRawQuery()), body(exchange.getRequestBody())));
                text = answer instanceof String ? (String) answer : GSON.toJson(answer);
            }
        } catch (HttpError e) {
            code = e.code;
            text = GSON.toJson(fail(e.code, e.getMessage()));
        } catch (Exception e) {
            code = 500;
            text = GSON.toJson(fail(500, String.valueOf(e)));
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                query.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    private static JsonObject body(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        String text = bytes.toString("UTF-8").trim();
        if (!text.startsWith("{")) {
            return null;
        }
        return JsonParser.parseString(text).getAsJsonObject();
    }

    public static void main(String[] args) throws IOException {
        CloudStandIn standIn = start(Integer.getInteger("standin.port", 8080));
        System.out.println("Cloud stand-in at " + standIn.url() + " (start the app with -Dsmc.server=" + standIn.url() + ")");
    }
}
