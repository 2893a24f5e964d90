/*
 * Turns Volley failures into user-facing strings from the app's resources and declares the
 * callback that every request helper here reports to. Transport failures share a few messages,
 * while a CloudAPIError supplies its own text through the context.
 */
package com.velmemex.revolution.net;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.velmemex.revolution.R;
import com.velmemex.revolution.net.errors.CloudAPIError;

public class CloudAPIUtils {

    /**
     * Checks run in order and the first matching type wins; any other VolleyError falls through to
     * the generic unknown-error string. The context must be non-null because every branch uses it.
     */
    public static String getVolleyErrorMessage(Context context, VolleyError error) {
        String errorMsg;
        if (error instanceof NetworkError) {
            errorMsg = context.getString(R.string.no_internet);
        } else if (error instanceof ServerError) {
            errorMsg = context.getString(R.string.server_error);
        } else if (error instanceof AuthFailureError) {
            errorMsg = context.getString(R.string.auth_error);
        } else if (error instanceof ParseError) {
            errorMsg = context.getString(R.string.server_error);
        } else if (error instanceof NoConnectionError) {
            errorMsg = context.getString(R.string.no_internet);
        } else if (error instanceof TimeoutError) {
            errorMsg = context.getString(R.string.no_internet);
        } else if (error instanceof CloudAPIError) {
            errorMsg = ((CloudAPIError) error).getErrorMessage(context);
        } else {
            errorMsg = context.getString(R.string.unknown_error);
        }

        return errorMsg;
    }

    /**
     * onSuccess gets the response payload, onError gets the message when the server reports an
     * error, and onFatal gets the transport or format failure.
     */
    public abstract static class APIResult {
        public abstract void onSuccess(String object);

        public abstract void onError(String msg);

        public abstract void onFatal(VolleyError error);
    }

}
