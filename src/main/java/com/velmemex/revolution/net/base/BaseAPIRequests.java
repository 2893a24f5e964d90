/*
 * Checks raw JSON reply strings for the status field that marks an error.
 */
package com.velmemex.revolution.net.base;

import com.velmemex.revolution.net.CloudAPIUtils;
import com.velmemex.revolution.net.errors.CloudAPIError;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseAPIRequests {

    public static final String TAG_ERROR = "Request Error: ";
    public static final String TAG_RESPONSE = "Request Response: ";


    /**
     * Only a body that is malformed or has no status field reaches the listener, as onFatal with a
     * BAD_FORMAT_ERROR CloudAPIError.
     */
    public static void validateResponse(String stResponse, CloudAPIUtils.APIResult listener) {
        try {
            JSONObject response = new JSONObject(stResponse);

            boolean success = !response.getString("status").equalsIgnoreCase("error");
        } catch (JSONException e) {
            listener.onFatal(new CloudAPIError("BAD_FORMAT_ERROR"));
        }
    }

    /**
     * The status match ignores case, so {"status":"Error"} gives false and {"status":"ok"} gives
     * true. A body with no status field, or one that is not valid JSON, also gives false.
     */
    public static boolean isValid(String stResponse) {
        try {
            JSONObject response = new JSONObject(stResponse);

            return !response.getString("status").equalsIgnoreCase("error");
        } catch (JSONException e) {
            return false;
        }
    }
}
