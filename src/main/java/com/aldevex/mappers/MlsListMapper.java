/*
 * Groups MLSes under the keys of the check list, in the order json.keys() yields them, and turns
 * each group's array into MLS objects that wrap MlsInfo.
 */
package com.aldevex.mappers;

import com.aldevex.http.ResponseParser;
import com.aldevex.models.ApiTypeResultMap;
import com.aldevex.models.MLS;
import com.aldevex.models.MlsInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the MLS check list: a JSON object whose every key (a group such as "Nearby") holds an
 * array of MLSes {id, name, description}.
 */
public class MlsListMapper implements ResponseParser<ApiTypeResultMap<String, ArrayList<MLS>>> {
    @Override
    public ApiTypeResultMap<String, ArrayList<MLS>> parse(InputStream stream) throws IOException {
        Map<String, ArrayList<MLS>> result = new LinkedHashMap<>();
        JSONObject json = ResponseParser.parseJson(stream);
        if (json != null) {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONArray array = json.optJSONArray(key);
                // A key whose value is not an array is dropped entirely.
                if (array == null)
                    continue;
                ArrayList<MLS> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject mls = array.optJSONObject(i);
                    // Non-object entries are skipped, so ["x", {"id": 4}] yields one MLS, and a
                    // group with only invalid entries still appears with an empty list.
                    if (mls == null)
                        continue;
                    // A missing id becomes 0; a missing or JSON-null name or description becomes
                    // null.
                    list.add(new MLS(new MlsInfo(mls.optInt("id"), mls.isNull("name") ? null : mls.optString("name"),
                            mls.isNull("description") ? null : mls.optString("description"))));
                }
                result.put(key, list);
            }
        }
        return new ApiTypeResultMap<>(result);
    }
}
