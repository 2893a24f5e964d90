/*
 * Carries a server error category as a Volley error by using the category string itself as the
 * exception message, and turns that category into user-facing text from string resources.
 */
package com.velmemex.revolution.net.errors;

import android.content.Context;

import com.android.volley.VolleyError;
import com.velmemex.revolution.R;

public class CloudAPIError extends VolleyError {

    public static final String BAD_FORMAT_ERROR = "BAD_FORMAT_ERROR";
    public static final String API_ACCESS_ERROR = "API_ACCESS_ERROR";
    public static final String AUTH_ERROR = "AUTH_ERROR";
    public static final String EXISTING_USER = "EXISTING_USER";

    public String errorType;

    public CloudAPIError(String errorType) {
        super(errorType);
    }

    /**
     * Switches on getMessage(), so the string given to the constructor chooses the text.
     * EXISTING_USER and any unlisted value get the generic server error, and a null message makes
     * the String switch throw NullPointerException.
     */
    public String getErrorMessage(Context context) {
        switch (getMessage()){
            case BAD_FORMAT_ERROR:
                return context.getString(R.string.bad_format_error);
            case AUTH_ERROR:
                return context.getString(R.string.auth_error);
            case API_ACCESS_ERROR:
                return context.getString(R.string.access_error);
            default:
                return context.getString(R.string.generic_server_error);
        }
    }
}
