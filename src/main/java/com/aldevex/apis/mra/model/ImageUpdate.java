/*
 * Wraps the outcome of a listing update as a success flag plus the server's error messages, which
 * getErrorMessage joins into one text.
 */
package com.aldevex.apis.mra.model;

import android.text.TextUtils;

import com.aldevex.models.BaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of a listing update (photo upload or JSON post): success, or the server's error
 * messages.
 */
public class ImageUpdate extends BaseModel {
    private final boolean success;
    private final List<String> errorMessages;

    public ImageUpdate(boolean success, List<String> errorMessages) {
        this.success = success;
        // Null becomes an empty list, so getErrorMessage gives an empty string rather than failing
        // when the server sent no messages.
        this.errorMessages = errorMessages != null ? errorMessages : new ArrayList<>();
    }

    public boolean isSuccess() {
        return success;
    }

    public List<String> getErrorMessages() {
        return errorMessages;
    }

    /** The error messages, one a line. */
    public String getErrorMessage() {
        return TextUtils.join("\n", errorMessages);
    }
}
