/*
 * Downloads boundary JSON from the URL given to execute, parses it into a CoordinateRegionResponse
 * in the background, and reports it to a BoundaryListener. Missing input, an empty response or a
 * failed parse all end as an error callback with a fixed message; cancellation has its own
 * callback.
 */
package app.tasks;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.aldevex.maps.GeoJsonConverter;
import com.aldevex.search.CoordinateRegionResponse;

import api.client.MlsApiService;

public class BoundaryTask extends AsyncTask<String, Void, CoordinateRegionResponse> {

  public boolean isRunning() {
    // True only while doInBackground is running, not before start or after finish.
    return getStatus() == Status.RUNNING;
  }

  public interface BoundaryListener {

    void onBoundaryLoaded(CoordinateRegionResponse result);

    void onBoundaryError(CharSequence message);

    void onBoundaryCancelled();
  }

  private BoundaryListener listener;

  public BoundaryTask(BoundaryListener listener) {
    this.listener = listener;
  }

  @Override
  protected void onPreExecute() {

  }

  @Override
  protected CoordinateRegionResponse doInBackground(String... params) {
    // Returns null when no URL is given or the response text is empty; onPostExecute turns that
    // into an error.
    if (params.length > 0) {
      String json = MlsApiService.getInstance().fetchText(params[0]);
      if (!TextUtils.isEmpty(json)) {
        return GeoJsonConverter.parseRegion(json);
      }
    }

    return null;
  }

  @Override
  protected void onPostExecute(CoordinateRegionResponse result) {
    if (listener != null) {
      // A null result and a cancelled task are both reported with the same error message.
      if (result == null || isCancelled()) {
        listener.onBoundaryError("Error loading boundary data. Please try again.");
      } else {
        listener.onBoundaryLoaded(result);
      }
    }
  }

  @Override
  public void onCancelled() {
    if (listener != null) {
      listener.onBoundaryCancelled();
    }
  }
}
