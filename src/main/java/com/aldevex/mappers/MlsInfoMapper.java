/*
 * Builds a map of MLS details keyed by each entry's own "id", not by the outer JSON key, in the
 * order json.keys() yields the entries.
 */
package com.aldevex.mappers;

import com.aldevex.http.ResponseParser;
import com.aldevex.models.ApiTypeResultMap;
import com.aldevex.models.MlsInfo;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads a customer's MLSes: {"<mls id>": {"id": 1, "name": ..., "description": ...}, ...}. Entries
 * that are not objects are skipped; a body that is not a JSON object gives an empty map.
 */
public class MlsInfoMapper implements ResponseParser<ApiTypeResultMap<Integer, MlsInfo>> {
    @Override
    public ApiTypeResultMap<Integer, MlsInfo> parse(InputStream stream) throws IOException {
        Map<Integer, MlsInfo> result = new LinkedHashMap<>();
        JSONObject json = ResponseParser.parseJson(stream);
        if (json != null) {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                JSONObject mls = json.optJSONObject(keys.next());
                if (mls == null)
                    continue;
                // A missing or non-numeric id gives 0; when two entries share an id, the later
                // one's data is kept at the earlier one's position.
                int id = mls.optInt("id");
                // A missing or JSON-null name or description becomes null rather than text.
                result.put(id, new MlsInfo(id, mls.isNull("name") ? null : mls.optString("name"),
                        mls.isNull("description") ? null : mls.optString("description")));
            }
        }
        return new ApiTypeResultMap<>(result);
    }
}
