/*
 * Volley string request that fills in form parameters and headers when Volley asks for them.
 * Missing entries get defaults, including the casino db value and the client credential headers.
 * Entries the caller already supplied are kept.
 */
package com.velmemex.revolution.net.base;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.velmemex.revolution.utils.HashHelper;

import java.util.HashMap;
import java.util.Map;

public class BaseCloudAPIFormRequest extends StringRequest {
    /**
     * Both maps stay null until they are supplied or first read; the getters then create them.
     */
    private Map<String, String> headers;
    private Map<String, String> params;

    /**
     * No params are given here, so the body carries only the db default.
     */
    public BaseCloudAPIFormRequest(int method, String url, Response.Listener<String> listener,
                                   Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);

    }

    public BaseCloudAPIFormRequest(int method, String url, Map<String, String> params,
                                   Response.Listener<String> listener,
                                   Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.params = params;
    }

    public BaseCloudAPIFormRequest(int method, String url, Map<String, String> headers, Map<String, String> params,
                                   Response.Listener<String> listener,
                                   Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.headers = headers;
        this.params = params;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // The caller's map is edited in place, so a map reused for another request already holds
        // db.
        if (params == null) params = new HashMap<>();
        if (!params.containsKey("db"))
            params.put("db", "casino");

        return params;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        if (headers == null) headers = new HashMap<>();
        if (!headers.containsKey("AuthKey"))
            headers.put("AuthKey", HashHelper.getHashSHA1("YOUR_CLIENT_ID".concat("YOUR_SECRET_KEY")));
        if (!headers.containsKey("ClientId"))
            headers.put("ClientId", "YOUR_CLIENT_ID");
        if (!headers.containsKey("db"))
            headers.put("db", "casino");

        return headers;
    }

}
