/*
 * An AsyncTask that downloads one listing's details on a background thread and reports to a
 * callback on the main thread. doInBackground stores any failure in a field and returns null.
 * onPostExecute then uses that null to choose between the stored error and the parsed object.
 */
package loaders;

import android.os.AsyncTask;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.aldevex.http.BaseHttpService;
import com.aldevex.search.HomeAnnotation;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Loads a listing's details JSON from its details URL (the task's one parameter) and hands the
 * parsed object, or the error, to the callback on the main thread.
 */
public class ListingDetailsLoader extends AsyncTask<String, Void, JsonObject> {

    public interface ListingLoadCallback {
        void onSuccess(JsonObject data);

        void onError(Exception error);
    }

    /**
     * Not used in the request; getAnnotation returns it so the caller can match the result to its
     * listing.
     */
    private final HomeAnnotation annotation;
    private final ListingLoadCallback callback;
    /**
     * Written by doInBackground on the background thread and read by onPostExecute, which
     * AsyncTask runs after it.
     */
    private Exception error;

    public ListingDetailsLoader(HomeAnnotation annotation, ListingLoadCallback callback) {
        this.annotation = annotation;
        this.callback = callback;
    }

    public HomeAnnotation getAnnotation() {
        return annotation;
    }

    @Override
    protected JsonObject doInBackground(String... urls) {
        // Only the first URL is read. Try-with-resources closes the stream on every path,
        // including when an exception is thrown inside the block.
        try (InputStream stream = BaseHttpService.create().executeRequest(urls[0])) {
            if (stream == null) {
                throw new IllegalStateException("No listing details returned");
            }
            JsonElement json = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
            // Valid JSON that is an array or a primitive also counts as a failure.
            if (!json.isJsonObject()) {
                throw new IllegalStateException("Listing details are not an object");
            }
            return json.getAsJsonObject();
        } catch (Exception e) {
            error = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(JsonObject data) {
        if (callback == null) {
            return;
        }
        // A null result always comes with a stored error here, so onError receives the cause.
        if (data != null) {
            callback.onSuccess(data);
        } else {
            callback.onError(error);
        }
    }
}
