// Stand-in for the listing server's bounded areas (neighbourhoods, school districts), which can't be had here: the
// search suggestions' areas (BOUNDED_SEARCH items with the URL of their outline) and each outline, served at
// /boundaries/{kind}/{id} as a GeoJSON feature under "geojson" (as GeoJsonConverter.parseRegion reads it). The areas
// are those of standin/boundaries.json; StandInServer adds their suggestions to the listings' and hands it the outlines.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

final class BoundaryStandIn {
    private final JsonArray areas;

    BoundaryStandIn() {
        try (InputStream in = BoundaryStandIn.class.getResourceAsStream("/standin/boundaries.json")) {
            areas = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("areas");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The suggestions followed by the areas whose name starts with the typed text; each outline's URL is on the request's host. */
    JsonArray suggest(JsonArray suggestions, String q, HttpExchange ex) {
        String query = q.trim().toLowerCase();
        for (JsonElement e : areas) {
            JsonObject area = e.getAsJsonObject();
            String name = area.get("name").getAsString(), kind = area.get("kind").getAsString();
            if (query.isEmpty() || !name.toLowerCase().startsWith(query)) continue;
            JsonObject item = new JsonObject();
            item.addProperty("type", "BOUNDED_SEARCH");
            item.addProperty("display", "<b>" + name.substring(0, query.length()) + "</b>" + name.substring(query.length()));
            item.addProperty("query", name);
            item.addProperty("url", "http://" + ex.getRequestHeaders().getFirst("Host") + "/boundaries/" + kind + "/" + area.get("id").getAsString());
            item.addProperty("isNeighborhood", kind.equals("hood"));
            item.addProperty("isSchoolDistrict", kind.equals("school"));
            suggestions.add(item);
        }
        return suggestions;
    }

    /** The outline of the area that the path names (boundaries, kind, id); an unknown one is 404. */
    void outline(HttpExchange ex, String[] path) throws IOException {
        for (JsonElement e : areas) {
            JsonObject area = e.getAsJsonObject();
            if (path.length == 3 && area.get("kind").getAsString().equals(path[1]) && area.get("id").getAsString().equals(path[2])) {
                JsonObject feature = new JsonObject();
                feature.addProperty("type", "Feature");
                feature.add("geometry", area.get("outline"));
                feature.add("properties", new JsonObject());
                JsonObject reply = new JsonObject();
                reply.add("geojson", feature);
                reply.add("queryItems", new JsonArray());
                StandInServer.send(ex, 200, reply);
                return;
            }
        }
        JsonObject error = new JsonObject();
        error.addProperty("error", "no such area");
        StandInServer.send(ex, 404, error);
    }
}
