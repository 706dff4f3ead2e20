// Stand-in for the Google geocoding web service (maps/api/geocode/json) that the app's web geocoder
// calls, which can't be had here. It answers from its own places (standin/places.json): the places
// whose address holds every word of the requested address, inside the requested bounds and state.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

final class GeocodeStandIn {
    private final JsonArray places;

    GeocodeStandIn() {
        try (InputStream in = GeocodeStandIn.class.getResourceAsStream("/standin/places.json")) {
            places = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("places");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Geocoding results in Google's shape: formatted_address, geometry.location and types, with status. */
    JsonObject geocode(Map<String, String> params) {
        // No key parameter is read, so no request is refused, unlike Google's service, which
        // answers REQUEST_DENIED without a valid key.
        String[] words = params.getOrDefault("address", "").toLowerCase().split("[,\\s]+");
        String components = params.getOrDefault("components", "");
        String state = components.contains("administrative_area:") ? components.substring(components.indexOf("administrative_area:") + 20) : null;
        double[] bounds = bounds(params.get("bounds"));
        JsonArray results = new JsonArray();
        for (JsonElement e : places) {
            JsonObject place = e.getAsJsonObject();
            String address = place.get("formatted_address").getAsString();
            boolean keep = state == null || address.contains(", " + state + " ");
            for (String word : words) keep &= address.toLowerCase().contains(word);
            JsonObject location = place.getAsJsonObject("geometry").getAsJsonObject("location");
            double lat = location.get("lat").getAsDouble(), lng = location.get("lng").getAsDouble();
            // Places outside the bounds are dropped here, unlike Google's geocoder, where bounds
            // only make results inside them preferred.
            if (bounds != null) keep &= lat >= bounds[0] && lat <= bounds[2] && lng >= bounds[1] && lng <= bounds[3];
            if (keep) results.add(place);
        }
        JsonObject reply = new JsonObject();
        reply.add("results", results);
        reply.addProperty("status", results.size() > 0 ? "OK" : "ZERO_RESULTS");
        return reply;
    }

    /** "minLat,minLng|maxLat,maxLng" as {minLat, minLng, maxLat, maxLng}. */
    private static double[] bounds(String value) {
        if (value == null || !value.contains("|")) return null;
        String[] corners = value.split("[|,]");
        double[] b = new double[4];
        for (int i = 0; i < 4; i++) b[i] = Double.parseDouble(corners[i]);
        return b;
    }
}
