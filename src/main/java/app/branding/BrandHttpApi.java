/*
 * Sends the branded agent to the MRA brand endpoint on a background thread and keeps the server's
 * answer in shared preferences. A successful reply that carries a search-context is stored under
 * searchContext; any other reply removes that key. Nothing is returned to the caller, and failures
 * are only logged.
 */
package app.branding;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.aldevex.BaseApplication;
import com.aldevex.http.BaseHttpService;
import com.aldevex.http.HttpUtils;
import com.aldevex.util.ktx.SharedPreferencesKt;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import app.brand.BrandConfig;
import logging.Logger;

/**
 * Tells the MRA server which agent brands this app ({@code /account/brand/{shortCode}}), and keeps
 * the search context the server answers with for that brand.
 */
public final class BrandHttpApi {

    private BrandHttpApi() {}

    /**
     * Sends the branded agent on a background thread. An empty id clears the brand: the request
     * then goes out without an agent id.
     *
     * @param agentId - the id of the agent the app is branded with, or "" for none.
     */
    public static void saveBrandToApp(final String agentId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BrandConfig brandConfig = BrandConfig.getInstance();
                    // The customer short code names the brand in the URL, and the brand name
                    // stands in when the code is empty.
                    String shortCode = brandConfig.getString("mraCustomerShortCode");
                    if (TextUtils.isEmpty(shortCode)) {
                        shortCode = brandConfig.getBrandName();
                    }
                    String url = BaseApplication.getBaseMraUrl() + "/account/brand/" + shortCode;
                    Map<String, String> params = new HashMap<>();
                    if (!TextUtils.isEmpty(agentId)) {
                        params.put("agent_id", agentId);
                    }
                    // With an empty agent id the parameter map stays empty, so the request carries
                    // only the brand.
                    String json = HttpUtils.readStream(BaseHttpService.create().executeRequest(url, params));
                    JSONObject response = new JSONObject(json);
                    String searchContext = response.optString("search-context", null);

                    SharedPreferences.Editor prefs = BaseApplication.getSharedPrefs().edit();
                    // Both conditions are needed. A non-success status or a missing search-context
                    // clears the stored value, so a context saved for an earlier agent is not
                    // kept.
                    if ("success".equals(response.optString("status", null)) && searchContext != null) {
                        prefs.putString("searchContext", searchContext);
                    } else {
                        prefs.remove("searchContext");
                    }
                    SharedPreferencesKt.applySafely(prefs);
                } catch (Exception e) {
                    Logger.error(e, "Unable to save the brand for agent %s", agentId);
                }
            }
        }, "BrandHttpApi").start();
    }
}
