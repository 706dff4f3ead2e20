/*
 * Loads GeoJSON from a URL and turns it into a list of polygons. doInBackground does the request
 * and parsing on a background thread and returns null on any exception. onPostExecute, on the main
 * thread, hands a non-null list to the callback.
 */
package boundaries;

import android.os.AsyncTask;

import com.aldevex.http.BaseHttpService;
import com.aldevex.http.HttpUtils;
import com.aldevex.maps.GeoJsonConverter;
import com.aldevex.search.CoordinateRegionPolygon;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import logging.Logger;

/**
 * Downloads a listing's boundaries (GeoJSON, from the task's one URL parameter) and hands the
 * polygons to the callback; nothing is delivered when the download or parse fails.
 */
public class BoundariesTask extends AsyncTask<String, Void, ArrayList<CoordinateRegionPolygon>> {

    public interface Callback {
        void onBoundariesLoaded(ArrayList<CoordinateRegionPolygon> result);
    }

    private final Callback callback;

    public BoundariesTask(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected ArrayList<CoordinateRegionPolygon> doInBackground(String... urls) {
        // Only the first URL is used, and the stream is closed when the block ends. An execute
        // call with no URL throws ArrayIndexOutOfBoundsException here, which the catch turns into
        // null.
        try (InputStream stream = BaseHttpService.create().executeRequest(urls[0])) {
            List<CoordinateRegionPolygon> polygons = GeoJsonConverter.parsePolygons(HttpUtils.readStream(stream));
            return polygons != null ? new ArrayList<>(polygons) : null;
        } catch (Exception e) {
            Logger.error("Loading the listing boundaries failed", e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(ArrayList<CoordinateRegionPolygon> result) {
        if (result != null && callback != null) {
            callback.onBoundariesLoaded(result);
        }
    }
}
