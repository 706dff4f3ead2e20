/*
 * Reads a JSON response body and collects the entries of its "listing_ids" array, in order, into
 * an ApiTypeResultList of strings. Any failure, such as an unreadable stream, malformed JSON or a
 * missing key, is logged. The list gathered so far is still wrapped and returned, so callers get
 * an empty or partial list instead of an exception.
 */
package app.parsing;

import android.annotation.SuppressLint;

import com.aldevex.http.ResponseParser;
import com.aldevex.apis.MraApi;
import com.aldevex.models.ApiTypeResultList;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import logging.Logger;

public class CartInfoParser implements ResponseParser<ApiTypeResultList<String>> {
    @SuppressLint({"TimberArgCount", "ThrowableNotAtBeginning"})
    @Override
    public ApiTypeResultList<String> parse(InputStream in) {
        List<String> list = new ArrayList<>();
        try {
            String jsonStr = MraApi.readStreamToString(in);
            Logger.log("IRES Cart Info JSON: %s", jsonStr);

            JSONObject jsonObj = new JSONObject(jsonStr);
            JSONArray idArray = jsonObj.getJSONArray("listing_ids");
            for (int i = 0, count = idArray.length(); i < count; i++) {
                // optString turns a numeric id such as 123 into "123" instead of throwing.
                list.add(idArray.optString(i));
            }
        } catch (Exception e) {
            Logger.logError("Error converting JSON to CartInfo", e);
        }

        ApiTypeResultList<String> result = new ApiTypeResultList<>(list);
        return result;
    }
}
