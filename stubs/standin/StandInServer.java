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
    private final List<JsonObject> requests = new ArrayList<>();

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
            case "listing/detail": reply = listingDetail(listing(path)); break;
            case "listing/amenities": reply = amenities(listing(path)); break;
            case "listing/parcel": reply = parcel(listing(path)); break;
            case "listing/image": sendBytes(ex, "image/jpeg", listingImage(path)); return;
            case "listing/page": sendBytes(ex, "text/html; charset=utf-8", listingPage(listing(path)).getBytes(StandardCharsets.UTF_8)); return;
            case "listing/brochure": sendBytes(ex, "application/pdf", brochure(listing(path))); return;
            case "info/contact": reply = recordRequest(params); break;
            case "listing/favorite": reply = storeForAccount(ex, "favorites", "add".equals(path[path.length - 1]), params); break;
            case "listing/hide": reply = storeForAccount(ex, "hidden_listings", true, params); break;
            case "listing/unhide": reply = storeForAccount(ex, "hidden_listings", false, params); break;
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
        facts.addProperty("value", text(l, "pt") + ", built " + text(l, "yb") + ". " + text(l, "st") + " since "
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
        JsonObject agentData = x.has("agent") ? data.getAsJsonObject("agents").getAsJsonObject(text(x, "agent")) : null;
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

    /** The stored account that the request's X-Auth headers name, or null. */
    private JsonObject account(HttpExchange ex) {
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
