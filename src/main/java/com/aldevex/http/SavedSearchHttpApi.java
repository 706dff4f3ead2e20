/*
 * Creates, updates and deletes saved searches by sending JSON to the saved-search endpoint. Each
 * reply is parsed into a SavedSearchStatus that carries the server's status string and search id.
 * The constructor selects JSON content and applies stored credentials before any request is made.
 * Criteria are serialized from criteria.createCopy() with the zoom-level flag forced on, and the
 * map centre is added when one is set.
 */
package com.aldevex.http;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.aldevex.FilterCriteria;
import com.aldevex.apis.MraApi;
import com.aldevex.exceptions.AldeVexException;
import com.aldevex.models.BaseModel;
import com.aldevex.models.NotificationFrequency;
import com.aldevex.search.Coordinate;
import com.aldevex.util.UrlUtils;

import java.io.IOException;
import java.io.InputStream;

import logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class SavedSearchHttpApi extends BaseHttpService {
    public SavedSearchHttpApi() {
        super(ContentType.JSON);
        applyStoredCredentials();
    }

    /**
     * The zoom flag is set on the createCopy() result rather than on the passed criteria, while
     * the map centre is read from the passed criteria.
     */
    private JsonObject buildCriteriaJson(FilterCriteria criteria) {
        JsonObject json = new JsonObject();
        FilterCriteria criteriaCopy = criteria.createCopy();
        criteriaCopy.setBooleanValue("mraEnableZoomLevelEnhancements", true);
        FilterCriteriaConverter.ParameterWriter writer = FilterCriteriaConverter.toJsonParameters(criteriaCopy, json);
        Coordinate center = criteria.getMapCenterCoordinate();

        // The centre is omitted when it is null or exactly (0,0). For example, (0, 5) is still
        // written.
        if (center != null && (center.getLatitude() != 0.0d || center.getLongitude() != 0.0d)) {
            writer.writeDouble("center_lat", center.getLatitude());
            writer.writeDouble("center_lon", center.getLongitude());
        }

        return json;
    }

    /**
     * A null or empty id gives the base URL, as used by create; otherwise the result is base + "/"
     * + id.
     */
    private String buildUrl(String searchId) {
        StringBuilder url = new StringBuilder(
                UrlUtils.getSavedSearchUrl()
        );

        try {
            if (!TextUtils.isEmpty(searchId)) {
                url.append('/');
                url.append(searchId);
            }

        } catch (Exception e) {
            Logger.d("Error getting user info from shared preferences");
        }

        return url.toString();
    }

    public SavedSearchStatus createSearch(String name, FilterCriteria criteria, NotificationFrequency frequency)  throws IOException, AldeVexException {
        JsonObject jsonBody = new JsonObject();
        jsonBody.addProperty("name", name);
        jsonBody.add("criteria",  buildCriteriaJson(criteria));
        // frequency must not be null, because name() is called on it.
        jsonBody.addProperty("notification_frequency", frequency.name());

        return requestWithJson(buildUrl(null), jsonBody, HttpMethod.POST, new SavedSearchResponseParser());
    }

    public SavedSearchStatus updateSearch(String searchId, String name, FilterCriteria criteria, NotificationFrequency frequency)  throws IOException, AldeVexException {

        JsonObject jsonBody = new JsonObject();
        // A null name leaves the "name" key out, while criteria and frequency are always sent.
        if (name != null) {
            jsonBody.addProperty("name", name);
        }
        jsonBody.add("criteria",  buildCriteriaJson(criteria));
        jsonBody.addProperty("notification_frequency", frequency.name());

        return requestWithJson(buildUrl(searchId), jsonBody, HttpMethod.PUT, new SavedSearchResponseParser());
    }

    public SavedSearchStatus deleteSearch(String searchId)  throws IOException, AldeVexException {
        // A delete sends no body and uses the same status parser as create and update.
        return request(buildUrl(searchId), null, HttpMethod.DELETE, new SavedSearchResponseParser());
    }


    /**
     * Invalid JSON is printed and swallowed, giving a status with null fields, so isSuccessful()
     * returns false instead of an exception being thrown.
     */
    private static class SavedSearchResponseParser implements ResponseParser<SavedSearchStatus> {
        @Override
        public SavedSearchStatus parse(InputStream input) {
            String data = MraApi.readStreamToString(input);
            Logger.log("Result: " + data);

            SavedSearchStatus status = new SavedSearchStatus();
            try {
                JSONObject jsonStatus = new JSONObject(data);
                status.setStatus(jsonStatus.optString("status", null));
                status.setSearchId(jsonStatus.optString("id", null));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return status;
        }
    }

    /**
     * The parser never sets criteria. isSuccessful() is true only when status is exactly
     * "success", compared case-sensitively.
     */
    public static class SavedSearchStatus extends BaseModel {
        private static final String STATUS_SUCCESS = "success";
        private String status;
        private String searchId;
        private FilterCriteria criteria;

        public FilterCriteria getCriteria() {
            return criteria;
        }

        public String getSearchId() {
            return searchId;
        }

        public String getStatus() {
            return status;
        }

        public boolean isSuccessful() {
            return STATUS_SUCCESS.equals(status);
        }

        public void setCriteria(FilterCriteria criteria) {
            this.criteria = criteria;
        }

        /**
         * This setter is package-private, so only code in this package can set the id.
         */
        void setSearchId(String searchId) {
            this.searchId = searchId;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }
}
