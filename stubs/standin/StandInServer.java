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
    /** 8480, where the brand settings point; a run may pick another through -Dstandin.port. */
    public static final int DEFAULT_PORT = Integer.getInteger("standin.port", 8480);

    private final HttpServer server;
    private final JsonObject data;
    private final List<JsonObject> requests = new ArrayList<>();
    /** The agent whose contacts were last listed: the signed-in agent, who owns the contacts it creates. */
    private String sessionAgent;
    /** The notification tokens registered in this run (token -> its registration input). */
    private final Map<String, JsonObject> notificationTokens = new HashMap<>();
    /** The brand settings the app reads (its search field list names each field's parameter and JSON name). */
    private final JsonObject brand;
    private final List<String> feedback = new ArrayList<>();
    private final List<String> traces = new ArrayList<>();
    private final GeocodeStandIn geocoder = new GeocodeStandIn();
    /** The mortgage requests received in this run. */
    private final List<Map<String, String>> mortgageRequests = new ArrayList<>();
    private final ChatStandIn chat;
    private final PhotoStandIn listingPhotos;
    private final SavedSearchStandIn savedSearches;
    private final MlsStandIn mls;
    private final OnboardingStandIn onboarding;
    private final BoundaryStandIn areas = new BoundaryStandIn();

    private StandInServer(int port) throws IOException {
        try (InputStream in = StandInServer.class.getResourceAsStream("/standin/data.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        try (InputStream in = StandInServer.class.getResourceAsStream("/standin/brand.json")) {
            brand = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        chat = new ChatStandIn(data);
        listingPhotos = new PhotoStandIn(data);
        savedSearches = new SavedSearchStandIn(this::account);
        mls = new MlsStandIn(data);
        onboarding = new OnboardingStandIn(data, chat);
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
        String route = path.length >= 2 && !path[0].equals("pages") ? path[0] + "/" + path[1] : path[0];
        JsonElement reply;
        switch (route) {
            case "listing/search": reply = listingPhotos.forAgent(search(params, all, account(ex)), ex.getRequestHeaders().getFirst("X-Auth-Username")); break;
            case "listing/suggest": reply = areas.suggest(suggest(params.getOrDefault("q", "")), params.getOrDefault("q", ""), ex); break;
            case "listing/boundaries": reply = boundaries(params); break;
            case "customers/mlses": reply = customer(path).get("mlses"); break;
            case "mortgage/current_rate": reply = field("interest_rate", customer(path).get("interest_rate")); break;
            case "info/messages": reply = field("messages", customer(path).get("messages")); break;
            case "info/askforreview": reply = field("askforreview", new Gson().toJsonTree("true".equals(params.get("user_likes_app")))); break;
            case "account/verifyLogin": reply = verifyLogin(params, ex); break;
            case "account/register": reply = register(params); break;
            case "account/forgotPassword": reply = forgotPassword(params); break;
            case "realtyhub/forgotPasswordPost": reply = forgotPassword(Map.of("email_address", text(JsonParser.parseString(body).getAsJsonObject(), "username"))); break;
            case "account/vowRequest": reply = vowRequest(ex); break;
            case "account/terminate": reply = terminate(ex); break;
            case "account/webLogin": webLogin(params, ex); return;
            case "graphql": reply = graphql(JsonParser.parseString(body).getAsJsonObject()); break;
            case "listing/detail": reply = listingPhotos.withEditAction(listingDetail(listing(path)), text(listing(path), "mls"), params); break;
            case "listing/amenities": reply = amenities(listing(path)); break;
            case "listing/parcel": reply = parcel(listing(path)); break;
            case "listing/image": sendBytes(ex, "image/jpeg", listingImage(path)); return;
            case "listing/page": sendBytes(ex, "text/html; charset=utf-8", listingPage(listing(path)).getBytes(StandardCharsets.UTF_8)); return;
            case "listing/brochure": sendBytes(ex, "application/pdf", brochure(listing(path))); return;
            case "info/contact": reply = recordRequest(params); break;
            case "listing/favorite": reply = storeForAccount(ex, "favorites", "add".equals(path[path.length - 1]), params); break;
            case "listing/hide": reply = storeForAccount(ex, "hidden_listings", true, params); break;
            case "listing/unhide": reply = storeForAccount(ex, "hidden_listings", false, params); break;
            case "load": reply = feedPage(JsonParser.parseString(body).getAsJsonObject()); break;
            case "info/feedback": reply = feedback(params); break;
            case "account/share": reply = share(path, params); break;
            case "pages": page(ex, path); return;
            case "trace/network": reply = trace(body); break;
            case "index.php/intranet": runtimeResource(ex, path[path.length - 1]); return;
            case "mortgage/request": reply = mortgageRequest(params); break;
            case "agent/search_agents": reply = searchAgents(path, params); break;
            case "agent/get": reply = agentDetails(path); break;
            case "account/brand": reply = brand(path, params); break;
            case "account/brandprompt": reply = brandPrompt(params); break;
            case "listinghub/update_profile_info": reply = updateProfile(JsonParser.parseString(body).getAsJsonObject()); break;
            case "homespotter/update_profile_photo": reply = updateProfilePhoto(body, ex); break;
            case "commute/polygon": reply = commutePolygon(JsonParser.parseString(body).getAsJsonObject()); break;
            case "commute/time": reply = commuteTime(JsonParser.parseString(body).getAsJsonObject()); break;
            case "maps/api": reply = geocoder.geocode(params); break;
            case "mls-update/images": listingPhotos.handle(ex, path, body); return;
            case "customers/offices": reply = listingPhotos.offices(params); break;
            case "account/savedSearches": savedSearches.handle(ex, path, body); return;
            case "matrix/saml": case "matrix/v2": case "mlsapi/Login": case "mlsapi/contacts": case "mlsapi/generalCarts":
            case "mlsapi/savedSearches": mls.handle(ex, path, params); return;
            case "chat/conversation": case "chat/conversation-delete": case "chat/message":
            case "chat/contacts": chat.handle(ex, path, body, params); return;
            case "boundaries/hood": case "boundaries/school": areas.outline(ex, path); return;
            case "chat/login": case "chat/profile": case "chat/onboarding": case "brandedagentcheck": case "realtyhub/mlsCheckList":
                onboarding.handle(ex, path, body, params); return;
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
     * range, the values of an option list, a checked yes/no field's list of the account in the X-Auth headers),
     * sorted and paged as asked. "mls" is an MLS number or a suggested area's query (a city or ZIP).
     */
    private JsonObject search(Map<String, String> p, Map<String, List<String>> all, JsonObject account) {
        List<double[][]> area = p.containsKey("geo_bounds") ? polygons(JsonParser.parseString(p.get("geo_bounds")).getAsJsonObject()) : null;
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("listings")) {
            JsonObject l = e.getAsJsonObject();
            if (!within(l, "lt", p.get("ltmn"), p.get("ltmx")) || !within(l, "ln", p.get("lnmn"), p.get("lnmx"))) continue;
            boolean keep = area == null || inside(area, l.get("lt").getAsDouble(), l.get("ln").getAsDouble());
            for (JsonElement f : brand.getAsJsonArray("mraSearchFieldList")) {
                String param = text(f.getAsJsonObject(), "listingUrlParam"), json = text(f.getAsJsonObject(), "listingJsonName");
                // a checked yes/no field names the signed-in account's stored list (favorites, hidden_listings)
                if (text(f.getAsJsonObject(), "fieldType").equals("Checkbox")) {
                    if ("1".equals(p.get(param))) keep &= account != null && account.getAsJsonArray(param).contains(l.get("mls"));
                    continue;
                }
                keep &= within(l, json, p.get("min_" + param), p.get("max_" + param));
                if (all.containsKey(param)) keep &= all.get(param).contains(json.equals("pt") ? propertyType(l, "value") : text(l, json));
            }
            String mls = p.getOrDefault("mls", "");
            if (!mls.isEmpty()) keep &= mls.equals(text(l, "mls")) || mls.equalsIgnoreCase(text(l, "c")) || mls.equals(text(l, "z"));
            if (all.containsKey("mls[]")) keep &= all.get("mls[]").contains(text(l, "mls"));
            if (all.containsKey("uid[]")) keep &= all.get("uid[]").contains(text(l, "iu"));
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

    /**
     * A password reset for a stored account (account/forgotPassword's email_address, or the onboarding's reset,
     * realtyhub/forgotPasswordPost, which names it username): the account gets a new password (which the reset mail
     * would carry).
     */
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
        } else if (operation.matches("ContactsFor(Matrix|Ires|Paragon)?AgentId|DetailFor(Matrix|Ires|Paragon)?ContactId|(Create|Update)Contacts?(For(Matrix|Ires|Paragon))?")) {
            JsonObject vars = request.has("variables") && request.get("variables").isJsonObject() ? request.getAsJsonObject("variables") : new JsonObject();
            return field("data", select(contacts(operation, vars), request.get("query").getAsString()));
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

    /** The listing whose MLS number the path names (its third segment, or the file name's number before "-"). */
    private JsonObject listing(String[] path) {
        String mls = path.length > 2 ? path[2].replaceAll("[-.].*$", "") : "";
        for (JsonElement e : data.getAsJsonArray("listings"))
            if (text(e.getAsJsonObject(), "mls").equals(mls)) return e.getAsJsonObject();
        throw new IllegalArgumentException("no listing " + mls);
    }

    /** The listing's own extra data (remarks, agent, history, open houses, schools) from "listing_details". */
    private JsonObject extra(JsonObject l) {
        JsonObject all = data.getAsJsonObject("listing_details");
        return all != null && all.has(text(l, "mls")) ? all.getAsJsonObject(text(l, "mls")) : new JsonObject();
    }

    private static JsonObject widget(String type, String title) {
        JsonObject w = new JsonObject();
        w.addProperty("type", type);
        w.addProperty("title", title);
        return w;
    }

    private static JsonObject pair(String k1, String v1, String k2, String v2) {
        JsonObject o = new JsonObject();
        o.addProperty(k1, v1);
        o.addProperty(k2, v2);
        return o;
    }

    private static String price(JsonObject l) {
        return String.format(java.util.Locale.US, "$%,d", l.get("lp").getAsLong());
    }

    /** The listing details page (the search result's "ldp"): header, then tabs of widgets, from the listing's data. */
    private JsonObject listingDetail(JsonObject l) {
        JsonObject x = extra(l);
        String root = "http://localhost:" + server.getAddress().getPort() + "/listing/";
        String mls = text(l, "mls");
        JsonObject header = new JsonObject();
        header.addProperty("price_with_suffix", price(l));
        JsonArray labels = new JsonArray();
        labels.add(pair("label", "Beds", "value", text(l, "br")));
        labels.add(pair("label", "Baths", "value", text(l, "ba")));
        labels.add(pair("label", "Sq Ft", "value", String.format(java.util.Locale.US, "%,d", l.get("fsf").getAsInt())));
        header.add("labels", labels);

        JsonArray overview = new JsonArray();
        if (x.has("remarks")) {
            JsonObject remarks = widget("Remarks", "Remarks");
            remarks.addProperty("public_remarks_title", "Public Remarks");
            remarks.add("public_remarks", x.get("remarks"));
            overview.add(remarks);
        }
        JsonObject facts = widget("Paragraph", "Property Facts");
        facts.addProperty("value", propertyType(l, "label") + ", built " + text(l, "yb") + ". " + text(l, "st") + " since "
                + text(l, "ld") + ". MLS# " + mls + ", listed by " + text(l, "b") + ".");
        overview.add(facts);
        JsonObject request = widget("Request", "Request Info");
        request.addProperty("info_request_enabled", true);
        request.addProperty("showing_request_enabled", true);
        request.addProperty("mortgage_checkbox_enabled", false);
        overview.add(request);
        if (x.has("open_houses")) {
            JsonObject openHouse = widget("OpenHouse", "Open Houses");
            openHouse.addProperty("open_house_title", "Open Houses");
            JsonArray values = new JsonArray();
            for (JsonElement o : x.getAsJsonArray("open_houses")) {
                java.time.LocalDate day = java.time.LocalDate.parse(text(o.getAsJsonObject(), "date"));
                values.add(pair("date", day.format(java.time.format.DateTimeFormatter.ofPattern("EEE MMM dd", java.util.Locale.US)),
                        "time", text(o.getAsJsonObject(), "time")));
            }
            openHouse.add("open_house_values", values);
            overview.add(openHouse);
        }
        JsonObject agentData = x.has("agent") ? data.getAsJsonObject("listing_agents").getAsJsonObject(text(x, "agent")) : null;
        if (agentData != null) {
            JsonObject agent = widget("Agent", "Listing Agent");
            for (String k : new String[] {"name", "office", "email", "license", "photo"})
                if (agentData.has(k)) agent.add(k, agentData.get(k));
            agent.addProperty("initials", text(agentData, "name").replaceAll("(\\w)\\w*\\s*", "$1"));
            agent.addProperty("phone1_label", "Office");
            agent.addProperty("phone1_display", text(agentData, "phone"));
            agent.addProperty("phone1_action", "tel:" + text(agentData, "phone").replaceAll("\\D", ""));
            overview.add(agent);
        }
        overview.add(widget("MortgageCalc", "Mortgage Calculator"));
        overview.add(widget("CommuteTime", "Commute Time"));
        JsonObject actions = widget("Actions", "More About This Home");
        JsonArray items = new JsonArray();
        JsonObject page = pair("title", "Listing web page", "action", "web-view");
        page.addProperty("url", text(l, "u"));
        page.addProperty("icon", "desktop");
        items.add(page);
        JsonObject brochure = pair("title", "Brochure", "sub_title", "PDF");
        brochure.addProperty("action", "pdf-view");
        brochure.addProperty("url", root + "brochure/" + mls + ".pdf");
        brochure.addProperty("icon", "pdf");
        items.add(brochure);
        actions.add("values", items);
        overview.add(actions);

        JsonArray tabs = new JsonArray();
        tabs.add(tab("Overview", overview));
        JsonObject map = widget("MapDirections", "Map & Directions");
        map.addProperty("amenities_url", root + "amenities/" + mls);
        map.addProperty("boundaries_url", root + "parcel/" + mls);
        JsonArray location = new JsonArray();
        location.add(map);
        if (x.has("schools")) {
            JsonObject schools = widget("SchoolInfo", "Schools");
            schools.add("schools", x.get("schools"));
            schools.addProperty("disclaimer", "School data is provided for reference only.");
            location.add(schools);
        }
        tabs.add(tab("Location", location));
        if (x.has("history")) {
            JsonObject history = widget("History", "Listing History");
            history.addProperty("header", "Price and status changes");
            JsonArray rows = new JsonArray();
            JsonArray events = x.getAsJsonArray("history");
            for (int i = 0; i < events.size(); i++) {
                JsonObject e = events.get(i).getAsJsonObject();
                JsonObject row = pair("date", text(e, "date"), "event", text(e, "event"));
                row.addProperty("price", String.format(java.util.Locale.US, "$%,d", e.get("price").getAsLong()));
                row.addProperty("dot_type", events.size() == 1 ? "Single" : i == 0 ? "Start" : i == events.size() - 1 ? "End" : "Both");
                row.addProperty("dot_color", "#1565C0");
                rows.add(row);
                if (i > 0 && e.get("price").getAsLong() < events.get(i - 1).getAsJsonObject().get("price").getAsLong()) {
                    String drop = String.format(java.util.Locale.US, "$%,d", events.get(i - 1).getAsJsonObject().get("price").getAsLong() - e.get("price").getAsLong());
                    history.addProperty("price_drop", drop);
                    header.addProperty("price_drop", drop);
                }
            }
            history.add("history", rows);
            JsonArray historyTab = new JsonArray();
            historyTab.add(history);
            tabs.add(tab("History", historyTab));
        }
        JsonObject reply = new JsonObject();
        reply.add("header", header);
        reply.add("tabs", tabs);
        return reply;
    }

    private static JsonObject tab(String name, JsonArray widgets) {
        JsonObject t = new JsonObject();
        t.addProperty("name", name);
        t.add("widgets", widgets);
        return t;
    }

    /** The amenities ("amenities" in the data) within about 3 km of the listing, grouped by category. */
    private JsonObject amenities(JsonObject l) {
        JsonObject groups = new JsonObject();
        for (JsonElement e : data.getAsJsonArray("amenities")) {
            JsonObject a = e.getAsJsonObject();
            if (Math.abs(a.get("lat").getAsDouble() - l.get("lt").getAsDouble()) > 0.03
                    || Math.abs(a.get("lon").getAsDouble() - l.get("ln").getAsDouble()) > 0.04) continue;
            if (!groups.has(text(a, "category"))) groups.add(text(a, "category"), new JsonArray());
            groups.getAsJsonArray(text(a, "category")).add(a);
        }
        return groups;
    }

    /** The listing's parcel as a GeoJSON feature: a square whose area is the lot ("lot_sqft", else twice the floor area). */
    private JsonObject parcel(JsonObject l) {
        JsonObject x = extra(l);
        double side = Math.sqrt(x.has("lot_sqft") ? x.get("lot_sqft").getAsDouble() : 2 * l.get("fsf").getAsDouble()) * 0.3048;
        double dLat = side / 2 / 111_320, dLon = dLat / Math.cos(Math.toRadians(l.get("lt").getAsDouble()));
        double lat = l.get("lt").getAsDouble(), lon = l.get("ln").getAsDouble();
        JsonArray ring = new JsonArray();
        for (double[] c : new double[][] {{-1, -1}, {1, -1}, {1, 1}, {-1, 1}, {-1, -1}}) {
            JsonArray point = new JsonArray();
            point.add(lon + c[0] * dLon);
            point.add(lat + c[1] * dLat);
            ring.add(point);
        }
        JsonArray coordinates = new JsonArray();
        coordinates.add(ring);
        JsonObject geometry = new JsonObject();
        geometry.addProperty("type", "Polygon");
        geometry.add("coordinates", coordinates);
        JsonObject feature = new JsonObject();
        feature.addProperty("type", "Feature");
        feature.add("geometry", geometry);
        return feature;
    }

    /** A listing photo (/listing/image/{code}/{mlsId}/{size}/{dir}/{uid}-{n}.jpg): one solid colour, its hue from the uid and number. */
    private static byte[] listingImage(String[] path) throws IOException {
        String file = path[path.length - 1];
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(320, 240, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(java.awt.Color.getHSBColor((file.hashCode() & 0xff) / 255f, 0.35f, 0.85f));
        g.fillRect(0, 0, 320, 240);
        g.dispose();
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /** The listing's web page ("u"). */
    private static String listingPage(JsonObject l) {
        return "<html><head><title>" + text(l, "a") + "</title></head><body><h1>" + text(l, "a") + ", " + text(l, "c")
                + "</h1><p>" + price(l) + " - " + text(l, "br") + " beds, " + text(l, "ba") + " baths, " + text(l, "fsf")
                + " sq ft</p><p>MLS# " + text(l, "mls") + "</p></body></html>";
    }

    /** The listing's brochure: a one-page PDF with its address, price and size. */
    private static byte[] brochure(JsonObject l) {
        String text = (text(l, "a") + ", " + text(l, "c") + " - " + price(l) + " - " + text(l, "br") + " beds, "
                + text(l, "ba") + " baths").replaceAll("[()\\\\]", "");
        String stream = "BT /F1 14 Tf 40 740 Td (" + text + ") Tj ET";
        String[] objects = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) pdf.append(String.format("%010d 00000 n \n", offset));
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** Records a request-info or request-a-showing form (or a contact message); the requests of the run are kept in order. */
    private JsonObject recordRequest(Map<String, String> p) {
        JsonObject request = new JsonObject();
        for (Map.Entry<String, String> e : p.entrySet()) request.addProperty(e.getKey(), e.getValue());
        synchronized (requests) {
            requests.add(request);
        }
        return field("status", new Gson().toJsonTree("success"));
    }

    /** The requests recorded so far in this run. */
    public List<JsonObject> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** The stored account that the request's X-Auth headers name (username and password, or a web login's token), or null. */
    private JsonObject account(HttpExchange ex) {
        JsonObject byToken = webTokens.get(String.valueOf(ex.getRequestHeaders().getFirst("X-Auth-Token")));
        if (byToken != null) return byToken;
        String user = ex.getRequestHeaders().getFirst("X-Auth-Username");
        String pass = ex.getRequestHeaders().getFirst("X-Auth-Password");
        for (JsonElement e : data.getAsJsonArray("accounts")) {
            JsonObject a = e.getAsJsonObject();
            if (text(a, "username").equalsIgnoreCase(user == null ? "" : user) && text(a, "password").equals(pass)) return a;
        }
        return null;
    }

    /** Adds the listing (mls_number) to the account's list (favorites or hidden listings) or removes it. */
    private JsonObject storeForAccount(HttpExchange ex, String list, boolean add, Map<String, String> p) {
        JsonObject account = account(ex);
        String mls = p.get("mls_number");
        JsonObject reply = new JsonObject();
        if (account == null || mls == null || mls.isEmpty()) {
            reply.addProperty("status", "error");
            reply.addProperty("error", account == null ? "Please log in first" : "No listing given");
            return reply;
        }
        synchronized (data) {
            JsonArray ids = account.getAsJsonArray(list);
            JsonElement id = new Gson().toJsonTree(mls);
            if (add && !ids.contains(id)) ids.add(id);
            if (!add) ids.remove(id);
        }
        reply.addProperty("status", "success");
        return reply;
    }

    private static void sendBytes(HttpExchange ex, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * The agent contact operations on the run's contacts (data.json's agents and agentContacts, kept in memory):
     * an agent's list (50 a page, by last name, after the cursor), one contact's detail, and creating, updating and
     * deleting (an update with deleted) contacts. The reply holds every stored field; select() keeps what the
     * document asks for.
     */
    private JsonObject contacts(String operation, JsonObject vars) {
        JsonArray contacts = data.getAsJsonArray("agentContacts");
        JsonObject result = new JsonObject();
        if (operation.startsWith("ContactsFor")) {
            String agentId = text(vars, "agentId");
            sessionAgent = agentId;
            JsonObject a = agent(agentId);
            JsonObject agent = a == null ? null : field("id", a.get("id"));
            if (agent != null) {
                agent.add("firstName", a.get("first_name"));
                agent.add("lastName", a.get("last_name"));
                agent.add("username", a.get("email_address"));
                List<JsonObject> own = new ArrayList<>();
                for (JsonElement c : contacts) if (text(c.getAsJsonObject(), "agentId").equals(agentId)) own.add(c.getAsJsonObject());
                own.sort(Comparator.comparing((JsonObject c) -> text(c, "lastName").toLowerCase()).thenComparing(c -> text(c, "firstName").toLowerCase()));
                int start = parseInt(text(vars, "cursor").isEmpty() ? null : text(vars, "cursor"), 0);
                int end = Math.min(own.size(), start + 50);
                JsonArray list = new JsonArray();
                for (int i = start; i < end; i++) list.add(own.get(i));
                JsonObject pageInfo = new JsonObject();
                pageInfo.addProperty("hasNextPage", end < own.size());
                pageInfo.addProperty("endCursor", end < own.size() ? String.valueOf(end) : null);
                JsonObject page = field("pageInfo", pageInfo);
                page.add("list", list);
                agent.addProperty("__typename", "Agent");
                agent.add("contacts", page);
            }
            result.add("agent", agent);
        } else if (operation.startsWith("DetailFor")) {
            result.add("contact", findContact(text(vars, "contactId")));
        } else if (operation.startsWith("CreateContacts")) {
            JsonArray created = new JsonArray();
            for (JsonElement input : vars.getAsJsonArray("input")) created.add(updateContact(new JsonObject(), input.getAsJsonObject()));
            result.add("createContacts", field("contacts", created));
        } else {
            JsonObject input = vars.getAsJsonObject("input");
            boolean create = operation.startsWith("Create");
            JsonObject contact = create ? new JsonObject() : findContact(text(input, "id"));
            if (contact != null) updateContact(contact, input);
            JsonObject sync = new JsonObject();
            sync.addProperty("__typename", "SyncResult");
            sync.addProperty("status", contact != null ? "success" : "error");
            sync.addProperty("message", contact != null ? null : "no contact " + text(input, "id"));
            JsonObject reply = field("contact", contact);
            reply.add("syncResult", sync);
            result.add(create ? "createContact" : "updateContact", reply);
        }
        return result;
    }

    private JsonObject findContact(String id) {
        for (JsonElement c : data.getAsJsonArray("agentContacts"))
            if (text(c.getAsJsonObject(), "id").equals(id)) return c.getAsJsonObject();
        return null;
    }

    /** Writes a create or update input's fields into the contact (a new one is stored); deleted removes it. */
    private JsonObject updateContact(JsonObject contact, JsonObject input) {
        JsonArray contacts = data.getAsJsonArray("agentContacts");
        if (!contact.has("id")) {
            contact.addProperty("__typename", "Contact");
            contact.addProperty("id", "c" + (contacts.size() + 1) + "-" + System.nanoTime() % 100000);
            contact.addProperty("agentId", input.has("agentId") ? text(input, "agentId") : sessionAgent);
            contact.addProperty("hidden", false);
            contact.addProperty("activeSince", java.time.LocalDate.now().toString());
            JsonArray sources = new JsonArray();
            sources.add(field("sourceType", input.get("sourceType")));
            contact.add("sources", sources);
            contact.add("savedListings", new JsonArray());
            contact.add("savedSearches", new JsonArray());
            contacts.add(contact);
        }
        for (String key : new String[] {"firstName", "lastName", "notes", "photoUrl", "hidden"})
            if (input.has(key)) contact.add(key, input.get(key));
        for (String key : new String[] {"phoneNumbers", "emailAddresses"}) {
            if (!input.has(key) && contact.has(key)) continue;
            JsonArray entries = new JsonArray();
            if (input.has(key) && input.get(key).isJsonArray()) {
                for (JsonElement e : input.getAsJsonArray(key)) {
                    JsonObject entry = e.getAsJsonObject().deepCopy();
                    entry.addProperty("id", contact.get("id").getAsString() + "-" + key.charAt(0) + entries.size());
                    entry.addProperty("editable", true);
                    entries.add(entry);
                }
            }
            contact.add(key, entries);
        }
        if (input.has("deleted") && !input.get("deleted").isJsonNull() && input.get("deleted").getAsBoolean()) contacts.remove(contact);
        return contact;
    }

    /** One entry of a selection set: a field (response key, field name, its own selection) or a fragment's spread. */
    private static final class Selected {
        String key, name, fragment;
        List<Selected> selection;
    }

    /** The reply's data as the operation's document selects it: its fields (by alias), its fragments' fields. */
    private static JsonObject select(JsonObject value, String document) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\.\\.\\.|\"(?:[^\"\\\\]|\\\\.)*\"|[_A-Za-z][_0-9A-Za-z]*|[{}():]").matcher(document);
        List<String> tokens = new ArrayList<>();
        while (m.find()) tokens.add(m.group());
        Map<String, List<Selected>> fragments = new HashMap<>();
        List<Selected> operation = null;
        int[] at = {0};
        while (at[0] < tokens.size()) {
            String name = tokens.get(at[0]).equals("fragment") ? tokens.get(at[0] + 1) : null;
            while (!tokens.get(at[0]).equals("{")) {
                if (tokens.get(at[0]).equals("(")) skipParens(tokens, at); else at[0]++;
            }
            // Only the last operation in the document is kept for the reply, whatever
            // operationName names, and a fragment's type condition ("on Type") is skipped on the
            // way to its "{". A GraphQL server instead runs the operation that operationName picks
            // and applies a fragment only to values of its type.
            if (name != null) fragments.put(name, selection(tokens, at)); else operation = selection(tokens, at);
        }
        return (JsonObject) project(value, operation, fragments);
    }

    /** The selection set that starts at the token "{". */
    private static List<Selected> selection(List<String> tokens, int[] at) {
        List<Selected> fields = new ArrayList<>();
        at[0]++;
        while (!tokens.get(at[0]).equals("}")) {
            Selected f = new Selected();
            f.key = f.name = tokens.get(at[0]++);
            if (f.key.equals("...")) {
                f.fragment = tokens.get(at[0]++);
            } else {
                if (tokens.get(at[0]).equals(":")) {
                    f.name = tokens.get(at[0] + 1);
                    at[0] += 2;
                }
                // Field arguments are skipped here, so a projected field is always the stored
                // value whatever its arguments ask for. A GraphQL server resolves each field with
                // its arguments.
                if (tokens.get(at[0]).equals("(")) skipParens(tokens, at);
                if (tokens.get(at[0]).equals("{")) f.selection = selection(tokens, at);
            }
            fields.add(f);
        }
        at[0]++;
        return fields;
    }

    private static void skipParens(List<String> tokens, int[] at) {
        int depth = 0;
        do {
            String t = tokens.get(at[0]++);
            if (t.equals("(")) depth++;
            else if (t.equals(")")) depth--;
        } while (depth > 0);
    }

    private static JsonElement project(JsonElement value, List<Selected> fields, Map<String, List<Selected>> fragments) {
        if (value == null || value.isJsonNull()) return com.google.gson.JsonNull.INSTANCE;
        if (value.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement e : value.getAsJsonArray()) out.add(project(e, fields, fragments));
            return out;
        }
        if (fields == null || !value.isJsonObject()) return value;
        JsonObject out = new JsonObject();
        for (Selected f : fields) {
            if (f.fragment != null) {
                for (Map.Entry<String, JsonElement> e : ((JsonObject) project(value, fragments.get(f.fragment), fragments)).entrySet()) out.add(e.getKey(), e.getValue());
            } else {
                out.add(f.key, project(value.getAsJsonObject().get(f.name), f.selection, fragments));
            }
        }
        return out;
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

    /** App feedback (the "feedback" form field): kept for the run; empty feedback is refused. */
    private JsonObject feedback(Map<String, String> p) {
        String text = p.get("feedback");
        if (text == null || text.trim().isEmpty()) {
            JsonObject refused = field("status", new Gson().toJsonTree("error"));
            refused.addProperty("error", "no feedback given");
            return refused;
        }
        synchronized (feedback) {
            feedback.add(text);
        }
        return field("status", new Gson().toJsonTree("success"));
    }

    /** The feedback received in this run, oldest first. */
    public List<String> feedback() {
        synchronized (feedback) {
            return new ArrayList<>(feedback);
        }
    }

    /**
     * The runtime configuration that the debug menu's switch asks for (/index.php/intranet/requirements/resource/
     * {code}/android/{file}): "brand", the brand settings; "strings", the data file's runtimeStrings.
     */
    private void runtimeResource(HttpExchange ex, String file) throws IOException {
        if (file.equals("brand")) {
            send(ex, 200, brand);
        } else if (file.equals("strings")) {
            send(ex, 200, field("strings", data.get("runtimeStrings")));
        } else {
            send(ex, 404, field("error", new Gson().toJsonTree("no runtime file " + file)));
        }
    }

    /** A network log (HAR) uploaded from the developer tools: kept for the run; its token numbers the upload. */
    private JsonObject trace(String body) {
        if (body.isEmpty()) return field("status", new Gson().toJsonTree("error"));
        synchronized (traces) {
            traces.add(body);
            JsonObject reply = field("status", new Gson().toJsonTree("success"));
            reply.addProperty("token", traces.size());
            return reply;
        }
    }

    /** The brand's share-this-app texts; "{agent}" names the branded agent (data.json's "agents") where agent_id gives one. */
    private JsonObject share(String[] path, Map<String, String> p) {
        JsonObject share = customer(path).getAsJsonObject("share").deepCopy();
        JsonObject agent = null;
        for (JsonElement e : data.getAsJsonArray("agents"))
            if (text(e.getAsJsonObject(), "id").equals(p.get("agent_id"))) agent = e.getAsJsonObject();
        String name = agent == null ? "us" : text(agent, "name");
        for (String key : new ArrayList<>(share.keySet())) share.addProperty(key, text(share, key).replace("{agent}", name));
        return share;
    }

    /** A web page of the brand (terms, privacy, disclosure, EULA, app, support) from data.json's "pages", as HTML. */
    private void page(HttpExchange ex, String[] path) throws IOException {
        JsonObject pages = data.getAsJsonObject("pages");
        String name = path.length > 1 ? path[1] : "";
        if (!pages.has(name)) {
            send(ex, 404, field("error", new Gson().toJsonTree("no page " + name)));
            return;
        }
        JsonObject pg = pages.getAsJsonObject(name);
        byte[] bytes = ("<html><head><title>" + text(pg, "title") + "</title></head><body><h1>" + text(pg, "title")
                + "</h1><p>" + text(pg, "body") + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Keeps a mortgage pre-approval request; a request without a name or an email address is refused. */
    private JsonObject mortgageRequest(Map<String, String> p) {
        JsonObject reply = new JsonObject();
        for (String required : new String[] {"name", "email_address"}) {
            if (p.getOrDefault(required, "").trim().isEmpty()) {
                reply.addProperty("status", "error");
                reply.addProperty("message", "Missing " + required);
                return reply;
            }
        }
        mortgageRequests.add(p);
        reply.addProperty("status", "success");
        return reply;
    }

    /** The agents whose name, office or location holds the query (all for an empty one); an agent id in the path narrows to that agent. */
    private JsonArray searchAgents(String[] path, Map<String, String> p) {
        String q = p.getOrDefault("q", "").toLowerCase();
        String id = path.length > 3 ? path[3] : null;
        JsonArray found = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("agents")) {
            JsonObject a = e.getAsJsonObject();
            String words = (text(a, "name") + " " + text(a, "office_name") + " " + text(a, "location")).toLowerCase();
            if (words.contains(q) && (id == null || id.isEmpty() || id.equals(text(a, "id")))) found.add(a);
        }
        return found;
    }

    private JsonObject agent(String id) {
        for (JsonElement e : data.getAsJsonArray("agents"))
            if (text(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        return null;
    }

    /** One agent's details in the app's Agent fields (none for an unknown id). */
    private JsonArray agentDetails(String[] path) {
        JsonArray found = new JsonArray();
        JsonObject a = path.length > 2 ? agent(path[2]) : null;
        if (a == null) return found;
        JsonObject details = new JsonObject();
        details.add("agent_id", a.get("id"));
        details.add("mls_agent_id", a.get("mls_id"));
        for (String key : new String[] {"first_name", "last_name", "email_address", "cell_phone", "photo_url", "license_number"})
            details.add(key, a.get(key));
        details.add("office_full_name", a.get("office_name"));
        String[] place = text(a, "location").split(",\\s*");
        details.addProperty("city", place[0]);
        details.addProperty("state", place.length > 1 ? place[1] : "");
        found.add(details);
        return found;
    }

    /**
     * Brands the app to an agent: the search context of a consumer branded to the agent (the agent's IDX search,
     * "{id}_idx"; the agent's own context is the agent's login's), or an error for an unknown one (no agent: the
     * brand is cleared, the customer's own search context).
     */
    private JsonObject brand(String[] path, Map<String, String> p) {
        JsonObject reply = new JsonObject();
        String id = p.get("agent_id");
        JsonObject a = id == null ? null : agent(id);
        if (id != null && a == null) {
            reply.addProperty("status", "error");
            reply.addProperty("error", "No agent " + id);
            return reply;
        }
        reply.addProperty("status", "success");
        reply.addProperty("search-context", a != null ? id + "_idx" : text(customer(path), "search_context"));
        return reply;
    }

    /** The confirmation to show before branding the account to an agent, or (no agent) before removing its agent. */
    private JsonObject brandPrompt(Map<String, String> p) {
        JsonObject a = agent(p.getOrDefault("agent_id", ""));
        JsonObject confirm = new JsonObject();
        if (!p.containsKey("agent_id")) {
            confirm.addProperty("title", "Remove your agent?");
            confirm.addProperty("message", "The app will no longer show an agent of yours.");
            confirm.addProperty("ok_button", "Remove");
            confirm.addProperty("cancel_button", "Cancel");
            return field("confirm", confirm);
        }
        if (a == null) return new JsonObject();
        confirm.addProperty("title", "Work with " + text(a, "name") + "?");
        confirm.addProperty("message", text(a, "name") + " of " + text(a, "office_name") + " will be your agent in this app.");
        confirm.addProperty("ok_button", "Yes");
        confirm.addProperty("cancel_button", "No");
        return field("confirm", confirm);
    }

    /** Stores the agent's edited profile in its agent (the agent named by its email address) and returns it. */
    private JsonObject updateProfile(JsonObject profile) {
        JsonObject reply = new JsonObject();
        String email = profile.has("email_address") ? profile.get("email_address").getAsString() : "";
        if (email.isEmpty() || text(profile, "first_name").isEmpty()) {
            reply.addProperty("status", "error");
            reply.addProperty("error", "A first name and an email address are needed");
            return reply;
        }
        JsonObject a = null;
        for (JsonElement e : data.getAsJsonArray("agents"))
            if (text(e.getAsJsonObject(), "email_address").equalsIgnoreCase(email)) a = e.getAsJsonObject();
        if (a == null) {
            reply.addProperty("status", "error");
            reply.addProperty("error", "No agent with the email address " + email);
            return reply;
        }
        for (String key : new String[] {"first_name", "last_name", "office_name"}) if (profile.has(key)) a.add(key, profile.get(key));
        if (profile.has("phone_number")) a.add("cell_phone", profile.get("phone_number"));
        a.addProperty("name", text(a, "first_name") + " " + text(a, "last_name"));
        for (String key : new String[] {"first_name", "last_name", "office_name", "email_address"}) reply.add(key, a.get(key));
        reply.add("phone_number", a.get("cell_phone"));
        reply.addProperty("status", "success");
        reply.addProperty("success", "Saved the profile of " + text(a, "name") + ".");
        return reply;
    }

    /** Keeps an uploaded profile photo (multipart agent_photo) for the run and answers its address and size. */
    private JsonObject updateProfilePhoto(String body, HttpExchange ex) {
        JsonObject reply = new JsonObject();
        if (!body.contains("name=\"agent_photo\"")) {
            reply.addProperty("status", "error");
            reply.addProperty("error", "No photo");
            return reply;
        }
        photos.add(body);
        reply.addProperty("status", "success");
        reply.addProperty("photo_url", "http://localhost:" + ex.getLocalAddress().getPort() + "/images/profile/" + photos.size() + ".jpg");
        return reply;
    }

    private final List<String> photos = new ArrayList<>();

    /** Minutes of travel at the stand-in's speed (a straight line at 1 km a minute) between two "lat,lng" points. */
    private static double travelMinutes(double[] from, double[] to) {
        double kmLat = (to[0] - from[0]) * 111.0;
        double kmLng = (to[1] - from[1]) * 111.0 * Math.cos(Math.toRadians(from[0]));
        return Math.sqrt(kmLat * kmLat + kmLng * kmLng) / KM_PER_MINUTE;
    }

    private static final double KM_PER_MINUTE = 1.0;

    private static double[] point(String latLng) {
        String[] parts = latLng.split(",");
        return new double[] {Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
    }

    /** The area reachable from the center in the duration: a 24-sided polygon, as a flat list of lat, lng pairs. */
    private static JsonObject commutePolygon(JsonObject request) {
        double[] c = point(request.get("center").getAsString());
        double km = request.get("duration").getAsInt() * KM_PER_MINUTE;
        JsonArray points = new JsonArray();
        for (int i = 0; i < 24; i++) {
            double angle = 2 * Math.PI * i / 24;
            points.add(c[0] + km * Math.sin(angle) / 111.0);
            points.add(c[1] + km * Math.cos(angle) / (111.0 * Math.cos(Math.toRadians(c[0]))));
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "success");
        reply.add("points", points);
        return reply;
    }

    /** The travel time in minutes between the request's two way points. */
    private static JsonObject commuteTime(JsonObject request) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "success");
        reply.addProperty("travelTime", Math.max(1, Math.round(travelMinutes(point(request.get("wp1").getAsString()), point(request.get("wp2").getAsString())))));
        return reply;
    }

    private static boolean within(JsonObject l, String key, String min, String max) {
        if (min == null && max == null) return true;
        if (!l.has(key)) return false;
        double v = l.get(key).getAsDouble();
        return (min == null || v >= Double.parseDouble(min)) && (max == null || v <= Double.parseDouble(max));
    }

    /** The label or value of the brand's property type that a listing's pt indexes, as the app reads pt. */
    private String propertyType(JsonObject l, String key) {
        return text(brand.getAsJsonArray("mraPropertyTypeList").get(l.get("pt").getAsInt()).getAsJsonObject(), key);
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

    static void send(HttpExchange ex, int status, JsonElement reply) throws IOException {
        byte[] bytes = new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
