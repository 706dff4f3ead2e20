/*
 * Parses the profile update result straight from the stream into EditProfileData with a default
 * Gson.
 */
package com.aldevex.mappers;

import com.aldevex.http.ResponseParser;
import com.aldevex.models.EditProfileData;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Reads the update-profile response: a JSON object whose keys are the EditProfileData fields
 * ("status", "success", "error", "first_name", "last_name", "office_name", "phone_number",
 * "email_address", "photo_url", ...). A body that is not such an object gives null.
 */
public class EditProfileMapper implements ResponseParser<EditProfileData> {
    @Override
    public EditProfileData parse(InputStream stream) throws IOException {
        try {
            // An empty body makes Gson return null, so callers get null for both empty and
            // unparseable bodies.
            return new Gson().fromJson(new InputStreamReader(stream, StandardCharsets.UTF_8), EditProfileData.class);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
