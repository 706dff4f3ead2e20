/*
 * POSTs filter criteria as a parameter string to the configured listing URL and turns the JSON
 * reply into a list of HomeAnnotation plus a total count. The criteria field is set in
 * buildParameters and shared by every later callback, so onFailure, onSuccess and
 * onRequestCancelled all report against the criteria of the request being built. Results reach the
 * caller only if setSearchCallback was called first. Auth and sponsoring-agent headers come from
 * shared preferences and the sponsoring agent id.
 */
package com.aldevex.http;

import android.content.SharedPreferences;
import android.text.TextUtils;

import app.brand.BrandConfig;

import com.aldevex.BaseApplication;
import com.aldevex.FilterCriteria;
import com.aldevex.models.BaseModel;
import com.aldevex.search.HomeAnnotation;
import com.aldevex.search.HomeAnnotationSearchCallback;

import java.util.ArrayList;
import java.util.List;

import logging.Logger;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Does a POST to the server to get the current search results
 */
@Deprecated
public class PropertySearchWebService extends JsonWebService<FilterCriteria, PropertySearchWebService.Results> {
    private FilterCriteria criteria;
    private HomeAnnotationSearchCallback listener;
    private String sponsoringAgentId;

    public PropertySearchWebService() {
        BrandConfig config = BrandConfig.getInstance();
        setMethod(HttpMethod.POST);
        setBaseUrl(config.getString("mraListingUrl"));
    }

    /**
     * Credentials are written only when the stored "loggedIn" flag is true, with a missing
     * username or password sent as "". Any exception is logged and swallowed, so the request goes
     * on without credentials.
     */
    private void addUserCredentials(FilterCriteriaConverter.ParameterWriter params) {
        try {
            SharedPreferences settings = BaseApplication.getSharedPrefs();

            if (settings != null) {
                boolean loggedIn = settings.getBoolean("loggedIn", false);
                if (loggedIn) {
                    String userId = settings.getString("username", "");
                    String passwd = settings.getString("password", "");
                    FilterCriteriaConverter.writeCredentials(userId, passwd, params);
                }
            }
        } catch (Exception e) {
            Logger.d("Error getting user info from shared preferences");
        }
    }

    public void setSponsoringAgentId(String agentId) {
        this.sponsoringAgentId = agentId;
    }

    @Override
    protected Request.Builder addHeaders(Request.Builder requestBuilder) {
        super.addHeaders(requestBuilder);

        // The header is added only for a non-empty agent id; null and "" are both skipped.
        if (!TextUtils.isEmpty(sponsoringAgentId)) {
            requestBuilder.addHeader("X-Sponsoring-Agent-Id", sponsoringAgentId);
        }

        return requestBuilder;
    }

    /**
     * Each auth header is added only when its preference key is present. An empty stored string
     * still produces a header with an empty value.
     */
    @Override
    protected Request.Builder customizeRequest(Request.Builder request) {
        super.customizeRequest(request);
        SharedPreferences settings = BaseApplication.getSharedPrefs();
        String username = settings.getString("username", null);
        String password = settings.getString("password", null);
        String token = settings.getString("token", null);
        String mlsAuthHeader = settings.getString("mlsAuthHeaderString", null);

        if(username != null) {
            request.addHeader("X-Auth-Username", username);
        }

        if(password != null) {
            request.addHeader("X-Auth-Password", password);
        }

        if(token != null) {
            request.addHeader("X-Auth-Token", token);
        }

        if(mlsAuthHeader != null) {
            request.addHeader("X-MLS-Authorization", mlsAuthHeader);
        }

        if (!TextUtils.isEmpty(sponsoringAgentId)) {
            request.addHeader("X-Sponsoring-Agent-Id", sponsoringAgentId);
        }

        return request;
    }

    @Override
    protected void onFailure(Exception exception) {
        if (listener != null) {
            listener.onFailed(criteria, exception);
        }
    }

    @Override
    protected String buildParameters(FilterCriteria item) {
        criteria = item;
        StringBuilder builder = new StringBuilder(200);
        FilterCriteriaConverter.ParameterWriter params = FilterCriteriaConverter.toParameterString(item, builder);
        
        // The start index is written only when it is positive. For example, 0 is left out, as for
        // the first page, while 50 is written.
        int startIndex = item.getResultsStartIndex();
        if(startIndex > 0) {
            FilterCriteriaConverter.writeStartIndex(startIndex, params);
        }

        addUserCredentials(params);

        return builder.toString();
    }

    @Override
    protected void onRequestCancelled(Results results) {
        // A cancellation is reported through onStarted with the stored criteria; there is no
        // separate cancel callback.
        if (listener != null) {
            listener.onStarted(criteria);
        }
    }

    @Override
    protected void onSuccess(Results results) {
        // A null result, which happens when the reply had no "results" array, produces no callback
        // at all, not even onFailed.
        if (listener != null  && results != null) {
            listener.onLoaded(criteria, results.mHomeAnnotations, results.mTotalAvailable);
        }
    }

    @Override
    protected Results convertResponse(JSONTokener tokener) throws Exception {
        JSONObject data = new JSONObject(tokener);
        JSONArray resultsData = data.optJSONArray("results");

        if(resultsData == null) {
            return null;
        }

        BrandConfig config = BrandConfig.getInstance();
        String brandName = config.getBrandName();

        int len = resultsData.length();
        // A missing "tot" field counts as 0 available results.
        int totalAvailable = data.optInt("tot", 0);
        
        List<HomeAnnotation> retval = new ArrayList<HomeAnnotation>(len);

        // Stops early on cancellation, so the list may hold only the annotations parsed so far. A
        // non-object array element raises ClassCastException, which propagates out of this method.
        for (int i = 0; !isRequestCancelled() && i < len; i++) {
            JSONObject annotationObject = (JSONObject)resultsData.get(i);
            retval.add(new HomeAnnotation(annotationObject, brandName));
        }
        
        if(listener != null) {
            // The callback may replace or filter the list before it is wrapped. The total count is
            // kept as the server reported it.
            retval = listener.processAnnotations(criteria, retval, totalAvailable);
        }
        
        return new Results(retval, totalAvailable);
    }

    public void setSearchCallback(HomeAnnotationSearchCallback listener) {
        this.listener = listener;
    }

    /**
     * onSuccess reads the public fields directly.
     */
    public static class Results extends BaseModel {
        public List<HomeAnnotation> mHomeAnnotations;
        public int mTotalAvailable;

        public Results(List<HomeAnnotation> resultList, int totalAvailable) {
            mHomeAnnotations = resultList;
            mTotalAvailable = totalAvailable;
        }
    }
}
