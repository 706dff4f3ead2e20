/*
 * Fills a ResponseStatus from a buffered JSON object with lenient getters, so the same mapper
 * serves plain status replies and registration replies.
 */
package com.aldevex.mappers;

import com.aldevex.http.ResponseParser;
import com.aldevex.models.ResponseStatus;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a status response: {"status": "success"|"error", "message": ..., "error": ...}; a
 * registration response also carries "dialog_message", "skip_auto_login" and "agent_id". A body that
 * is not a JSON object gives a status with nothing set.
 */
public class ResponseStatusMapper implements ResponseParser<ResponseStatus> {
    @Override
    public ResponseStatus parse(InputStream stream) throws IOException {
        ResponseStatus status = new ResponseStatus();
        JSONObject json = ResponseParser.parseJson(stream);
        if (json != null) {
            // Missing keys and JSON nulls both give null; other values, numbers included, are
            // stored as text.
            status.setStatus(json.isNull("status") ? null : json.optString("status"));
            status.setMessage(json.isNull("message") ? null : json.optString("message"));
            status.setError(json.isNull("error") ? null : json.optString("error"));
            status.setDialogMessage(json.isNull("dialog_message") ? null : json.optString("dialog_message"));
            // An absent "skip_auto_login" reads as false.
            status.setSkipAutoLogin(json.optBoolean("skip_auto_login"));
            status.setAgentId(json.isNull("agent_id") ? null : json.optString("agent_id"));
        }
        // A status is returned even when the body could not be parsed, so callers always get a
        // non-null object, with nothing set in that case.
        return status;
    }
}
