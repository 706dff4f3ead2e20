/*
 * Sends the VOW request for a property: it sets auth headers from the app, property and client
 * ids, then sends a GET with app=android to the brand's configured URL.
 */
package com.aldevex.http;

import android.text.TextUtils;

import com.aldevex.exceptions.AldeVexException;
import com.aldevex.mappers.ResponseStatusMapper;
import com.aldevex.models.ResponseStatus;

import app.brand.BrandConfig;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class VowService extends BaseHttpService {
    private BrandConfig config = BrandConfig.getInstance();

    public ResponseStatus requestVow(String appId, String propertyId, String clientId) throws IOException, AldeVexException {
        String vowRequestUrl = config.getString("mraVowRequestUrl");

        if (!TextUtils.isEmpty(vowRequestUrl)) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("app", "android");

            putAuthHeaders(appId, propertyId, clientId);
            return getWithParams(vowRequestUrl, params, new ResponseStatusMapper());
        }

        // When no URL is configured, an empty status object is returned instead of null and no
        // request is made.
        return new ResponseStatus();
    }
}
