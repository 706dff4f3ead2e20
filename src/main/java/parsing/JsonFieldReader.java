/*
 * Null-tolerant readers for Gson objects. Every getter goes through field, which turns a null
 * object, a null key, an absent key and a JSON null into Java null; each getter then applies its
 * own fallback.
 */
package parsing;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Reads fields of a Gson JSON object, giving null (or 0) for a missing, null or unreadable field.
 */
public class JsonFieldReader {

    private static JsonElement field(JsonObject json, String key) {
        if (json == null || key == null || !json.has(key))
            return null;
        JsonElement element = json.get(key);
        return (element == null || element.isJsonNull()) ? null : element;
    }

    public static String getString(JsonObject json, String key) {
        JsonElement element = field(json, key);
        // An object or array gives null here, whereas extractString would give its JSON text.
        return (element != null && element.isJsonPrimitive()) ? element.getAsString() : null;
    }

    public static int getInt(JsonObject json, String key) {
        JsonElement element = field(json, key);
        try {
            // A string that is not a number, such as "abc", or a boolean makes getAsInt throw
            // NumberFormatException, and that becomes 0.
            return (element != null && element.isJsonPrimitive()) ? element.getAsInt() : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static double getDouble(JsonObject json, String key) {
        JsonElement element = field(json, key);
        try {
            return (element != null && element.isJsonPrimitive()) ? element.getAsDouble() : 0.0;
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }

    // The field as text: a value as it is, an object or array as its JSON
    public static String extractString(JsonObject json, String key) {
        JsonElement element = field(json, key);
        if (element == null)
            return null;
        return element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }
}
