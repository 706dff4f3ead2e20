/*
 * Runs one of four server edits, selected by an integer type code, on a background thread and
 * reports progress, success, failure or cancellation to a PhotoTaskListener. Instances come only
 * from the factories (codes 0, 1 and 2) or from fromBundle, which also accepts code 3. toBundle
 * and fromBundle use the same keys, so a pending task can be saved in a Bundle and rebuilt later;
 * the listener is not saved and must be given again. doInBackground returns the thrown exception
 * instead of throwing, and onPostExecute branches on it.
 */
package app.tasks;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.aldevex.R;
import com.aldevex.apis.MraApi;

import java.util.HashMap;
import java.util.Map;

import logging.Logger;

public class ApiTask extends AsyncTask<String, Void, Exception> {

  private static final String TAG = ApiTask.class.getSimpleName();

  public static ApiTask createUpload(String url, String filePath, Map<String, String> params, PhotoTaskListener listener) {
    // Position -1 means the task is not tied to a list position.
    return new ApiTask(0, filePath, params, -1, url, listener);
  }

  public static ApiTask createUpdate(String url, int position, Map<String, String> params, PhotoTaskListener listener) {
    return new ApiTask(1, null, params, position, url, listener);
  }

  public static ApiTask createDelete(String url, Map<String, String> params, PhotoTaskListener listener) {
    return new ApiTask(2, null, params, -1, url, listener);
  }

  /**
   * Rebuilds a task from a Bundle written by toBundle; returns null when the URL is empty or the
   * type is not 0 to 3, so a bundle with type 4 yields no task.
   */
  public static ApiTask fromBundle(Bundle bundle, PhotoTaskListener listener) {
    int position = bundle.getInt("position");
    // Bundle.getInt returns 0 for a missing key, so a bundle without editType is treated as type
    // 0.
    int type = bundle.getInt("editType");
    String photoPath = bundle.getString("filePath");
    String url = bundle.getString("requestUrl");
    // Unchecked cast; params is null when toBundle stored none.
    HashMap<String, String> params = (HashMap<String, String>)bundle.getSerializable("params");

    if (!TextUtils.isEmpty(url) &&
        (type == 0 ||
         type == 1 ||
         type == 2 ||
         type == 3)) {
      return new ApiTask(type, photoPath, params, position, url, listener);
    }

    return null;
  }

  private int editType;
  private int position;
  private String filePath;
  private Map<String, String> params;
  private String requestUrl;
  private PhotoTaskListener listener;

  private ApiTask(int type, String photoPath, Map<String, String> params, int position, String url, PhotoTaskListener listener) {
    this.editType = type;
    this.filePath = photoPath;
    this.params = params;
    this.position = position;
    this.requestUrl = url;
    this.listener = listener;
  }

  /**
   * Returns null on success and the caught exception on failure, so the error crosses back to the
   * main thread as a value for onPostExecute.
   */
  @Override
  public Exception doInBackground(String... args) {
    Exception exception = null;
    try {
      MraApi api = MraApi.getShared();
      switch (editType) {
        case 0:
          api.postImage(filePath, requestUrl, params);
          break;
        case 3:
          // Type 3 reads args[0], so it must be started with at least one argument to execute.
          api.validateSession(requestUrl, args[0]);
          break;
        case 1:
          api.saveUserSettings(requestUrl, params);
          break;
        case 2:
          api.submitPreferences(requestUrl, params);
          break;
        // An unknown type makes no call and is reported as success.
        default:
          break;
      }

      return null;
    } catch (Exception e) {
      exception = e;
      e.printStackTrace();
    }

    return exception;
  }

  int getDefaultProgressMessage() {
    return R.string.photo_progress_message;
  }

  /**
   * Get edit-specific message.
   */
  int getEditProgressMessage() {
    // Picks the progress string for the type code; 0 is returned for an unknown type.
    int strId = 0;
    switch (editType) {
      case 0:
        strId = R.string.upload_photo_progress;
        break;
      case 1:
        strId = R.string.delete_photo_progress;
        break;
      case 2:
        strId = R.string.update_photo_progress;
        break;
      case 3:
        strId = R.string.save_photo_order_progress;
        break;
      default:
        break;
    }
    return strId;
  }

  public Bundle toBundle() {
    Bundle bundle = new Bundle();
    bundle.putInt("position", position);
    bundle.putInt("editType", editType);
    bundle.putString("filePath", filePath);
    bundle.putString("requestUrl", requestUrl);
    // Params are stored only when the map is a HashMap, which Bundle can serialize; other Map
    // types are left out and fromBundle then reads null.
    if (params instanceof HashMap) {
      bundle.putSerializable("params", (HashMap)params);
    }
    return bundle;
  }

  @Override
  public void onPostExecute(Exception e) {
    // A cancelled task reports nothing here; onCancelled sends onEditCancelled instead.
    if (!isCancelled() && listener != null) {
      if (e == null) {
        listener.onEditSucceeded(editType, position);
      } else {
        listener.onEditFailed(e);
      }
    }
  }

  @Override
  protected void onCancelled() {
    if (listener != null) {
      listener.onEditCancelled();
    }
  }

  @Override
  public void onPreExecute() {
    Logger.info("Edit photos task started");

    if (listener != null) {
      // Passes both the type-specific message and the default one so the listener can choose.
      listener.onEditStarted(getEditProgressMessage(), getDefaultProgressMessage());
    }
  }

  public interface PhotoTaskListener {
    void onEditStarted(int stringRes, int defaultMessage);
    void onEditCancelled();
    void onEditSucceeded(int editType, int position);
    void onEditFailed(Exception e);
  }
}
