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
            case "account/register": reply = register(params); break;
            case "account/forgotPassword": reply = forgotPassword(params); break;
            case "account/vowRequest": reply = vowRequest(ex); break;
            case "account/terminate": reply = terminate(ex); break;
            case "account/webLogin": webLogin(params, ex); return;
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

    /** The devices' signed-in accounts (by the X-Udid header) and the web login's tokens, for this run. */
    private final Map<String, JsonObject> deviceSessions = new HashMap<>();
    private final Map<String, JsonObject> webTokens = new HashMap<>();

    /**
     * Checks the account named by the request's credentials (parameters or X-Auth headers, or a web login's
     * token); a known account without a password is asked for one (error_type 1). A device signed in is
     * remembered for the calls that name no account (delete account).
     */
    private JsonObject verifyLogin(Map<String, String> p, HttpExchange ex) {
        String user = p.getOrDefault("username", ex.getRequestHeaders().getFirst("X-Auth-Username"));
        String pass = p.getOrDefault("password", ex.getRequestHeaders().getFirst("X-Auth-Password"));
        String token = ex.getRequestHeaders().getFirst("X-Auth-Token");
        JsonObject a = token != null && webTokens.containsKey(token) ? webTokens.get(token) : account(user);
        JsonObject reply = new JsonObject();
        if (a != null && (webTokens.get(token) == a || text(a, "password").equals(pass))) {
            for (Map.Entry<String, JsonElement> f : a.entrySet())
                if (!f.getKey().equals("password")) reply.add(f.getKey(), f.getValue());
            reply.addProperty("status", "success");
            deviceSessions.put(String.valueOf(ex.getRequestHeaders().getFirst("X-Udid")), a);
            return reply;
        }
        reply.addProperty("status", "error");
        reply.addProperty("error_message", "Invalid username or password");
        reply.addProperty("error_type", a != null && (pass == null || pass.isEmpty()) ? 1 : 0);
        return reply;
    }

    /** The stored account of that email address (any case), or null. */
    private JsonObject account(String user) {
        for (JsonElement e : data.getAsJsonArray("accounts"))
            if (text(e.getAsJsonObject(), "username").equalsIgnoreCase(user == null ? "" : user)) return e.getAsJsonObject();
        return null;
    }

    /** A new account from the registration form's fields, refused when the email is taken or a field is missing. */
    private JsonObject register(Map<String, String> p) {
        String email = p.getOrDefault("email_address", "");
        if (email.isEmpty() || p.getOrDefault("password", "").isEmpty()) return error("Email and password are required");
        if (account(email) != null) return error("An account with this email already exists");
        JsonObject a = new JsonObject();
        a.addProperty("username", email);
        a.addProperty("password", p.get("password"));
        a.addProperty("first_name", p.getOrDefault("first_name", ""));
        a.addProperty("last_name", p.getOrDefault("last_name", ""));
        if (!p.getOrDefault("agent_id", "").isEmpty()) a.addProperty("agent_id", p.get("agent_id"));
        a.addProperty("account_type", "consumer");
        a.addProperty("can_be_deleted", true);
        a.add("favorites", new JsonArray());
        a.add("hidden_listings", new JsonArray());
        data.getAsJsonArray("accounts").add(a);
        JsonObject reply = field("status", new Gson().toJsonTree("success"));
        if (a.has("agent_id")) reply.add("agent_id", a.get("agent_id"));
        return reply;
    }

    /** A password reset for a stored account: the account gets a new password (which the reset mail would carry). */
    private JsonObject forgotPassword(Map<String, String> p) {
        JsonObject a = account(p.get("email_address"));
        if (a == null) return error("No account with that email address");
        a.addProperty("password", Long.toString(System.nanoTime(), 36));
        JsonObject reply = field("status", new Gson().toJsonTree("success"));
        reply.addProperty("message", "A new password was sent to " + text(a, "username"));
        return reply;
    }

    /** A VOW request of the account in the X-Auth headers: the account is VOW-registered from then on. */
    private JsonObject vowRequest(HttpExchange ex) {
        JsonObject a = account(ex.getRequestHeaders().getFirst("X-Auth-Username"));
        if (a == null || !text(a, "password").equals(ex.getRequestHeaders().getFirst("X-Auth-Password")))
            return error("Invalid username or password");
        a.addProperty("vow_registered", true);
        return field("status", new Gson().toJsonTree("success"));
    }

    /** Deletes the account signed in on the calling device (X-Udid), if the account may be deleted. */
    private JsonObject terminate(HttpExchange ex) {
        JsonObject a = deviceSessions.remove(String.valueOf(ex.getRequestHeaders().getFirst("X-Udid")));
        if (a == null) return error("Not signed in");
        if (!a.has("can_be_deleted") || !a.get("can_be_deleted").getAsBoolean()) return error("This account can't be deleted");
        data.getAsJsonArray("accounts").remove(a);
        JsonObject reply = field("status", new Gson().toJsonTree("success"));
        reply.addProperty("message", "Account deleted");
        return reply;
    }

    /**
     * The web login page: a form for email and password; a right pair is sent on to this page's address with a
     * token that verifyLogin then accepts (the app reads the token from that address).
     */
    private void webLogin(Map<String, String> p, HttpExchange ex) throws IOException {
        JsonObject a = account(p.get("email_address"));
        String html;
        if (a != null && text(a, "password").equals(p.get("password"))) {
            String token = Long.toString(System.nanoTime(), 36);
            webTokens.put(token, a);
            ex.getResponseHeaders().set("Location", "/account/webLogin?token=" + token);
            ex.sendResponseHeaders(302, -1);
            ex.close();
            return;
        }
        html = "<html><body><form method=\"post\" action=\"/account/webLogin\">"
                + (p.containsKey("email_address") ? "<p>Invalid username or password</p>" : "")
                + "<input name=\"email_address\" type=\"email\"><input name=\"password\" type=\"password\">"
                + "<button type=\"submit\">Sign in</button></form></body></html>";
        byte[] bytes = html.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject error(String message) {
        JsonObject reply = field("status", new Gson().toJsonTree("error"));
        reply.addProperty("error", message);
        reply.addProperty("error_message", message);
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

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            map.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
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
