// Stand-in for the MLS update service's listing photo API (GET /mls-update/images/{mls} and the add, update and
// delete actions it names) and for the MLS office data (mraMlsOfficeDataUrl, /customers/offices), which can't be had
// here. StandInServer hands it the requests under /mls-update/images and /customers/offices, an agent's listing
// searches (whose own listings get a details URL naming the agent) and the listing details, to which it adds the
// "edit-photos" action for the listing's own agent. The
// photo options come from standin/photos.json; a listing's photos start as its "ic" images in data.json and the
// run's additions, edits and deletions are kept in memory. photos.json's second MLS ("mlses") joins the customer's
// MLSes in data.json, and the listings it names ("listingMls") carry that MLS, so the listing search serves two MLSes.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class PhotoStandIn {
    private final JsonObject data;
    private final JsonObject photoData;
    /** listing MLS number -> its photos ({id, title, description, url, thumbnail_url}) in their order */
    private final Map<String, List<JsonObject>> photos = new HashMap<>();
    private int added;

    PhotoStandIn(JsonObject data) throws IOException {
        this.data = data;
        try (InputStream in = PhotoStandIn.class.getResourceAsStream("/standin/photos.json")) {
            photoData = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        for (Map.Entry<String, JsonElement> c : data.getAsJsonObject("customers").entrySet())
            for (Map.Entry<String, JsonElement> m : photoData.getAsJsonObject("mlses").entrySet())
                c.getValue().getAsJsonObject().getAsJsonObject("mlses").add(m.getKey(), m.getValue());
        JsonObject listingMls = photoData.getAsJsonObject("listingMls");
        for (JsonElement e : data.getAsJsonArray("listings")) {
            JsonObject l = e.getAsJsonObject();
            if (listingMls.has(string(l, "mls"))) l.add("mlsId", listingMls.get(string(l, "mls")));
        }
    }

    /** The offices of the MLSes asked for (m{mlsId}=officeId), or of every MLS when none is named. */
    synchronized JsonArray offices(Map<String, String> params) {
        JsonArray reply = new JsonArray();
        boolean named = params.keySet().stream().anyMatch(k -> k.matches("m\\d+"));
        for (JsonElement o : photoData.getAsJsonArray("offices"))
            if (!named || params.containsKey("m" + o.getAsJsonObject().get("mls_id").getAsInt())) reply.add(o);
        return reply;
    }

    /**
     * A listing search by an agent (X-Auth-Username a listing agent's id): the results of the agent's own listings
     * get a details URL that names the agent (agentusername), as the server's details page for an agent.
     */
    JsonElement forAgent(JsonElement reply, String user) {
        if (user == null || !data.getAsJsonObject("listing_agents").has(user)) return reply;
        JsonArray results = reply.getAsJsonObject().getAsJsonArray("results");
        for (int i = 0; i < results.size(); i++) {
            JsonObject l = results.get(i).getAsJsonObject();
            if (!user.equals(agentOf(string(l, "mls")))) continue;
            JsonObject copy = l.deepCopy();
            copy.addProperty("ldp", string(l, "ldp") + "?agentusername=" + user);
            results.set(i, copy);
        }
        return reply;
    }

    /** Adds the photo editor's action to a listing's details when its own agent asks for them (agentusername). */
    JsonObject withEditAction(JsonObject detail, String mls, Map<String, String> params) {
        if (agentOf(mls) == null || !agentOf(mls).equals(params.get("agentusername"))) return detail;
        for (JsonElement tab : detail.getAsJsonArray("tabs"))
            for (JsonElement w : tab.getAsJsonObject().getAsJsonArray("widgets"))
                if ("Actions".equals(w.getAsJsonObject().get("type").getAsString())) {
                    JsonObject edit = new JsonObject();
                    edit.addProperty("title", "Edit Photos");
                    edit.addProperty("action", "edit-photos");
                    edit.addProperty("url", "photoupload://" + mls);
                    edit.addProperty("icon", "camera");
                    w.getAsJsonObject().getAsJsonArray("values").add(edit);
                }
        return detail;
    }

    /** The id of the listing's agent ("agent" of its listing_details), or null. */
    private String agentOf(String mls) {
        JsonObject details = data.getAsJsonObject("listing_details");
        return details.has(mls) && details.getAsJsonObject(mls).has("agent") ? string(details.getAsJsonObject(mls), "agent") : null;
    }

    /** Answers one request under /mls-update/images/{mls}[/{add|update|delete}]. */
    synchronized void handle(HttpExchange ex, String[] path, String body) throws IOException {
        if (path.length < 3) {
            StandInServer.send(ex, 404, failure("No listing"));
            return;
        }
        List<JsonObject> list = photos(path[2]);
        if (list == null) {
            StandInServer.send(ex, 404, failure("No listing " + path[2]));
            return;
        }
        String op = path.length > 3 ? path[3] : "";
        JsonObject in = body.trim().startsWith("{") ? JsonParser.parseString(body).getAsJsonObject() : new JsonObject();
        switch (op) {
            case "":
                StandInServer.send(ex, 200, options(path[2], list));
                return;
            case "add":
                Map<String, String> form = multipart(body);
                if (!form.containsKey("file")) {
                    StandInServer.send(ex, 400, failure("No photo"));
                    return;
                }
                if (form.getOrDefault("title", "").isEmpty()) {
                    StandInServer.send(ex, 400, failure("A photo Room is required"));
                    return;
                }
                String id = path[2] + "-u" + ++added;
                JsonObject photo = photo(id, form.get("title"), form.getOrDefault("description", ""), url(ex, path[2], id));
                list.add(Math.min(parse(form.get("sequence"), list.size()), list.size()), photo);
                break;
            case "update": {
                JsonObject p = find(list, string(in, "id"));
                if (p == null) {
                    StandInServer.send(ex, 404, failure("No photo " + string(in, "id")));
                    return;
                }
                if (string(in, "title").isEmpty()) {
                    StandInServer.send(ex, 400, failure("A photo Room is required"));
                    return;
                }
                p.addProperty("title", string(in, "title"));
                // the app sends an unchanged description as blank
                if (!string(in, "description").isEmpty()) p.addProperty("description", string(in, "description"));
                break;
            }
            case "delete": {
                JsonObject p = find(list, string(in, "id"));
                if (p == null) {
                    StandInServer.send(ex, 404, failure("No photo " + string(in, "id")));
                    return;
                }
                list.remove(p);
                break;
            }
            default:
                StandInServer.send(ex, 404, failure("not found: " + op));
                return;
        }
        JsonObject ok = new JsonObject();
        ok.addProperty("success", true);
        StandInServer.send(ex, 200, ok);
    }

    /** The listing's photos, first its "ic" images from data.json; null for a listing not in the data. */
    private List<JsonObject> photos(String mls) {
        if (photos.containsKey(mls)) return photos.get(mls);
        for (JsonElement e : data.getAsJsonArray("listings")) {
            JsonObject l = e.getAsJsonObject();
            if (!mls.equals(string(l, "mls"))) continue;
            JsonArray titles = photoData.getAsJsonArray("photoTitles");
            List<JsonObject> list = new ArrayList<>();
            int count = l.has("ic") ? l.get("ic").getAsInt() : 0;
            for (int n = 1; n <= count; n++) {
                String url = string(l, "i").replaceAll("-1\\.jpg$", "-" + n + ".jpg");
                list.add(photo(mls + "-" + n, n <= titles.size() ? titles.get(n - 1).getAsString() : "", "", url));
            }
            photos.put(mls, list);
            return list;
        }
        return null;
    }

    private JsonObject options(String mls, List<JsonObject> list) {
        JsonObject reply = photoData.getAsJsonObject("photoOptions").deepCopy();
        String root = "/mls-update/images/" + mls + "/";
        reply.addProperty("add_action", root + "add");
        reply.addProperty("edit_action", root + "update");
        reply.addProperty("delete_action", root + "delete");
        JsonArray array = new JsonArray();
        for (JsonObject p : list) array.add(p);
        reply.add("photos", array);
        return reply;
    }

    private static JsonObject photo(String id, String title, String description, String url) {
        JsonObject p = new JsonObject();
        p.addProperty("id", id);
        p.addProperty("title", title);
        p.addProperty("description", description);
        p.addProperty("url", url);
        p.addProperty("thumbnail_url", url);
        return p;
    }

    /** An uploaded photo is shown as the stand-in's listing image of its id. */
    private static String url(HttpExchange ex, String mls, String id) {
        return "http://localhost:" + ex.getLocalAddress().getPort() + "/listing/image/demo/1/m/1/" + id + ".jpg";
    }

    private static JsonObject find(List<JsonObject> list, String id) {
        for (JsonObject p : list) if (string(p, "id").equals(id)) return p;
        return null;
    }

    /** The text parts of a multipart form; a file part is named with its file name. */
    private static Map<String, String> multipart(String body) {
        Map<String, String> form = new HashMap<>();
        Matcher m = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?[^\\r\\n]*\\r\\n(?:[^\\r\\n]+\\r\\n)*\\r\\n(.*?)\\r\\n--", Pattern.DOTALL).matcher(body);
        while (m.find()) form.put(m.group(1), m.group(3) != null ? m.group(3) : m.group(4));
        return form;
    }

    private static int parse(String s, int fallback) {
        try {
            return s == null ? fallback : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static JsonObject failure(String error) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        JsonArray errors = new JsonArray();
        errors.add(error);
        o.add("errors", errors);
        return o;
    }

    private static String string(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }
}
