/*
 * AsyncTask that requests the share options from the base URL and the brand's short code. It
 * parses the body as JSON into ShareOptions in the background and delivers the result, which may
 * be null, to the callback on the main thread.
 */
package tasks;

import android.os.AsyncTask;

import com.aldevex.BaseApplication;
import com.aldevex.http.HttpUtils;
import com.aldevex.models.ShareOptions;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import api.client.MlsApiService;
import app.brand.BrandConfig;
import logging.Logger;

/**
 * Fetches the brand's share-this-app messages for an agent (the agent's own ones where an agent id
 * is given) and hands them to the callback. A failed request hands over null, and the app is shared
 * with the default messages.
 */
public class ShareRequest extends AsyncTask<Void, Void, ShareOptions> {

    public interface Callback {
        void onOptionsReceived(ShareOptions options);
    }

    private final String agentId;
    private final Callback callback;

    public ShareRequest(String agentId, Callback callback) {
        this.agentId = agentId;
        this.callback = callback;
    }

    @Override
    protected ShareOptions doInBackground(Void... voids) {
        // For short code "abc" the path ends in "/account/share/abc". agent_id is added only when
        // an agent id was given.
        String endpoint = BaseApplication.getBaseMraUrl() + "/account/share/"
                + BrandConfig.getInstance().getString("mraCustomerShortCode");
        Map<String, String> params = new HashMap<>();
        if (agentId != null) {
            params.put("agent_id", agentId);
        }
        try {
            InputStream stream = MlsApiService.getInstance().executeRequest(endpoint, params);
            // A null stream, an unreadable body or invalid JSON all end as null; the last two also
            // log a warning first.
            return stream == null ? null : new ShareOptions(new JSONObject(HttpUtils.readStream(stream)));
        } catch (Exception e) {
            Logger.warn(e, "Could not load the share options");
            return null;
        }
    }

    @Override
    protected void onPostExecute(ShareOptions options) {
        if (callback != null) {
            callback.onOptionsReceived(options);
        }
    }
}
