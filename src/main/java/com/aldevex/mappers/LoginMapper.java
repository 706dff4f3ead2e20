/*
 * Turns the verify-login response into a Login. The stream is read into text and parsed with
 * org.json, and each field is copied through lenient opt getters, so missing or mistyped keys fall
 * back to defaults instead of failing. The String overload parses text that has already been read.
 */
package com.aldevex.mappers;

import com.aldevex.http.HttpUtils;
import com.aldevex.http.ResponseParser;
import com.aldevex.models.Favorite;
import com.aldevex.models.HiddenListing;
import com.aldevex.models.Login;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the verify-login response: {"status": "success"|"error", "error_message", "error_type",
 * "first_name", "last_name", "username", "agent_id", "vow_registered", "can_be_deleted", "phpsessionid",
 * "favorites": [listing ids], "hidden_listings": [listing ids]}. A body that is not a JSON object
 * gives a Login with nothing set.
 */
public class LoginMapper implements ResponseParser<Login> {
    @Override
    public Login parse(InputStream stream) throws IOException {
        return parse(HttpUtils.readStream(stream));
    }

    public Login parse(String text) {
        Login login = new Login();
        JSONObject json;
        try {
            json = new JSONObject(text);
        } catch (JSONException e) {
            return login;
        }
        login.setStatus(string(json, "status"));
        login.setError(string(json, "error_message"));
        // A missing or non-numeric "error_type" gives Login.NONE; a numeric string such as "3" is
        // converted to 3.
        login.setErrorType(json.optInt("error_type", Login.NONE));
        login.setFirstName(string(json, "first_name"));
        login.setLastName(string(json, "last_name"));
        login.setAgentId(string(json, "agent_id"));
        // A missing flag reads as false.
        login.setVowRegistered(json.optBoolean("vow_registered"));
        login.setCanBeDeleted(json.optBoolean("can_be_deleted"));
        login.setPhpSessionId(string(json, "phpsessionid"));
        login.setUsername(string(json, "username"));
        JSONArray favorites = json.optJSONArray("favorites");
        // When "favorites" is absent or not an array, the Login's favorites are left unset; an
        // empty array sets an empty list.
        if (favorites != null) {
            List<Favorite> list = new ArrayList<>();
            for (int i = 0; i < favorites.length(); i++)
                list.add(new Favorite(favorites.optString(i)));
            login.setFavoriteListings(list);
        }
        JSONArray hidden = json.optJSONArray("hidden_listings");
        if (hidden != null) {
            List<HiddenListing> list = new ArrayList<>();
            for (int i = 0; i < hidden.length(); i++)
                list.add(new HiddenListing(hidden.optString(i)));
            login.setHiddenListings(list);
        }
        return login;
    }

    private static String string(JSONObject json, String key) {
        // org.json's optString gives "" for a missing key and "null" for a JSON null; both become
        // Java null here, and numbers turn into text, so 42 becomes "42".
        return json.isNull(key) ? null : json.optString(key);
    }
}
