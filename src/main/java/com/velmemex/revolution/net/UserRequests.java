/*
 * Builds the account calls: a login check, a profile fetch and a company lookup by client id. Each
 * one posts form fields through BaseCloudAPIFormRequest with the shared retry policy, queues the
 * request under the UserRequest tag and returns it. All three report through the same APIResult
 * path: a delivered body goes through parseResponse, and a Volley failure goes straight to onFatal
 * after any response body is logged.
 */
package com.velmemex.revolution.net;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velmemex.revolution.net.base.BaseCloudAPIFormRequest;

import java.util.HashMap;

public class UserRequests {
    private static final String TAG = "UserRequest";

    /**
     * Posts the credentials as form fields to the login check endpoint and returns the queued
     * request, which the caller may cancel.
     */
    public static Request login(Context context, String username, String password, final CloudAPIUtils.APIResult listener) {
        final HashMap<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);

        String url = Paths.CHECK_LOGIN;
        // The log line carries only the URL and the username, unlike the other calls here, which
        // log the whole parameter map.
        Log.d(TAG, "URL: " + url + ", username: " + username);
        BaseCloudAPIFormRequest request = new BaseCloudAPIFormRequest(Request.Method.POST, url, params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "Request Response: " + response);
                        parseResponse(response, listener);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "Request Error: " + error);
                        // The raw body is decoded with the platform default charset and logged at
                        // error level, above the debug line before it.
                        if (error.networkResponse != null)
                            Log.e(TAG, new String(error.networkResponse.data));

                        listener.onFatal(error);
                    }
                });

        // The policy is set before queuing so that it is already in place when the queue
        // dispatches the request.
        VolleySingleton.setCustomRetryPolicyForFormRequest(request);
        VolleySingleton.getInstance(context).addToRequestQueue(request, "UserRequest");
        return request;
    }

    /**
     * The same id is sent as both uid and id, so the endpoint receives it under either field name.
     */
    public static Request getUser(Context context, String id, final CloudAPIUtils.APIResult listener) {
        final HashMap<String, String> params = new HashMap<>();
        params.put("uid", id);
        params.put("id", id);

        String url = Paths.PHP_PROFILE_GET_URL;
        Log.d(TAG, "URL: " + url + ", params: " + params.toString());
        BaseCloudAPIFormRequest request = new BaseCloudAPIFormRequest(Request.Method.POST, url, params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "Request Response: " + response);
                        parseResponse(response, listener);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "Request Error: " + error);
                        if (error.networkResponse != null)
                            Log.e(TAG, new String(error.networkResponse.data));

                        listener.onFatal(error);
                    }
                });

        VolleySingleton.setCustomRetryPolicyForFormRequest(request);
        VolleySingleton.getInstance(context).addToRequestQueue(request, "UserRequest");
        return request;
    }

    /**
     * Looks up a company on the version 2.0 endpoint, sending both the user id and the client id
     * as form fields.
     */
    public static Request getCompany(Context context, String userId, String clientId, final CloudAPIUtils.APIResult listener) {
        final HashMap<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("client_id", clientId);

        String url = Paths.GET_COMPANY_BY_CLIENT_ID;
        Log.d(TAG, "URL: " + url + ", params: " + params.toString());
        BaseCloudAPIFormRequest request = new BaseCloudAPIFormRequest(Request.Method.POST, url, params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "Request Response: " + response);
                        parseResponse(response, listener);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "Request Error: " + error);
                        if (error.networkResponse != null)
                            Log.e(TAG, new String(error.networkResponse.data));

                        listener.onFatal(error);
                    }
                });

        VolleySingleton.setCustomRetryPolicyForFormRequest(request);
        VolleySingleton.getInstance(context).addToRequestQueue(request, "UserRequest");
        return request;
    }

    /**
     * Shared by all three calls here and public, unlike the private copy in ListRequests. An
     * APIResponse that reports an error sends its main error text to onError; otherwise its
     * response payload goes to onSuccess.
     */
    public static void parseResponse(String responseStr, CloudAPIUtils.APIResult listener) {
        APIResponse response = new APIResponse(responseStr);

        if (response.hasError()) {
            listener.onError(response.getMainError());
        } else {
            listener.onSuccess(response.response);
        }
    }
}
