/*
 * Converts between the app's region polygons and GeoJSON text in both directions. To write,
 * toGeoJson builds a Feature whose geometry is a Polygon or a MultiPolygon; it goes down through
 * polygonToJson and ringToJson to coordinateToJson and closes each ring by repeating its first
 * position. To read, parseRegion and parsePolygons parse text, and geoJsonOf unwraps an optional
 * "geojson" wrapper. parseGeometryPolygons then picks a path by geometry type, and parsePolygon
 * and parseRing rebuild outlines and pockets. Parse and build errors are printed and turned into a
 * null result rather than thrown.
 */
package com.aldevex.maps;

import com.aldevex.search.Coordinate;
import com.aldevex.search.CoordinateRegionPolygon;
import com.aldevex.search.CoordinateRegionResponse;
import com.aldevex.search.RegionQueryItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeoJsonConverter {

    /**
     * Builds one two-element position; it is called once per vertex and once more per ring for the
     * closing position.
     */
    private static JSONArray coordinateToJson(Coordinate coord) throws JSONException {

        // GeoJSON positions are [longitude, latitude]
        JSONArray json = new JSONArray();
        json.put(coord.getLongitude());
        json.put(coord.getLatitude());

        return json;
    }

    /**
     * Returns null for a null or empty ring rather than an empty array; for example, a ring A, B,
     * C becomes [A, B, C, A], four positions.
     */
    private static JSONArray ringToJson(List<Coordinate> ring) throws JSONException {

        JSONArray ringArray = null;

        if ((ring != null) && !ring.isEmpty()) {

            ringArray = new JSONArray();

            for (Coordinate coord : ring) {

                ringArray.put(coordinateToJson(coord));
            }

            // close the ring by repeating the first position
            ringArray.put(coordinateToJson(ring.get(0)));
        }

        return ringArray;
    }

    /**
     * Returns null when the list is null or empty, when no polygon yields rings, or on a
     * JSONException, which is printed.
     */
    public static String toGeoJson(List<CoordinateRegionPolygon> polygons) {

        if ((polygons != null) && !polygons.isEmpty()) {

            try {

                JSONObject root = new JSONObject();
                root.put("type", "Feature");

                JSONObject geoJsonGeometry = new JSONObject();
                root.put("geometry", geoJsonGeometry);

                JSONArray polygonArray;

                // One polygon gives a Polygon geometry whose coordinates are its rings, while two
                // or more give a MultiPolygon holding one ring list per polygon.
                if (polygons.size() > 1) {

                    geoJsonGeometry.put("type", "MultiPolygon");
                    polygonArray = multiPolygonToJson(polygons);

                } else {

                    geoJsonGeometry.put("type", "Polygon");
                    polygonArray = polygonToJson(polygons.get(0));
                }

                // Reached with an empty or null array when the single polygon has no outline or
                // every multi polygon was skipped; the method then falls through to null.
                if ((polygonArray != null) && (polygonArray.length() > 0)) {

                    geoJsonGeometry.put("coordinates", polygonArray);
                    root.put("properties", new JSONObject());

                    return root.toString();
                }

            } catch (JSONException e) {

                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Polygons with a null or empty outline are skipped, so three inputs with one empty outline
     * give a two-entry array.
     */
    private static JSONArray multiPolygonToJson(List<CoordinateRegionPolygon> polygons) throws JSONException {

        JSONArray polygonArray = new JSONArray();

        for (CoordinateRegionPolygon p : polygons) {

            JSONArray subArray = polygonToJson(p);
            if (subArray != null) {

                polygonArray.put(subArray);
            }
        }

        return polygonArray;
    }

    /**
     * The outline comes from getPoints and pockets follow it; a null hasPockets() counts as none,
     * and pockets are dropped when the outline is empty.
     */
    private static JSONArray polygonToJson(CoordinateRegionPolygon polygon) throws JSONException {

        JSONArray polygonArray = null;
        List<Coordinate> outerRing = polygon.getPoints();

        if ((outerRing != null) && !outerRing.isEmpty()) {

            polygonArray = new JSONArray();
            polygonArray.put(ringToJson(outerRing));

            if (Boolean.TRUE.equals(polygon.hasPockets())) {

                for (List<Coordinate> innerRing : polygon.getPocketPoints()) {

                    polygonArray.put(ringToJson(innerRing));
                }
            }
        }

        return polygonArray;
    }

    /**
     * With a "geojson" key the wrapped object is returned, or null if that value is not an object;
     * without it the input itself is returned.
     */
    public static JSONObject geoJsonOf(JSONObject json) {

        if (json.has("geojson")) {

            return json.optJSONObject("geojson");

        } else {

            return json;
        }
    }

    /**
     * Reads the same root three times: for polygons, for query items, and for the unwrapped
     * GeoJSON kept as text in the response.
     */
    public static CoordinateRegionResponse parseRegion(String s) {

        try {

            JSONObject root = new JSONObject(s);

            List<CoordinateRegionPolygon> polygons = parsePolygonsFromFeature(root);
            List<RegionQueryItem> queryItems = parseQueryItems(root);

            return new CoordinateRegionResponse(geoJsonOf(root).toString(), queryItems, polygons);

        } catch (Exception e) {

            e.printStackTrace();
            return null;
        }
    }

    public static List<CoordinateRegionPolygon> parsePolygons(String s) {

        try {

            return parsePolygonsFromFeature(new JSONObject(s));

        } catch (Exception e) {

            e.printStackTrace();
            return null;
        }
    }

    /**
     * Expects a Feature-like object with a "geometry" member after unwrapping; a missing geometry,
     * an unknown type or any exception gives null.
     */
    public static List<CoordinateRegionPolygon> parsePolygonsFromFeature(JSONObject json) {

        try {

            JSONObject geoJson = geoJsonOf(json);
            JSONObject geometry = geoJson.optJSONObject("geometry");
            if (geometry != null) {

                return parseGeometryPolygons(geometry);
            }

        } catch (Exception e) {

            e.printStackTrace();
        }

        return null;
    }

    /**
     * Unknown geometry types return null rather than an empty list, so callers can tell "not a
     * polygon" from "no polygons".
     */
    public static List<CoordinateRegionPolygon> parseGeometryPolygons(JSONObject geometryJson) throws JSONException {

        List<CoordinateRegionPolygon> polygons = new ArrayList<CoordinateRegionPolygon>();

        JSONArray coordinates = geometryJson.optJSONArray("coordinates");
        String type = geometryJson.optString("type");

        if ("MultiPolygon".equals(type)) {

            // Each MultiPolygon element is one polygon's list of rings.
            for (int i = 0; i < coordinates.length(); i++) {

                polygons.add(parsePolygon(coordinates.getJSONArray(i)));
            }

        } else if ("Polygon".equals(type)) {

            polygons.add(parsePolygon(coordinates));

        } else {

            return null;
        }

        return polygons;
    }

    private static CoordinateRegionPolygon parsePolygon(JSONArray coordinatesJson) throws JSONException {

        CoordinateRegionPolygon polygon = new CoordinateRegionPolygon();

        for (int i = 0; i < coordinatesJson.length(); i++) {

            List<Coordinate> ring = parseRing(coordinatesJson.getJSONArray(i));
            // Ring 0 is the outline and every later ring is added as a pocket.
            if (i > 0) {

                polygon.addPocket(ring);

            } else {

                polygon.addPoints(ring);
            }
        }

        return polygon;
    }

    /**
     * Every position is kept as read, including any repeated closing position.
     */
    private static List<Coordinate> parseRing(JSONArray coordinates) throws JSONException {

        List<Coordinate> ring = new ArrayList<Coordinate>();
        for (int i = 0; i < coordinates.length(); i++) {

            JSONArray coordinate = coordinates.getJSONArray(i);

            // Positions are [longitude, latitude] and a missing index defaults to 0; [-122.4,
            // 37.8] gives latitude 37.8 and longitude -122.4, passed latitude first.
            double lat = coordinate.optDouble(1, 0D);
            double lon = coordinate.optDouble(0, 0D);

            ring.add(new Coordinate(lat, lon));
        }

        return ring;
    }

    /**
     * A missing "queryItems" key gives an empty list, but any failing item makes the whole result
     * null.
     */
    public static List<RegionQueryItem> parseQueryItems(JSONObject json) {

        try {

            List<RegionQueryItem> queryItems = new ArrayList<RegionQueryItem>();
            if (json.has("queryItems")) {

                JSONArray queryItemsJson = json.getJSONArray("queryItems");
                for (int i = 0; i < queryItemsJson.length(); i++) {

                    queryItems.add(RegionQueryItem.fromJson(queryItemsJson.getJSONObject(i)));
                }
            }

            return queryItems;

        } catch (Exception e) {

            e.printStackTrace();
            return null;
        }
    }

}
