/*
 * Builds the app's casino data queries and sends each as a POST form request through a shared
 * Volley queue. Every method fills a parameter map from its arguments, leaving out most optional
 * filters when null or empty, logs the map, wraps it in a BaseCloudAPIFormRequest with a success
 * and an error listener, applies the custom retry policy, queues it under one shared tag and
 * returns it. Received bodies go through parseResponse, which calls onError for a failed status
 * and onSuccess otherwise, while transport failures reach onFatal.
 */
package com.velmemex.revolution.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velmemex.revolution.config.Config;
import com.velmemex.revolution.net.base.BaseCloudAPIFormRequest;
import com.velmemex.revolution.utils.DateHelper;

import java.util.Date;
import java.util.HashMap;

public class CasinoRequests
{
    /**
     * Serves as both the log tag and the queue tag, so every request from here is queued under the
     * same tag.
     */
    private static final String TAG = "CasinoRequests";

    /**
     * Date rule: with a start date both ends are sent, the end defaulting to the start so a single
     * day has equal start and end; without a start no dates are sent at all, even if an end is
     * given.
     */
    public static Request getMainResults(Context context, String userId, String clientId, String location, String slotId, Date startDate, Date endDate, final CloudAPIUtils.APIResult listener)
    {
        HashMap<String, String> params = new HashMap<>();
        // user_id and client_id are put unconditionally in every method here, so a null id is
        // stored as a null map value rather than skipped.
        params.put("user_id", userId);
        params.put("client_id", clientId);
        // TextUtils.isEmpty treats null and an empty string alike, so either one leaves the key
        // out.
        if (!TextUtils.isEmpty(location))
            params.put("location_id", location);
        if (!TextUtils.isEmpty(slotId))
            params.put("slot_id", slotId);

        // The whole date block hangs on startDate; an endDate given without a start is ignored.
        if (startDate != null)
        {
            // Dates go out as year-month-day text, so the time of day is dropped.
            params.put("start_date", DateHelper.format(startDate, "yyyy-MM-dd"));
            params.put("end_date", DateHelper.format(endDate != null ? endDate : startDate, "yyyy-MM-dd"));
        }

        // The log line shows the endpoint and every parameter, the quickest way to check what a
        // call actually sent.
        Log.d(TAG, "URL: " + Paths.GET_MAIN_RESULTS + ", params: " + params.toString());

        // The listener arguments fix the routing: a received body goes to parseResponse, while a
        // VolleyError goes to onFatal without any parsing.
        BaseCloudAPIFormRequest request = new BaseCloudAPIFormRequest(Request.Method.POST, Paths.GET_MAIN_RESULTS,
                params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Runs with the raw body text, before any status check.
                        Log.d(TAG, "Request Response: " + response);

                        // A reply whose status is not OK still arrives here and is turned into
                        // onError by parseResponse.
                        parseResponse(response, listener);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Logged at debug level; the body, if any, is logged at error level below.
                        Log.d(TAG, "Request Error: " + error);

                        // networkResponse is null when no reply came back at all, as on a timeout
                        // or lost connection, so only a real server reply has a body to log.
                        NetworkResponse networkResponse = error.networkResponse;
                        if (networkResponse != null)
                        {
                            // Decodes the body bytes with the platform default charset, only for
                            // the error log.
                            Log.e(TAG, new String(networkResponse.data));
                        }

                        // Transport errors reach onFatal, never onError, whatever status code the
                        // server returned.
                        listener.onFatal(error);
                    }
                }
        );

        // Set before queuing so the first attempt already runs under the custom policy.
        VolleySingleton.setCustomRetryPolicyForFormRequest(request);

        // Queues the request under TAG in the shared queue obtained from the context.
        VolleySingleton.getInstance(context).addToRequestQueue(request, TAG);

        // Returned after queuing so the caller keeps a handle to the live request.
        return request;
    }

    /**
     * Unlike getMainResults, the end date is sent only when it differs from the start, and results
     * are paged by Config.PAGINATION_LIMIT.
     */
    public static Request getHistoryJackpots(Context context, String userId, String clientId, String location, String slotId, Date startDate, Date endDate, int page, final CloudAPIUtils.APIResult listener)
    {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("client_id", clientId);
        // Location and slot filters follow the same null-or-empty rule as in getMainResults.
        if (!TextUtils.isEmpty(location))
            params.put("location_id", location);
        if (!TextUtils.isEmpty(slotId))
            params.put("slot_id", slotId);
        if (startDate != null)
        {
            params.put("start_date", DateHelper.format(startDate, "yyyy-MM-dd"));
            // compareTo compares exact instants, so an end at the same instant as the start is
            // dropped, while an end later on the same day is still sent even though it formats to
            // the same day string.
            if (endDate != null && endDate.compareTo(startDate) != 0)
                params.put("end_date", DateHelper.format(endDate, "yyyy-MM-dd"));
        }
        // skip counts whole pages before this one: with a limit of 20, page 0 sends skip 0 and
        // page 3 sends skip 60.
        params.put("skip", String.valueOf(page * Config.PAGINATION_LIMIT));
        params.put("limit", String.valueOf(Config.PAGINATION_LIMIT));

        Log.d(TAG, "URL: " + Paths.GET_HISTORY_JACKPOTS + ", params: " + params.toString());

        BaseCloudAPIFormRequest request = new BaseCloudAPIFormRequest(Request.Method.POST, Paths.GET_HISTORY_JACKPOTS,
                params,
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

                        NetworkResponse networkResponse = error.networkResponse;
                        if (networkResponse != null)
                        {
                            Log.e(TAG, new String(networkResponse.data));
                        }

                        listener.onFatal(error);
                    }
                }
        );

        VolleySingleton.setCustomRetryPolicyForFormRequest(request);

        VolleySingleton.getInstance(context).addToRequestQueue(request, TAG);

        return request;
    }

    /**
     * Same date and paging rules as getHistoryJackpots, filtered by location only, with no machine
     * parameter.
     */
    public static Request getPendingJackpots(Context context, String userId, String clientId, String location, Date startDate, Date endDate, int page, final CloudAPIUtils.APIResult listener)
    {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("client_id", clientId);
        if (!TextUtils.isEmpty(location))
            params.put("location_id", location);
        if (startDate != null)
        {
            params.put("start_date", DateHelper.format(startDate, "yyyy-MM-dd"));
            if (endDate != null && endDate.compareTo(startDate) != 0)
                params.put("end_date", DateHelper.format(endDate, "yyyy-MM-dd"));
        }

        // There is no negative-page switch here, so skip and limit are always sent.
        params.put("skip", String.valueOf(page * Config.PAGINATION_LIMIT));
        params.put("limit", String.valueOf(Config.PAGINATION_LIMIT));

        Log.d(TAG, "URL: " + Paths.GET_PENDING_JACKPOTS + ", params: " + params.toString());

        BaseCloudAPIFormRequest request = new BaseCloudAPIFormRequest(Request.Method.POST, Paths.GET_PENDING_JACKPOTS,
                params,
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

                        NetworkResponse networkResponse = error.networkResponse;
                        if (networkResponse != null)
                        {
                            Log.e(TAG, new String(networkResponse.data));
                        }

                        listener.onFatal(error);
                    }
                }
        );

        VolleySingleton.setCustomRetryPolicyForFormRequest(request);

        VolleySingleton.getInstance(context).addToRequestQueue(request, TAG);

        return request;
    }

    /**
     * Combines the getMainResults date rule with optional paging.
     */
    public static Request getTopPlayingMachines(Context context, String userId, String clientId, String location, Date startDate, Date endDate, int page, final CloudAPIUtils.APIResult listener)
    {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("client_id", clientId);
        if (!TextUtils.isEmpty(location))
            params.put("location_id", location);
        if (startDate != null)
        {
            // With a start, the end falls back to the start, so both date keys are always sent
            // together.
            params.put("start_date", DateHelper.format(startDate, "yyyy-MM-dd"));
            params.put("end_date", DateHelper.format(endDate != null ? endDate : startDate, "yyyy-MM-dd"));
        }
        // A negative page turns paging off: skip and limit are both left out of the map.
        if (page >= 0) {
            params.put("skip", String.valueOf(page * Config.PAGINATION_LIMIT));
            params.put("limit", String.valueOf(Config.PAGINATION_LIMIT));
        }

        Log.d(TAG, "URL: " + Paths.GET_TOP_PLAYING_MACHINES + ", params: " + params.toString());

        BaseCloudAPIFormRequest request = new BaseCloudAPIFormRequest(Request.Method.POST, Paths.GET_TOP_PLAYING_MACHINES,
                params,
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

                        NetworkResponse networkResponse = error.networkResponse;
                        if (networkResponse != null)
                        {
                            Log.e(TAG, new String(networkResponse.data));
                        }

                        listener.onFatal(error);
                    }
                }
        );

        VolleySingleton.setCustomRetryPolicyForFormRequest(request);

        VolleySingleton.getInstance(context).addToRequestQueue(request, TAG);

        return request;
    }

    /**
     * Event query with the history-style date rule, paging and an optional search text.
     */
    public static Request getEvents(Context context, String userId, String clientId, String location, String machineId, Date startDate, Date endDate, String search, int page, final CloudAPIUtils.APIResult listener)
    {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("client_id", clientId);
        if (!TextUtils.isEmpty(location))
            params.put("location_id", location);
        // The machine id goes out under slot_id; this query has no roulette option.
        if (!TextUtils.isEmpty(machineId))
            params.put("slot_id", machineId);
        if (startDate != null)
        {
            params.put("start_date", DateHelper.format(startDate, "yyyy-MM-dd"));
            if (endDate != null && endDate.compareTo(startDate) != 0)
                params.put("end_date", DateHelper.format(endDate, "yyyy-MM-dd"));
        }

        // skip and limit are sent whatever the page value, as in the jackpot queries.
        params.put("skip", String.valueOf(page * Config.PAGINATION_LIMIT));
        params.put("limit", String.valueOf(Config.PAGINATION_LIMIT));
        if (!TextUtils.isEmpty(search))
            params.put("search", search);

        Log.d(TAG, "URL: " + Paths.GET_EVENTS + ", params: " + params.toString());

        BaseCloudAPIFormRequest request = new BaseCloudAPIFormRequest(Request.Method.POST, Paths.GET_EVENTS,
                params,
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

                        NetworkResponse networkResponse = error.networkResponse;
                        if (networkResponse != null)
                        {
                            Log.e(TAG, new String(networkResponse.data));
                        }

                        listener.onFatal(error);
                    }
                }
        );

        VolleySingleton.setCustomRetryPolicyForFormRequest(request);

        VolleySingleton.getInstance(context).addToRequestQueue(request, TAG);

        return request;
    }

    /**
     * Unlike the other queries, location_id is put unconditionally, even when locationId is null
     * or empty. When both a roulette and a slot id are given, only roulette_id is sent and the
     * slot id is dropped.
     */
    public static Request getMachineMeters(Context context, String userId, String clientId, String locationId, String slotId, String rouletteId, Date startDate, Date endDate, final CloudAPIUtils.APIResult listener)
    {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("client_id", clientId);
        params.put("location_id", locationId);
        if (startDate != null)
        {
            params.put("start_date", DateHelper.format(startDate, "yyyy-MM-dd"));
            params.put("end_date", DateHelper.format(endDate != null ? endDate : startDate, "yyyy-MM-dd"));
        }

        //only roulette or slot
        if (!TextUtils.isEmpty(rouletteId))
            params.put("roulette_id", rouletteId);
        else if (!TextUtils.isEmpty(slotId))
            params.put("slot_id", slotId);

        Log.d(TAG, "URL: " + Paths.GET_MACHINE_METERS + ", params: " + params.toString());

        BaseCloudAPIFormRequest request = new BaseCloudAPIFormRequest(Request.Method.POST, Paths.GET_MACHINE_METERS,
                params,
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

                        NetworkResponse networkResponse = error.networkResponse;
                        if (networkResponse != null)
                        {
                            Log.e(TAG, new String(networkResponse.data));
                        }

                        listener.onFatal(error);
                    }
                }
        );

        VolleySingleton.setCustomRetryPolicyForFormRequest(request);

        VolleySingleton.getInstance(context).addToRequestQueue(request, TAG);

        return request;
    }

    /**
     * Takes no location or machine filter; uses the getMainResults date rule and paging that a
     * negative page switches off.
     */
    public static Request getMainResultsByLocation(Context context, String userId, String clientId, Date startDate, Date endDate, int page, final CloudAPIUtils.APIResult listener)
    {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("client_id", clientId);
        if (startDate != null)
        {
            params.put("start_date", DateHelper.format(startDate, "yyyy-MM-dd"));
            params.put("end_date", DateHelper.format(endDate != null ? endDate : startDate, "yyyy-MM-dd"));
        }

        if (page>=0){
            params.put("skip", String.valueOf(page * Config.PAGINATION_LIMIT));
            params.put("limit", String.valueOf(Config.PAGINATION_LIMIT));
        }

        Log.d(TAG, "URL: " + Paths.GET_MAIN_RESULTS_BY_LOCATION + ", params: " + params.toString());

        BaseCloudAPIFormRequest request = new BaseCloudAPIFormRequest(Request.Method.POST, Paths.GET_MAIN_RESULTS_BY_LOCATION,
                params,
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

                        NetworkResponse networkResponse = error.networkResponse;
                        if (networkResponse != null)
                        {
                            Log.e(TAG, new String(networkResponse.data));
                        }

                        listener.onFatal(error);
                    }
                }
        );

        VolleySingleton.setCustomRetryPolicyForFormRequest(request);

        VolleySingleton.getInstance(context).addToRequestQueue(request, TAG);

        return request;
    }

    /**
     * No location filter; the machine is named by roulette_id or slot_id, the roulette id winning
     * when both are set, and the date rule matches getMainResults.
     */
    public static Request getMainResultsByMachine(Context context, String userId, String clientId, String slotId, String rouletteId, Date startDate, Date endDate, final CloudAPIUtils.APIResult listener)
    {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("client_id", clientId);
        // Same date rule as getMainResults: a start alone yields equal start and end.
        if (startDate != null)
        {
            params.put("start_date", DateHelper.format(startDate, "yyyy-MM-dd"));
            params.put("end_date", DateHelper.format(endDate != null ? endDate : startDate, "yyyy-MM-dd"));
        }

        //only roulette or slot
        if (!TextUtils.isEmpty(rouletteId))
            params.put("roulette_id", rouletteId);
        else if (!TextUtils.isEmpty(slotId))
            params.put("slot_id", slotId);

        Log.d(TAG, "URL: " + Paths.GET_MAIN_RESULTS_BY_MACHINE + ", params: " + params.toString());

        BaseCloudAPIFormRequest request = new BaseCloudAPIFormRequest(Request.Method.POST, Paths.GET_MAIN_RESULTS_BY_MACHINE,
                params,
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

                        NetworkResponse networkResponse = error.networkResponse;
                        if (networkResponse != null)
                        {
                            Log.e(TAG, new String(networkResponse.data));
                        }

                        listener.onFatal(error);
                    }
                }
        );

        VolleySingleton.setCustomRetryPolicyForFormRequest(request);

        VolleySingleton.getInstance(context).addToRequestQueue(request, TAG);

        return request;
    }

    /**
     * Sends group_by on every call, even when groupBy is null, and pages by
     * Config.PAGINATION_LARGE_LIMIT rather than the normal limit; a negative page drops paging.
     */
    public static Request getStatistics(Context context, String userId, String clientId, String location, String groupBy, Date startDate, Date endDate, String jsonSort, int page, final CloudAPIUtils.APIResult listener)
    {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("client_id", clientId);
        // A start alone sends that day as both ends, as in getMainResults.
        if (startDate != null)
        {
            params.put("start_date", DateHelper.format(startDate, "yyyy-MM-dd"));
            params.put("end_date", DateHelper.format(endDate != null ? endDate : startDate, "yyyy-MM-dd"));
        }
        // The location filter is optional here, unlike getMachineMeters, where it is always put.
        if (!TextUtils.isEmpty(location)) {
            params.put("location_id", location);
        }
        // Passed through exactly as given, with no check.
        params.put("group_by", groupBy);

        // Checked only for null, unlike the TextUtils filters, so an empty sort string is still
        // sent as sort_json.
        if (jsonSort != null)
        {
            params.put("sort_json", jsonSort);
        }

        if (page>=0){
            // For a large limit of 50, page 2 would send skip 100.
            params.put("skip", String.valueOf(page * Config.PAGINATION_LARGE_LIMIT));
            params.put("limit", String.valueOf(Config.PAGINATION_LARGE_LIMIT));
        }

        Log.d(TAG, "URL: " + Paths.GET_STATISTICS + ", params: " + params.toString());

        BaseCloudAPIFormRequest request = new BaseCloudAPIFormRequest(Request.Method.POST, Paths.GET_STATISTICS,
                params,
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

                        NetworkResponse networkResponse = error.networkResponse;
                        if (networkResponse != null)
                        {
                            Log.e(TAG, new String(networkResponse.data));
                        }

                        listener.onFatal(error);
                    }
                }
        );

        VolleySingleton.setCustomRetryPolicyForFormRequest(request);

        VolleySingleton.getInstance(context).addToRequestQueue(request, TAG);

        return request;
    }

    /**
     * Shared by every success listener: the body is parsed with the status, result and error keys
     * of APIResponse(String), and exactly one of onError or onSuccess is called. A body that is
     * not valid JSON or lacks status reaches onError with BAD_FORMAT_ERROR.
     */
    public static void parseResponse(String responseText, final CloudAPIUtils.APIResult listener)
    {
        // Only the String constructor is used here, so the data key of the other reply shape is
        // never read.
        APIResponse apiResponse = new APIResponse(responseText);
        if (apiResponse.hasError())
        {
            // getMainError passes on the first recorded code.
            listener.onError(apiResponse.getMainError());
        }
        else {
            // Passes the result field on as text, not as a JSON object.
            listener.onSuccess(apiResponse.response);
        }
    }
}
