/*
 * Deserializes the body with Gson into an array and wraps it as an ApiTypeResultList, falling back
 * to an empty list.
 */
package parsers;

import com.aldevex.apis.MraSearchItem;
import com.aldevex.http.HttpUtils;
import com.aldevex.http.ResponseParser;
import com.aldevex.models.ApiTypeResultList;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Reads the search suggestions, a JSON array of MraSearchItem objects; an unreadable body gives an
 * empty list.
 */
public class MraSearchItemMapper implements ResponseParser<ApiTypeResultList<MraSearchItem>> {
    @Override
    public ApiTypeResultList<MraSearchItem> parse(InputStream stream) {
        try {
            MraSearchItem[] items = new Gson().fromJson(HttpUtils.readStream(stream), MraSearchItem[].class);
            // Gson gives null for an empty body, which also ends in the empty list.
            if (items != null) {
                // Copied into an ArrayList so the list can grow, unlike the fixed-size
                // Arrays.asList view.
                return new ApiTypeResultList<>(new ArrayList<>(Arrays.asList(items)));
            }
        } catch (JsonParseException e) {
            // an unreadable body gives no suggestions
        }
        return new ApiTypeResultList<>(new ArrayList<>());
    }
}
