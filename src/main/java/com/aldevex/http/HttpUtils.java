/*
 * Static helpers for the HTTP layer: form-style parameter encoding, reading or buffering response
 * streams, the device and app headers sent with requests, and a host check against a fixed
 * pattern. No state is kept between calls.
 */
package com.aldevex.http;

import android.content.SharedPreferences;
import android.os.Build;

import com.aldevex.BaseApplication;

import app.brand.BrandConfig;
import logging.Logger;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("resource")
public class HttpUtils {
   
	/**
	 * Both parts are URL-encoded as UTF-8, and "&" is added only when the builder already holds
	 * text: ("q","a b") on an empty builder gives "q=a+b", then ("x","1") makes "q=a+b&x=1".
	 */
	protected static void appendParam(StringBuilder sb, String key, String value) {
        try {
            String encodedKey = URLEncoder.encode(key, "UTF-8");
            String encodedValue = URLEncoder.encode(value, "UTF-8");
            
            if (sb.length() > 0)
            	sb.append('&');
            
            sb.append(encodedKey);
            sb.append('=');
            sb.append(encodedValue);
        } catch (UnsupportedEncodingException ex) {
            Logger.d("Unsupported encoding type for URL parameter: " + key + "=" + value);
        }
	}
	
    /**
     * Lines are joined without separators using the platform default charset, so "a\nb" reads as
     * "ab"; after a read error, the text gathered so far is returned.
     */
    public static String readStream(InputStream stream) {
        BufferedReader reader = null;
        StringBuilder buffer = new StringBuilder();
        
        try {
            reader = new BufferedReader(new InputStreamReader(stream));
            String line;

            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        return buffer.toString();
    }

    /**
     * Reads the source to its end in 1024-byte blocks and returns a re-readable in-memory copy;
     * the source is left open.
     */
    public static InputStream bufferStream(final InputStream stream) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        int byteCount;
        byte[] bufferBlock = new byte[1024];

        while ((byteCount = stream.read(bufferBlock)) > -1) {
            buffer.write(bufferBlock, 0, byteCount);
        }

        buffer.flush();
        return new ByteArrayInputStream(buffer.toByteArray());
    }

    public static Map<String, String> buildRequestHeaders(final SharedPreferences prefs) {
        BrandConfig config = BrandConfig.getInstance();
        Map<String, String> headers = new HashMap<String, String>();
        
        headers.put("User-Agent", config.getString("mraUserAgent"));
    	headers.put("X-Device-Model", Build.MODEL);
    	headers.put("X-Device-Type", BaseApplication.isTablet() ? "tablet" : "phone");
    	headers.put("X-Device-Version", Build.VERSION.RELEASE);
    	headers.put("X-Udid", prefs.getString("deviceId", ""));
    	headers.put("X-App-Name", config.getBrandName());
    	// The tablet flag follows in parentheses, so version 3.1 on a phone is sent as "3.1
    	// (false)".
    	headers.put("X-App-Version", BaseApplication.getVersionName() + " (" + BaseApplication.isTablet() + ")");
    	headers.put("X-App-Theme", config.getAppName());

        return headers;
    }

    public static boolean isTrustedServer(final String requestUrl) {
        boolean shouldTrustConnection = false;

        try {
            String host = new URI(requestUrl).getHost();
            // The whole host must match one of these: an optional subdomain before either domain,
            // one of two fixed addresses, or any name ending in "localhost". So
            // "api.brokerapi.example" passes and "brokerapi.example.org" fails.
            shouldTrustConnection = host.matches(
                "(^([.a-zA-Z0-9-]+\\.)?brokerapi\\.example$)|"
              + "(^([.a-zA-Z0-9-]+\\.)?estatecloud\\.example$)|"
              + "(192\\.168\\.88\\.86$)|"
              + "(10\\.0\\.2\\.2$)|"       // emulator alias for the host machine
              + "(.*localhost$)"
            );
        } catch (Exception ex) {
            // A URL that fails to parse, or that has no host so that getHost returns null, lands
            // here and leaves the result false.
            ex.printStackTrace();
        }

        Logger.debug("isTrustedServer? %s", shouldTrustConnection);
        return shouldTrustConnection;
    }

}
