/*
 * Posts paged list queries to a caller-chosen URL and routes the reply to an APIResult. The
 * caller's filters are merged over the paging fields and the request goes onto the shared Volley
 * queue. A delivered body is parsed and goes to onSuccess or onError, while a transport failure
 * goes to onFatal.
 */
package com.velmemex.revolution.net;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velmemex.revolution.net.base.BaseCloudAPIFormRequest;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ListRequests {
    private static final String TAG = "ListRequests";

    /**
     * params must not be null, because its entries are read before anything is sent. The returned
     * request is already queued.
     */
    public static Request fetchPaged(Context context, String url, final HashMap<String, String> params, int pageNr, int pageSize, final CloudAPIUtils.APIResult listener) {
        final HashMap<String, String> parameters = new HashMap<>();
        // Paging is offset based and pageNr counts from zero: pageNr 2 with pageSize 20 sends skip
        // 40 and limit 20.
        parameters.put("skip", String.valueOf(pageNr * pageSize));
        parameters.put("limit", String.valueOf(pageSize));

        Set<Map.Entry<String, String>> set = params.entrySet();
        Iterator<Map.Entry<String, String>> iterator = set.iterator();
        // This is written before the caller's entries are copied, so a caller value for db, skip
        // or limit replaces the default.
        parameters.put("db", "casino");
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            parameters.put(entry.getKey(), entry.getValue());
        }

        Log.d(TAG, "URL: " + url + ", params: " + parameters.toString());
        BaseCloudAPIFormRequest request = new BaseCloudAPIFormRequest(Request.Method.POST, url, parameters,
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
                        // The error body is logged only when a server response exists.
                        if (error.networkResponse != null)
                            Log.e(TAG, new String(error.networkResponse.data));

                        listener.onFatal(error);
                    }
                });

        VolleySingleton.setCustomRetryPolicyForFormRequest(request);
        VolleySingleton.getInstance(context).addToRequestQueue(request, "ListRequests");

        return request;
    }

    /**
     * A reply that arrives may still carry an application error, which APIResponse detects and
     * passes to onError as its main message.
     */
    private static void parseResponse(String responseStr, CloudAPIUtils.APIResult listener) {
        APIResponse response = new APIResponse(responseStr);

        if (response.hasError()) {
            listener.onError(response.getMainError());
        } else {
            listener.onSuccess(response.response);
        }
    }
}
