/*
 * Sets the contract for turning a response body stream into a model; parsers that expect a JSON
 * object share parseJson to buffer and parse the body.
 */
package com.aldevex.http;

import com.aldevex.exceptions.AldeVexException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a model from the body of a server response.
 */
public interface ResponseParser<T> {

    T parse(InputStream stream) throws IOException, AldeVexException;

    /**
     * Reads the whole stream as UTF-8 text and returns it as a JSON object, or null when the text
     * is not a JSON object.
     */
    static JSONObject parseJson(InputStream stream) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        // Reads in 8 KB chunks until the end of the stream; the stream is not closed here, so the
        // caller keeps ownership of it.
        while ((count = stream.read(buffer)) != -1)
            bytes.write(buffer, 0, count);
        try {
            return new JSONObject(bytes.toString("UTF-8"));
        } catch (JSONException e) {
            return null;
        }
    }
}
