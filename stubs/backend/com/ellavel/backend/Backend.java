// Stand-in for the app's backend server, and for the outside web APIs the app calls by URL (Google
// Directions and Places, Facebook Graph, the Elastic driver store): one small HTTP server on
// loopback, its state in memory. Every answer is computed from the request and that state. Each
// area of the app adds its routes from its own class (see the constructor).
package com.ellavel.backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class Backend {

    /** One endpoint: the answer (a JsonElement, or any object Gson turns into JSON) to a request. */
    public interface Route {
        Object answer(Request request) throws Exception;
    }

    /** A request as the routes see it: path, headers, form or query fields, uploaded files, raw body. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> headers = new HashMap<>();
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public byte[] body = new byte[0];

        Request(String method, String path) {
            this.method = method;
            this.path = path;
        }

        /** A field of the form or query, "" when absent. */
        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        /** A header, matched without regard to case, "" when absent. */
        public String header(String name) {
            for (Map.Entry<String, String> e : headers.entrySet())
                if (e.getKey().equalsIgnoreCase(name)) return e.getValue();
            return "";
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    /** Accounts by user id, each holding the fields a sign-in answer carries. */
    public final Map<String, JsonObject> users = new ConcurrentHashMap<>();
    /** Rides by ride id: who booked it, pickup and drop, its status (booked, confirmed, arrived, loaded, begun, reached, completed, cancelled) and what each area adds. */
    public final Map<String, JsonObject> rides = new ConcurrentHashMap<>();
    private final java.util.concurrent.atomic.AtomicInteger lastId = new java.util.concurrent.atomic.AtomicInteger(1000);
    private final HttpServer server;
    public final Gson gson = new Gson();

    public Backend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        // Each area of the app adds its endpoints from its own class.
        SignIn.register(this);
        Landing.register(this);
        Orders.register(this);
        Payments.register(this);
        Rides.register(this);
        Menu.register(this);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
    }

    public Backend start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The base address the app's setting "ellavel.backend.url" takes. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** A new account for a phone number, with the ids and keys the backend hands out. */
    public synchronized JsonObject newUser(String phone, String countryCode, String firstName, String lastName, String email) {
        JsonObject user = new JsonObject();
        String id = String.valueOf(lastId.incrementAndGet());
        user.addProperty("user_id", id);
        user.addProperty("email", email);
        user.addProperty("user_name", (firstName + " " + lastName).trim());
        user.addProperty("first_name", firstName);
        user.addProperty("last_name", lastName);
        user.addProperty("user_image", "");
        user.addProperty("country_code", countryCode);
        user.addProperty("phone_number", phone);
        user.addProperty("referal_code", "REF" + id);
        user.addProperty("category", "");
        user.addProperty("key", "key" + id);
        user.addProperty("currency", "USD");
        user.addProperty("wallet_amount", "0");
        user.addProperty("sec_key", java.util.UUID.randomUUID().toString().replace("-", ""));
        user.addProperty("lang_code", "en");
        users.put(id, user);
        // The account the app signs in to the XMPP server with (user_id, sec_key).
        try {
            Rides.registerXmpp(user);
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
        return user;
    }

    /** A new ride booked by a user from one point to another, not yet taken by a driver. */
    public synchronized JsonObject newRide(JsonObject user, double pickupLat, double pickupLng, String pickup, double dropLat, double dropLng, String drop) {
        JsonObject ride = new JsonObject();
        String id = String.valueOf(lastId.incrementAndGet());
        ride.addProperty("ride_id", id);
        ride.addProperty("user_id", user.get("user_id").getAsString());
        ride.addProperty("status", "booked");
        ride.addProperty("pickup_lat", pickupLat);
        ride.addProperty("pickup_lng", pickupLng);
        ride.addProperty("pickup", pickup);
        ride.addProperty("drop_lat", dropLat);
        ride.addProperty("drop_lng", dropLng);
        ride.addProperty("drop", drop);
        ride.addProperty("booked_at", System.currentTimeMillis());
        rides.put(id, ride);
        return ride;
    }

    /** The ride the request names (ride_id), when it is the requesting user's; else null. */
    public JsonObject ride(Request request) {
        JsonObject ride = rides.get(request.param("ride_id"));
        JsonObject user = user(request);
        return ride == null || user == null || !text(ride, "user_id").equals(text(user, "user_id")) ? null : ride;
    }

    /** A field of a JSON object as text, "" when the object or the field is absent or null. */
    public static String text(JsonObject o, String key) {
        return text(o, key, "");
    }

    public static String text(JsonObject o, String key, String otherwise) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : otherwise;
    }

    public JsonObject userByPhone(String countryCode, String phone) {
        for (JsonObject user : users.values())
            if (user.get("phone_number").getAsString().equals(phone) && user.get("country_code").getAsString().equals(countryCode))
                return user;
        return null;
    }

    /** The account a request speaks for: its user_id or id field, else its userid header; null when unknown. */
    public JsonObject user(Request request) {
        String id = request.param("user_id");
        if (id.isEmpty()) id = request.param("id");
        if (id.isEmpty()) id = request.header("userid");
        return users.get(id);
    }

    /** A route for an exact path, or for every path under a folder when it ends in "/*". */
    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** The app's own API: "api/v1/<method name>". */
    public void api(String method, Route route) {
        route("/api/v1/" + method, route);
    }

    /** {"status":"1","response":...}, the shape every app call reads on success. */
    public static JsonObject ok(Object response) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "1");
        add(o, "response", response);
        return o;
    }

    /** {"status":"0","message":...,"response":...}: a refusal, with its reason under both keys the screens read. */
    public static JsonObject fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "0");
        o.addProperty("message", message);
        o.addProperty("response", message);
        return o;
    }

    public static void add(JsonObject o, String key, Object value) {
        if (value instanceof JsonElement) o.add(key, (JsonElement) value);
        else if (value instanceof Number) o.addProperty(key, (Number) value);
        else if (value instanceof Boolean) o.addProperty(key, (Boolean) value);
        else o.add(key, new Gson().toJsonTree(value));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Request request = new Request(exchange.getRequestMethod(), path);
        exchange.getRequestHeaders().forEach((k, v) -> request.headers.put(k, v.isEmpty() ? "" : v.get(0)));
        parseForm(exchange.getRequestURI().getRawQuery(), request.params);
        request.body = readAll(exchange.getRequestBody());
        String type = request.header("Content-Type");
        if (type.startsWith("application/x-www-form-urlencoded")) parseForm(request.bodyText(), request.params);
        else if (type.startsWith("multipart/form-data")) parseMultipart(type, request);

        Route route = routes.get(path);
        if (route == null) route = routes.get(path.substring(0, path.lastIndexOf('/')) + "/*");
        int code = 200;
        Object result;
        try {
            if (route == null) {
                code = 404;
                result = fail("no such endpoint: " + path);
            } else {
                result = route.answer(request);
            }
        } catch (Exception e) {
            code = 500;
            result = fail(String.valueOf(e));
        }
        // A picture goes out as it is; anything else as JSON.
        byte[] bytes = result instanceof byte[] ? (byte[]) result
                : (result instanceof String ? (String) result : gson.toJson(result)).getBytes(StandardCharsets.UTF_8);
        boolean png = bytes.length > 1 && bytes[0] == (byte) 0x89 && bytes[1] == 'P';
        exchange.getResponseHeaders().set("Content-Type", !(result instanceof byte[]) ? "application/json; charset=utf-8"
                : png ? "image/png" : "image/jpeg");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    // multipart/form-data: text parts become params, parts with a file name become files.
    private static void parseMultipart(String type, Request request) {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        String body = new String(request.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) continue;
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=")) request.files.put(name.group(1), bytes);
            else request.params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
        }
    }

    /** Runs the stand-in on its own: `Backend [port]`. */
    public static void main(String[] args) throws IOException {
        Backend backend = new Backend(args.length > 0 ? Integer.parseInt(args[0]) : 8080).start();
        System.out.println("backend stand-in at " + backend.url());
    }
}
