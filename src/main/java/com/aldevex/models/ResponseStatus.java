/*
 * Holds the fields of a status-only server response, each read and set through its accessors;
 * hasErrorStatus combines the status and the error text into one error test.
 */
package com.aldevex.models;

/**
 * The outcome of a server request that returns only a status ("success" or "error"), with the
 * server's message or error text, and a title for showing the error.
 */
public class ResponseStatus extends BaseModel {
    private String status;
    private String message;
    private String error;
    private String errorTitle;
    private String dialogMessage;
    /**
     * Defaults to false, so auto-login is skipped only when a response sets it.
     */
    private boolean skipAutoLogin;
    private String agentId;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getErrorTitle() {
        return errorTitle;
    }

    public void setErrorTitle(String errorTitle) {
        this.errorTitle = errorTitle;
    }

    public String getDialogMessage() {
        return dialogMessage;
    }

    public void setDialogMessage(String dialogMessage) {
        this.dialogMessage = dialogMessage;
    }

    public boolean shouldSkipAutoLogin() {
        return skipAutoLogin;
    }

    public void setSkipAutoLogin(boolean skipAutoLogin) {
        this.skipAutoLogin = skipAutoLogin;
    }

    public String getAgentId() {
        return agentId;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    // The server reported an error, by status or by error text
    public boolean hasErrorStatus() {
        // The status compare ignores case, so "ERROR" or "Error" counts. Any non-null error text
        // also counts, even an empty one or one sent with status "success". A null status with a
        // null error gives false.
        return "error".equalsIgnoreCase(status) || error != null;
    }
}
