/*
 * Sends a free-text feedback message as a POST to the brand's feedback URL. It returns true only
 * when the response status equals "success", in any letter case.
 */
package com.aldevex.http;

import android.text.TextUtils;

import com.aldevex.exceptions.AldeVexException;
import com.aldevex.mappers.ResponseStatusMapper;
import com.aldevex.models.ResponseStatus;

import app.brand.BrandConfig;
import logging.Logger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FeedbackService extends BaseHttpService {
    private BrandConfig config = BrandConfig.getInstance();

    public boolean sendFeedback(String message) throws IOException, AldeVexException {
        String feedbackUrl = config.getString("mraAppFeedbackUrl");

        // A null or empty URL is logged and reported as failure, and no network call is made.
        if (TextUtils.isEmpty(feedbackUrl)) {
            Logger.d("App feedback URL is not defined in the configuration file");
            return false;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("feedback", message);

        ResponseStatus status = request(feedbackUrl, params, HttpMethod.POST, new ResponseStatusMapper());
        // A null status from the mapper also counts as failure.
        return (status != null && "success".equalsIgnoreCase(status.getStatus()));
    }
}
