/*
 * Posts a contact form (name, email address, message) to the brand's configured contact URL and
 * reports whether the server answered with a success status.
 */
package com.aldevex.http;

import com.aldevex.exceptions.AldeVexException;
import com.aldevex.mappers.ResponseStatusMapper;
import com.aldevex.models.ResponseStatus;

import app.brand.BrandConfig;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ContactService extends BaseHttpService {
    private BrandConfig config = BrandConfig.getInstance();

    public boolean sendContact(String name, String email, String message) throws IOException, AldeVexException {
        String url = config.getString("mraContactUrl");

        // With no URL configured, no request is made and the send counts as failed.
        if (url == null || url.length() == 0)
            return false;

        Map<String, String> postData = new HashMap<String, String>();
        postData.put("name", name);
        postData.put("email_address", email);
        postData.put("message", message);

        ResponseStatus status = request(url, postData, HttpMethod.POST, new ResponseStatusMapper());
        // The match is exact and case-sensitive, so a status of "Success" returns false.
        return status != null && "success".equals(status.getStatus());
    }
}
