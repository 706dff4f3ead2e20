// Stand-in for the app's own back-ends (the listing/account server behind the brand's URLs and
// getBaseMraUrl(), and GraphQL at baseApiUrl/graphql), which can't be had here. It runs on this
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
    /** The brand settings the app reads (its search field list names each field's parameter and JSON name). */
    private final JsonObject brand;

    private StandInServer(int port) throws IOException {
        try (InputStream in = StandInServer.class.getResourceAsStream("/standin/data.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        try (InputStream in = StandInServer.class.getResourceAsStream("/standin/brand.json")) {
            brand = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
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
        Map<String, List<String>> all = parseForm(ex.getRequestURI().getRawQuery());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) all.putAll(parseForm(body));
        Map<String, String> params = new HashMap<>();
        for (Map.Entry<String, List<String>> e : all.entrySet()) params.put(e.getKey(), e.getValue().get(e.getValue().size() - 1));
        String[] path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
        String route = path.length >= 2 ? path[0] + "/" + path[1] : path[0];
        JsonElement reply;
        switch (route) {
            case "listing/search": reply = search(params, all); break;
            case "listing/suggest": reply = suggest(params.getOrDefault("q", "")); break;
            case "listing/boundaries": reply = boundaries(params); break;
            case "customers/mlses": reply = customer(path).get("mlses"); break;
            case "mortgage/current_rate": reply = field("interest_rate", customer(path).get("interest_rate")); break;
            case "info/messages": reply = field("messages", customer(path).get("messages")); break;
            case "info/askforreview": reply = field("askforreview", new Gson().toJsonTree("true".equals(params.get("user_likes_app")))); break;
            case "account/verifyLogin": reply = verifyLogin(params, ex); break;
            case "graphql": reply = graphql(JsonParser.parseString(body).getAsJsonObject()); break;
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

    /**
     * Listings inside the requested bounds, drawn area (geo_bounds) and the brand's search fields (min_/max_ of a
     * range, the values of an option list), sorted and paged as asked. "mls" is an MLS number or a suggested
     * area's query (a city or ZIP).
     */
    private JsonObject search(Map<String, String> p, Map<String, List<String>> all) {
        List<double[][]> area = p.containsKey("geo_bounds") ? polygons(JsonParser.parseString(p.get("geo_bounds")).getAsJsonObject()) : null;
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("listings")) {
            JsonObject l = e.getAsJsonObject();
            if (!within(l, "lt", p.get("ltmn"), p.get("ltmx")) || !within(l, "ln", p.get("lnmn"), p.get("lnmx"))) continue;
            boolean keep = area == null || inside(area, l.get("lt").getAsDouble(), l.get("ln").getAsDouble());
            for (JsonElement f : brand.getAsJsonArray("mraSearchFieldList")) {
                String param = text(f.getAsJsonObject(), "listingUrlParam"), json = text(f.getAsJsonObject(), "listingJsonName");
                keep &= within(l, json, p.get("min_" + param), p.get("max_" + param));
                if (all.containsKey(param)) keep &= all.get(param).contains(text(l, json));
            }
            String mls = p.getOrDefault("mls", "");
            if (!mls.isEmpty()) keep &= mls.equals(text(l, "mls")) || mls.equalsIgnoreCase(text(l, "c")) || mls.equals(text(l, "z"));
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

    /**
     * Suggestions for the typed text from the listings: a listing whose MLS number or address holds it, and a
     * city or ZIP that starts with it (a search of that area); the matched text is bold in the display.
     */
    private JsonArray suggest(String q) {
        JsonArray items = new JsonArray();
        String query = q.trim().toLowerCase();
        if (query.isEmpty()) return items;
        List<String> areas = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("listings")) {
            JsonObject l = e.getAsJsonObject();
            for (String key : new String[] {"c", "z"}) {
                String area = text(l, key);
                if (area.toLowerCase().startsWith(query) && !areas.contains(area)) {
                    areas.add(area);
                    JsonObject item = new JsonObject();
                    item.addProperty("type", "SERVER_AREA");
                    item.addProperty("display", bold(area, query) + (key.equals("z") ? "" : ", " + text(l, "s")));
                    item.addProperty("query", area);
                    items.add(item);
                }
            }
            String address = text(l, "a") + ", " + text(l, "c") + ", " + text(l, "s");
            if (text(l, "mls").toLowerCase().startsWith(query) || text(l, "a").toLowerCase().contains(query)) {
                JsonObject item = new JsonObject();
                item.addProperty("type", "LISTING");
                item.addProperty("display", text(l, "mls").toLowerCase().startsWith(query)
                        ? bold(text(l, "mls"), query) + " " + address : bold(address, query));
                item.addProperty("query", text(l, "mls"));
                item.addProperty("listingUrl", text(l, "ldp"));
                item.addProperty("mlsNumber", text(l, "mls"));
                item.addProperty("mlsId", l.get("mlsId").getAsInt());
                item.addProperty("latitude", Math.round(l.get("lt").getAsDouble() * 1e6));
                item.addProperty("longitude", Math.round(l.get("ln").getAsDouble() * 1e6));
                items.add(item);
            }
        }
        return items;
    }

    private static String bold(String text, String query) {
        int at = text.toLowerCase().indexOf(query);
        return text.substring(0, at) + "<b>" + text.substring(at, at + query.length()) + "</b>" + text.substring(at + query.length());
    }

    /** The parcel boundaries of data.json that meet the requested box, as one GeoJSON feature. */
    private JsonObject boundaries(Map<String, String> p) {
        double ltmn = Double.parseDouble(p.get("ltmn")), ltmx = Double.parseDouble(p.get("ltmx"));
        double lnmn = Double.parseDouble(p.get("lnmn")), lnmx = Double.parseDouble(p.get("lnmx"));
        JsonArray coordinates = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("boundaries")) {
            JsonArray polygon = e.getAsJsonObject().getAsJsonArray("coordinates");
            double minLt = 90, maxLt = -90, minLn = 180, maxLn = -180;
            for (JsonElement point : polygon.get(0).getAsJsonArray()) {
                double ln = point.getAsJsonArray().get(0).getAsDouble(), lt = point.getAsJsonArray().get(1).getAsDouble();
                minLt = Math.min(minLt, lt); maxLt = Math.max(maxLt, lt); minLn = Math.min(minLn, ln); maxLn = Math.max(maxLn, ln);
            }
            if (minLt <= ltmx && maxLt >= ltmn && minLn <= lnmx && maxLn >= lnmn) coordinates.add(polygon);
        }
        JsonObject geometry = new JsonObject();
        geometry.addProperty("type", "MultiPolygon");
        geometry.add("coordinates", coordinates);
        JsonObject feature = field("geometry", geometry);
        feature.addProperty("type", "Feature");
        JsonObject reply = field("geojson", feature);
        reply.add("queryItems", new JsonArray());
        return reply;
    }

    /** The outer rings of a GeoJSON Polygon or MultiPolygon feature, as [longitude, latitude] points. */
    private static List<double[][]> polygons(JsonObject feature) {
        JsonObject geometry = feature.getAsJsonObject("geometry");
        JsonArray coordinates = geometry.getAsJsonArray("coordinates");
        List<JsonArray> polygons = new ArrayList<>();
        if (text(geometry, "type").equals("Polygon")) polygons.add(coordinates);
        else for (JsonElement polygon : coordinates) polygons.add(polygon.getAsJsonArray());
        List<double[][]> rings = new ArrayList<>();
        for (JsonArray polygon : polygons) rings.add(new Gson().fromJson(polygon.get(0), double[][].class));
        return rings;
    }

    /** Whether the point lies inside one of the rings (even-odd rule). */
    private static boolean inside(List<double[][]> rings, double lt, double ln) {
        for (double[][] ring : rings) {
            boolean in = false;
            for (int i = 0, j = ring.length - 1; i < ring.length; j = i++) {
                if ((ring[i][1] > lt) != (ring[j][1] > lt)
                        && ln < (ring[j][0] - ring[i][0]) * (lt - ring[i][1]) / (ring[j][1] - ring[i][1]) + ring[i][0]) in = !in;
            }
            if (in) return true;
        }
        return false;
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
        } else {
            JsonObject error = new JsonObject();
            error.addProperty("message", "unknown operation " + operation);
            JsonArray errors = new JsonArray();
            errors.add(error);
            return field("errors", errors);
        }
        return field("data", result);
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

    /** Each parameter's values, in their order (an option list repeats its parameter). */
    private static Map<String, List<String>> parseForm(String raw) {
        Map<String, List<String>> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            map.computeIfAbsent(k, x -> new ArrayList<>()).add(eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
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
