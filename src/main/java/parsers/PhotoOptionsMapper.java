/*
 * Builds PhotoOptions from a parsed JSON object in steps: permissions, action strings, the title
 * and description field specs built by field, the optional confirmation dialog, and then the photo
 * list. Missing booleans become false, missing numbers 0, and missing or JSON-null strings null.
 */
package parsers;

import com.aldevex.apis.mra.model.MraPhoto;
import com.aldevex.apis.mra.model.PhotoField;
import com.aldevex.apis.mra.model.PhotoOptions;
import com.aldevex.http.ResponseParser;

import android.util.Pair;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a listing's photo options: {can_add, can_edit, can_delete, can_rearrange, add_action,
 * edit_action, delete_action, title_field and desc_field: {label, required, max_length, type,
 * options: [{key, value}]},
 * confirmation_dialog: {title, message, button_title_1, button_value_1, button_title_2,
 * button_value_2}, photos: [{id, title, description, url, thumbnail_url}]}.
 */
public class PhotoOptionsMapper implements ResponseParser<PhotoOptions> {
    @Override
    public PhotoOptions parse(InputStream stream) throws IOException {
        JSONObject json = ResponseParser.parseJson(stream);
        if (json == null) {
            // No JSON object means no options at all, rather than an empty PhotoOptions.
            return null;
        }
        PhotoOptions options = new PhotoOptions();
        // Each flag is false unless its key holds true or the string "true".
        options.setPermissions(json.optBoolean("can_add"), json.optBoolean("can_edit"),
                json.optBoolean("can_delete"), json.optBoolean("can_rearrange"));
        options.setActions(string(json, "add_action"), string(json, "edit_action"), string(json, "delete_action"));
        // A missing field spec is passed on as null.
        options.setFields(field(json.optJSONObject("title_field")), field(json.optJSONObject("desc_field")));
        JSONObject dialog = json.optJSONObject("confirmation_dialog");
        // Without a dialog object, setDialog is never called.
        if (dialog != null) {
            options.setDialog(string(dialog, "title"), string(dialog, "message"),
                    string(dialog, "button_title_1"), string(dialog, "button_value_1"),
                    string(dialog, "button_title_2"), string(dialog, "button_value_2"));
        }
        List<MraPhoto> photos = new ArrayList<>();
        JSONArray array = json.optJSONArray("photos");
        // A missing array still sets an empty photo list, and entries that are not objects are
        // skipped.
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject photo = array.optJSONObject(i);
                if (photo != null) {
                    photos.add(new MraPhoto(string(photo, "id"), string(photo, "title"), string(photo, "description"),
                            string(photo, "url"), string(photo, "thumbnail_url")));
                }
            }
        }
        options.setPhotoList(photos);
        return options;
    }

    private static PhotoField field(JSONObject json) {
        if (json == null) {
            return null;
        }
        // Each option becomes a key/value Pair; entries that are not objects are skipped, and a
        // missing array gives no options.
        List<Pair<String, String>> options = new ArrayList<>();
        JSONArray array = json.optJSONArray("options");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject option = array.optJSONObject(i);
                if (option != null) {
                    options.add(new Pair<>(string(option, "key"), string(option, "value")));
                }
            }
        }
        // max_length and type fall back to 0 when missing or non-numeric, and required falls back
        // to false.
        return new PhotoField(string(json, "label"), json.optBoolean("required"), json.optInt("max_length"),
                json.optInt("type"), options);
    }

    private static String string(JSONObject json, String key) {
        // isNull covers missing keys as well as JSON null, so both give null.
        return json.isNull(key) ? null : json.optString(key);
    }
}
