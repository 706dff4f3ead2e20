/*
 * Collects error messages from the "errors" array and the "error" string into one list, and pairs
 * that list with a success flag in an ImageUpdate.
 */
package parsers;

import com.aldevex.apis.mra.model.ImageUpdate;
import com.aldevex.http.HttpUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a listing update answer: {"success": true|false, "errors": ["...", ...]} (an "error"
 * string counts as one message). A body that is not JSON is a failure without messages.
 */
public class ImageUpdateMapper {

    public ImageUpdate parseStream(InputStream stream) {
        return parseString(HttpUtils.readStream(stream));
    }

    public ImageUpdate parseString(String text) {
        List<String> errors = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(text);
            JSONArray array = json.optJSONArray("errors");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    errors.add(array.optString(i));
                }
            }
            // isNull is also true when the key is missing, so no message is added then.
            if (!json.isNull("error")) {
                errors.add(json.optString("error"));
            }
            // Without a "success" key, success means no errors: {} gives true and {"errors":["x"]}
            // gives false. An explicit flag wins, so {"success":true,"error":"x"} is a success
            // with one message.
            return new ImageUpdate(json.optBoolean("success", errors.isEmpty()), errors);
        } catch (JSONException e) {
            return new ImageUpdate(false, errors);
        }
    }
}
