/*
 * AsyncTask that posts a showing or information request for one listing. doInBackground builds the
 * parameter map and sends it, returning any exception instead of throwing it. onPostExecute turns
 * that outcome into onError or onSuccess on the main thread.
 */
package tasks;

import android.os.AsyncTask;

import app.brand.BrandConfig;

import com.aldevex.http.BaseHttpService;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends a listing's request-information or request-a-showing form: the form values with the
 * listing's MLS id and number and the kind of request, posted to the brand's contact URL
 * (mraContactUrl). The callback hears the outcome on the main thread.
 */
public class ViewModelBase extends AsyncTask<Void, Void, Exception> {

    public interface Callback {
        void onError(Exception e);

        void onSuccess();
    }

    private final int mlsId;
    private final String mls;
    private final boolean requestingShowing;
    private final Map<String, String> formValues;
    private final Callback callback;

    public ViewModelBase(int mlsId, String mls, boolean requestingShowing, Map<String, String> formValues, Callback callback) {
        this.mlsId = mlsId;
        this.mls = mls;
        this.requestingShowing = requestingShowing;
        this.formValues = formValues;
        this.callback = callback;
    }

    @Override
    protected Exception doInBackground(Void... params) {
        Map<String, String> parameters = new HashMap<>();
        if (formValues != null) {
            parameters.putAll(formValues);
        }
        // The fixed keys are put after the form values, so a form value under "mls_id", "mls" or
        // "request_type" is replaced.
        parameters.put("mls_id", String.valueOf(mlsId));
        parameters.put("mls", mls != null ? mls : "");
        parameters.put("request_type", requestingShowing ? "request_showing" : "request_info");
        // The response body is not read. The request counts as sent when executeRequest returns
        // without throwing, and try-with-resources closes the stream, skipping a null one.
        try (InputStream ignored = BaseHttpService.create().executeRequest(
                BrandConfig.getInstance().getString("mraContactUrl"), parameters, BaseHttpService.HttpMethod.POST)) {
            return null;
        } catch (Exception e) {
            return e;
        }
    }

    @Override
    protected void onPostExecute(Exception error) {
        if (callback == null) {
            return;
        }
        if (error != null) {
            callback.onError(error);
        } else {
            callback.onSuccess();
        }
    }
}
