// Stand-in for the app's own back-ends (the listing/account server behind the brand's URLs and
// getBaseMraUrl(), GraphQL at baseApiUrl/graphql, and the activity feed's POST baseFeedUrl/load),
// which can't be had here. It runs on this
// machine and answers only the calls the app makes, from standin/data.json and the request's values.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class StandInServer {
    public static final int DEFAULT_PORT = 8480;

    private final HttpServer server;
    private final JsonObject data;
    /** The notification tokens registered in this run (token -> its registration input). */
    private final Map<String, JsonObject> notificationTokens = new HashMap<>();

    private StandInServer(int port) throws IOException {
        try (InputStream in = StandInServer.class.getResourceAsStream("/standin/data.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    /** Starts the server on the loopback address; the brand settings point the app at it. */
    public static StandInServer start(int port) throws IOException {
        StandInServer s = new StandInServer(port);
        s.server.start();
        return s;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("stand-in server on http://127.0.0.1:" + (args.length > 0 ? args[0] : DEFAULT_PORT));
    }

    private void handle(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> params = parseForm(ex.getRequestURI().getRawQuery());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) params.putAll(parseForm(body));
        String[] path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
        String route = path.length >= 2 ? path[0] + "/" + path[1] : path[0];
        JsonElement reply;
        switch (route) {
            case "listing/search": reply = search(params); break;
            case "customers/mlses": reply = customer(path).get("mlses"); break;
            case "mortgage/current_rate": reply = field("interest_rate", customer(path).get("interest_rate")); break;
            case "info/messages": reply = field("messages", customer(path).get("messages")); break;
            case "info/askforreview": reply = field("askforreview", new Gson().toJsonTree("true".equals(params.get("user_likes_app")))); break;
            case "account/verifyLogin": reply = verifyLogin(params, ex); break;
            case "graphql": reply = graphql(JsonParser.parseString(body).getAsJsonObject()); break;
            case "load": reply = feedPage(JsonParser.parseString(body).getAsJsonObject()); break;
            default:
                send(ex, 404, field("error", new Gson().toJsonTree("not found: " + ex.getRequestURI().getPath())));
                return;
        }
        send(ex, 200, reply);
    }

    /** The customer named by the last path segment (the brand's short code), else the first one. */
    private JsonObject customer(String[] path) {
        JsonObject customers = data.getAsJsonObject("customers");
        String code = path.length > 2 ? path[path.length - 1] : null;
        if (code != null && customers.has(code)) return customers.getAsJsonObject(code);
        return customers.entrySet().iterator().next().getValue().getAsJsonObject();
    }

    /** Listings inside the requested bounds and ranges, sorted and paged as asked. */
    private JsonObject search(Map<String, String> p) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("listings")) {
            JsonObject l = e.getAsJsonObject();
            if (!within(l, "lt", p.get("ltmn"), p.get("ltmx")) || !within(l, "ln", p.get("lnmn"), p.get("lnmx"))) continue;
            boolean keep = true;
            for (Map.Entry<String, String> param : p.entrySet()) {
                String k = param.getKey();
                if (k.startsWith("min_")) keep &= within(l, k.substring(4), param.getValue(), null);
                else if (k.startsWith("max_")) keep &= within(l, k.substring(4), null, param.getValue());
            }
            if (p.containsKey("mls") && !p.get("mls").isEmpty()) keep &= p.get("mls").equals(text(l, "mls"));
            if (p.containsKey("mls[]")) keep &= List.of(p.get("mls[]").split(",")).contains(text(l, "mls"));
            if (p.containsKey("city")) keep &= p.get("city").equalsIgnoreCase(text(l, "c"));
            if (p.containsKey("zip_code")) keep &= p.get("zip_code").equals(text(l, "z"));
            if (p.containsKey("address")) keep &= text(l, "a").toLowerCase().contains(p.get("address").toLowerCase());
            if (keep) found.add(l);
        }
        String sort = p.getOrDefault("sort_by", "price_desc");
        String key = sort.startsWith("sqft") ? "fsf" : sort.startsWith("date") ? "ld" : "lp";
        Comparator<JsonObject> order = Comparator.comparing(l -> text(l, key), (a, b) ->
                key.equals("ld") ? a.compareTo(b) : Double.compare(Double.parseDouble(a), Double.parseDouble(b)));
        found.sort(sort.endsWith("asc") ? order : order.reversed());
        int start = Math.max(0, parseInt(p.get("st"), 0));
        int max = parseInt(p.get("mx"), found.size());
        JsonArray results = new JsonArray();
        for (int i = start; i < Math.min(found.size(), start + max); i++) results.add(found.get(i));
        JsonObject reply = new JsonObject();
        reply.addProperty("tot", found.size());
        reply.add("results", results);
        return reply;
    }

    /** Checks the stored account named by the request's credentials (parameters or X-Auth headers). */
    private JsonObject verifyLogin(Map<String, String> p, HttpExchange ex) {
        String user = p.getOrDefault("username", ex.getRequestHeaders().getFirst("X-Auth-Username"));
        String pass = p.getOrDefault("password", ex.getRequestHeaders().getFirst("X-Auth-Password"));
        JsonObject reply = new JsonObject();
        for (JsonElement e : data.getAsJsonArray("accounts")) {
            JsonObject a = e.getAsJsonObject();
            if (text(a, "username").equalsIgnoreCase(user == null ? "" : user) && text(a, "password").equals(pass)) {
                for (Map.Entry<String, JsonElement> f : a.entrySet())
                    if (!f.getKey().equals("password")) reply.add(f.getKey(), f.getValue());
                reply.addProperty("status", "success");
                return reply;
            }
        }
        reply.addProperty("status", "error");
        reply.addProperty("error_message", "Invalid username or password");
        reply.addProperty("error_type", 1);
        return reply;
    }

    /** The GraphQL operations on the start path: the overlays to show, and marking one as seen. */
    private JsonObject graphql(JsonObject request) {
        String operation = request.has("operationName") ? request.get("operationName").getAsString() : "";
        JsonObject result = new JsonObject();
        JsonArray overlays = data.getAsJsonArray("overlays");
        if (operation.equals("AppConfig")) {
            JsonArray unseen = new JsonArray();
            for (JsonElement o : overlays) if (!o.getAsJsonObject().get("seen").getAsBoolean()) unseen.add(o);
            JsonObject config = new JsonObject();
            config.add("overlays", unseen);
            result.add("agent", field("account", field("connectAppConfig", config)));
        } else if (operation.equals("SetOverlaySeen")) {
            JsonObject vars = request.getAsJsonObject("variables");
            String id = vars != null && vars.has("id") ? vars.get("id").getAsString() : null;
            JsonObject seen = null;
            for (JsonElement o : overlays) {
                if (o.getAsJsonObject().get("id").getAsString().equals(id)) {
                    o.getAsJsonObject().addProperty("seen", true);
                    seen = new JsonObject();
                    seen.add("body", o.getAsJsonObject().get("body"));
                    seen.addProperty("id", id);
                }
            }
            result.add("setOverlaySeen", seen);
        } else if (operation.equals("RegisterNotificationToken") || operation.equals("DeleteNotificationToken")
                || operation.equals("GetNotificationPreferences") || operation.equals("UpdateAccountNotificationPreferences")) {
            return field("data", notifications(operation, request.getAsJsonObject("variables")));
        } else {
            JsonObject error = new JsonObject();
            error.addProperty("message", "unknown operation " + operation);
            JsonArray errors = new JsonArray();
            errors.add(error);
            return field("errors", errors);
        }
        return field("data", result);
    }

    /**
     * A page of the feed's events (data.json "feedEvents", newest first) from the request's cursor:
     * "older" the events after the cursor's event (from the newest without a cursor), "newer" the
     * events before it, ending with the cursor's own event (which the app drops), each at most limit.
     */
    private JsonObject feedPage(JsonObject request) {
        JsonArray events = data.getAsJsonArray("feedEvents");
        String cursor = text(request, "eventIdCursor");
        int limit = request.has("limit") ? request.get("limit").getAsInt() : events.size();
        int at = -1;
        for (int i = 0; i < events.size(); i++) if (text(events.get(i).getAsJsonObject(), "id").equals(cursor)) at = i;
        boolean newer = "newer".equals(text(request, "direction"));
        int from = newer ? Math.max(0, at + 1 - limit) : at + 1;
        int to = newer ? at + 1 : Math.min(events.size(), from + limit);
        JsonArray page = new JsonArray();
        for (int i = from; i < to; i++) page.add(events.get(i));
        JsonObject result = new JsonObject();
        result.add("events", page);
        result.add("groupActions", new JsonArray());
        result.addProperty("hasMore", newer ? from > 0 : to < events.size());
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "success");
        reply.add("data", result);
        return reply;
    }

    /**
     * The notification operations: a device's token registered or deleted, and the account's
     * notification preferences (data.json "notificationPreferences") read or set, kept for the run.
     */
    private JsonObject notifications(String operation, JsonObject vars) {
        JsonArray preferences = data.getAsJsonArray("notificationPreferences");
        switch (operation) {
            case "RegisterNotificationToken": {
                JsonObject input = vars.getAsJsonObject("input");
                notificationTokens.put(text(input, "token"), input);
                return field("setNotificationTokenDetails", field("notificationToken", field("token", input.get("token"))));
            }
            case "DeleteNotificationToken": {
                JsonObject removed = notificationTokens.remove(text(vars, "token"));
                return field("deleteNotificationToken", removed == null ? null : field("notificationToken", field("token", vars.get("token"))));
            }
            case "GetNotificationPreferences": {
                JsonArray read = new JsonArray();
                for (JsonElement e : preferences) {
                    JsonObject preference = field("enabled", e.getAsJsonObject().get("enabled"));
                    preference.add("notificationType", e.getAsJsonObject().get("notificationType"));
                    read.add(preference);
                }
                return field("agent", field("account", field("notificationPreferences", read)));
            }
            default: {
                JsonObject input = vars.getAsJsonObject("input");
                List<String> types = new ArrayList<>();
                if (input.has("notificationTypes") && !input.get("notificationTypes").isJsonNull())
                    for (JsonElement t : input.getAsJsonArray("notificationTypes")) types.add(t.getAsString());
                if (input.has("notificationType") && !input.get("notificationType").isJsonNull())
                    types.add(input.get("notificationType").getAsString());
                JsonArray updated = new JsonArray();
                for (JsonElement e : preferences) {
                    JsonObject preference = e.getAsJsonObject();
                    if (!types.contains(text(preference, "notificationType"))) continue;
                    preference.add("enabled", input.get("enabled"));
                    updated.add(preference);
                }
                return field("updateAccountNotificationPreferences", updated);
            }
        }
    }

    private static boolean within(JsonObject l, String key, String min, String max) {
        if (min == null && max == null) return true;
        if (!l.has(key)) return false;
        double v = l.get(key).getAsDouble();
        return (min == null || v >= Double.parseDouble(min)) && (max == null || v <= Double.parseDouble(max));
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static int parseInt(String s, int fallback) {
        try {
            return s == null ? fallback : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static JsonObject field(String name, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(name, value);
        return o;
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            // a list parameter (name[]) repeats: its values are kept together, comma-separated
            map.merge(k, v, (a, b) -> k.endsWith("[]") ? a + "," + b : b);
        }
        return map;
    }

    private static void send(HttpExchange ex, int status, JsonElement reply) throws IOException {
        byte[] bytes = new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
