/*
 * Sends a POST through a fresh BaseHttpService, with the user's last stored zip code and MLS
 * number added as location headers, and returns the parsed response status.
 */
package com.aldevex.http;

import android.content.SharedPreferences;

import com.aldevex.BaseApplication;
import com.aldevex.exceptions.AldeVexException;
import com.aldevex.mappers.ResponseStatusMapper;
import com.aldevex.models.ResponseStatus;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class LocationPostService {

    public ResponseStatus postWithLocation(String url, Map<String, String> headers) throws AldeVexException, IOException {
        SharedPreferences prefs = BaseApplication.getSharedPrefs();
        // Values that were never stored are sent as empty strings.
        String currentZipcode = prefs.getString("lastZipcode", "");
        String currentMls = prefs.getString("lastMls", "");

        // A null map is replaced with a new one; otherwise the caller's own map is changed.
        if (headers == null) {
            headers = new HashMap<String, String>();
        }

        headers.put("X-Current-Location", currentZipcode);
        headers.put("X-Last-Mlsnumber", currentMls);

        return BaseHttpService.create().request(url, headers, BaseHttpService.HttpMethod.POST, new ResponseStatusMapper());
    }


}
