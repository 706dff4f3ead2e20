package com.aldevex.mappers;

import com.aldevex.http.ResponseParser;
import com.aldevex.models.ResponseStatus;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a status response: {"status": "success"|"error", "message": ..., "error": ...}. A body that
 * is not a JSON object gives a status with nothing set.
 */
public class ResponseStatusMapper implements ResponseParser<ResponseStatus> {
    @Override
    public ResponseStatus parse(InputStream stream) throws IOException {
        ResponseStatus status = new ResponseStatus();
        JSONObject json = ResponseParser.parseJson(stream);
        if (json != null) {
            status.setStatus(json.isNull("status") ? null : json.optString("status"));
            status.setMessage(json.isNull("message") ? null : json.optString("message"));
            status.setError(json.isNull("error") ? null : json.optString("error"));
        }
        return status;
    }
}
