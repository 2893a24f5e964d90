/*
 * Volley request that posts a JSON body string and parses the reply into a JSONObject. It adds the
 * same default credential and db headers as the form request, plus a JSON content type.
 */
package com.velmemex.revolution.net.base;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.velmemex.revolution.utils.HashHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BaseCloudAPIJSONRequest extends JsonObjectRequest {
    private Map<String, String> headers;

    public BaseCloudAPIJSONRequest(int method, String url, Map<String, String> headers, String body,
                                   Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener) {
        super(method, url, body, responseListener, errorListener);
        this.headers = headers;
    }

    /**
     * Without a headers map, every header comes from the defaults in getHeaders.
     */
    public BaseCloudAPIJSONRequest(int method, String url, String body,
                                   Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener) {
        super(method, url, body, responseListener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        if (headers == null) headers = new HashMap<>();
        // Added only when absent, so a caller can send another content type.
        if (!headers.containsKey("Content-Type"))
            headers.put("Content-Type", "application/json; charset=utf-8");
        if (!headers.containsKey("AuthKey"))
            headers.put("AuthKey", HashHelper.getHashSHA1("YOUR_CLIENT_ID".concat("YOUR_SECRET_KEY")));
        if (!headers.containsKey("ClientId"))
            headers.put("ClientId", "YOUR_CLIENT_ID");
        // db goes only in a header here because the body is a raw JSON string and there is no form
        // parameter map to add it to.
        if (!headers.containsKey("db"))
            headers.put("db", "casino");

        return headers;
    }
}
