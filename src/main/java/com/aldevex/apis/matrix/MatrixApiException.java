/*
 * Wraps an error reply from the Matrix API. At construction it parses a JSON body shaped like
 * {"Error": {"ErrorCode", "ErrorNumber", "Message"}} into fields. The raw text still goes to the
 * superclass, but getMessage returns the parsed message, and isCrossCartException tests the parsed
 * number.
 */
package com.aldevex.apis.matrix;

import com.aldevex.exceptions.AldeVexException;

import logging.Logger;

import org.json.JSONObject;

/**
 * This class defines an exception returned from the MLS API.  The exception wraps the error
 * that was returned from the API.
 *
 */
public class MatrixApiException extends AldeVexException {

	private static final String TAG = MatrixApiException.class.getSimpleName();
	private static final long serialVersionUID = 304525861529790317L;
    
    private static final int AUTH_FAILED_INVALID_APP_CREDS = 6000;
    private static final int USAGE_LIMIT = 7000;
    private static final int AUTH_FAILED_INVALID_USER_CREDS = 6010;
    private static final int NOT_AUTHENTICATED = 6020;
    private static final int AGENT_NOT_TEAM_MEMBER = 8000;
    private static final int CONTACT_NOT_FOUND = 8010;
    private static final int SAVED_SEARCH_NOT_FOUND = 8020;
    private static final int TABLE_NOT_FOUND = 8030;
    /**
     * Shares the value 8030 with TABLE_NOT_FOUND, so the two cannot be told apart by number.
     */
    private static final int AUTO_EMAIL_NOT_FOUND = TABLE_NOT_FOUND;
    private static final int CROSS_CART_ERROR = 8120;

	private int errorCode;
	private int errorNumber;
	private String message;
	
	public MatrixApiException(String error) {
		super(error);
		// Any parse failure, such as text that is not JSON or a missing key, leaves the fields not
		// yet read at their defaults (0 for the numbers) and replaces the message with the fixed
		// fallback.
		try {
			JSONObject jError = new JSONObject(error).getJSONObject("Error");
			errorCode = jError.getInt("ErrorCode");
			errorNumber = jError.getInt("ErrorNumber");
			message = jError.getString("Message");
		} catch (Exception e) {
			Logger.d("Error converting JSON to Error", e);
            Logger.d("Response = " + error);
			message = "Unknown error occurred";
		}
	}
	
	public int getErrorCode() { return errorCode; }
	public int getErrorNumber() { return errorNumber; }

    @Override
	public String getMessage() { return message; }

    /**
     * Compares ErrorNumber, not ErrorCode, with 8120.
     */
    public boolean isCrossCartException() {
        return errorNumber == CROSS_CART_ERROR;
    }
}
