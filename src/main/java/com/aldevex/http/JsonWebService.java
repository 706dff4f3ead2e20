/*
 * Reads a web service response body fully into memory in 4 KB chunks and gives the trimmed UTF-8
 * text to a JSONTokener for the subclass to convert. It returns null when the request was
 * cancelled or no bytes arrived, and throws IOException when there is no body or the text is only
 * whitespace.
 */
package com.aldevex.http;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONTokener;

/**
 * Parse JSON web service
 */
@Deprecated
public abstract class JsonWebService<ParamType, ResultType> extends BaseWebService<ParamType, JSONTokener, Void, ResultType> {
    @Override
    protected JSONTokener readResponse(Response response) throws IOException {
        JSONTokener tokener = null;
        ResponseBody responseBody = response.body();

        if (null == responseBody) {
            throw new IOException("Web service did not return any JSON data");
        }

        InputStream input = responseBody.byteStream();
        byte[] buffer = new byte[4096];
        int read;

        ByteArrayOutputStream buffStream = new ByteArrayOutputStream();

        // The loop ends when the request is cancelled or read returns 0 or -1. After a
        // cancellation the buffer holds only part of the data, and it is discarded below.
        while(!isRequestCancelled() && (read = input.read(buffer)) > 0) {
            buffStream.write(buffer, 0, read);
        }

        responseBody.close();

        // A zero-byte body returns null here, whereas a body of only whitespace throws. Callers
        // therefore see two different outcomes for an empty reply.
        if (!isRequestCancelled() && buffStream.size() > 0) {
            String json = new String(buffStream.toByteArray(), "UTF-8").trim();

            if (TextUtils.isEmpty(json)) {
                throw new IOException("Web service did not return any JSON data");
            }

            tokener = new JSONTokener(json);
        }

        return tokener;
    }
}
