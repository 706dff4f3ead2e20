/*
 * Asks the server to send a password reset for an email address with a GET to the brand's
 * forgot-password URL. It returns true only on a "success" status, in any letter case.
 */
package com.aldevex.http;

import com.aldevex.exceptions.AldeVexException;
import com.aldevex.mappers.ResponseStatusMapper;
import com.aldevex.models.ResponseStatus;

import app.brand.BrandConfig;
import logging.Logger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PasswordResetService extends BaseHttpService {
    private BrandConfig config = BrandConfig.getInstance();

    public boolean requestPasswordReset(String email) throws IOException, AldeVexException {
        String passwordResetUrl = config.getString("mraForgotPasswordUrl");

        // With no URL configured, the request is skipped and logged; a null or non-success
        // response also falls through to false.
        if (passwordResetUrl != null && passwordResetUrl.length() > 0) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("email_address", email);

            ResponseStatus status = getWithParams(passwordResetUrl, params, new ResponseStatusMapper());
            if (status != null && "success".equalsIgnoreCase(status.getStatus()))
                return true;
        } else {
            Logger.d("Forgot password URL is not defined in the configuration file");
        }

        return false;
    }
}
