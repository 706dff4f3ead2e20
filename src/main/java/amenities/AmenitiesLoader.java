/*
 * Downloads the amenities JSON on a background thread, sorts its entries into lists by category,
 * and delivers them on the main thread. doInBackground does the whole parse and, on any failure,
 * stores the exception in error and returns null. onPostExecute chooses the callback method by
 * whether that result is null, so error is read only after the same task has set it.
 */
package amenities;

import android.os.AsyncTask;
import android.util.SparseArray;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.aldevex.http.BaseHttpService;
import com.aldevex.listingdetails.models.AmenityData;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;

/**
 * Loads the amenities around a listing: a JSON object whose keys are the amenity groups (COFFEE,
 * FOOD, FUN, SCHOOLS, SHOPPING) and whose values are arrays of {name, lat, lon}. They are handed to
 * the callback keyed by amenity type.
 */
public class AmenitiesLoader extends AsyncTask<Void, Void, SparseArray<ArrayList<AmenityData>>> {

    public interface Callback {
        void onError(Exception e);

        void onLoaded(SparseArray<ArrayList<AmenityData>> amenities);
    }

    private final String url;
    private final Callback callback;
    /**
     * doInBackground writes this and onPostExecute reads it. AsyncTask runs these two in order, so
     * no lock is needed.
     */
    private Exception error;

    public AmenitiesLoader(String url, Callback callback) {
        this.url = url;
        this.callback = callback;
    }

    @Override
    protected SparseArray<ArrayList<AmenityData>> doInBackground(Void... params) {
        // try-with-resources closes the response stream whether parsing succeeds or throws.
        try (InputStream stream = BaseHttpService.create().executeRequest(url)) {
            JsonObject json = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
            SparseArray<ArrayList<AmenityData>> amenities = new SparseArray<>();
            for (Map.Entry<String, JsonElement> group : json.entrySet()) {
                // A group whose value is not an array is skipped, so it does not fail the whole
                // load.
                if (!group.getValue().isJsonArray()) {
                    continue;
                }
                JsonArray items = group.getValue().getAsJsonArray();
                for (JsonElement item : items) {
                    // Items that are not objects are dropped silently.
                    if (item.isJsonObject()) {
                        AmenityData data = new AmenityData(item.getAsJsonObject(), group.getKey());
                        ArrayList<AmenityData> list = amenities.get(data.getCategory());
                        // A list is created on the first item of its category, so a category with
                        // no items gets no entry in the array.
                        if (list == null) {
                            list = new ArrayList<>();
                            amenities.put(data.getCategory(), list);
                        }
                        list.add(data);
                    }
                }
            }
            return amenities;
        } catch (Exception e) {
            error = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(SparseArray<ArrayList<AmenityData>> amenities) {
        // With no callback, the result is discarded.
        if (callback == null) {
            return;
        }
        if (amenities != null) {
            callback.onLoaded(amenities);
        } else {
            callback.onError(error);
        }
    }
}
