package com.velmemex.revolution.net;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's one request queue.
 */
public class VolleySingleton {

  /**
   * Thirty seconds per attempt; with no retries this is the whole wait.
   */
  private static final int FORM_REQUEST_TIMEOUT_MS = 30000;

  private static VolleySingleton instance;

  private final RequestQueue requestQueue;

  private VolleySingleton(Context context) {
    // The application context keeps the queue from holding on to the first caller's activity.
    requestQueue = Volley.newRequestQueue(context.getApplicationContext());
  }

  /**
   * Synchronized so two threads cannot each build a queue; calls after the first ignore their
   * context.
   */
  public static synchronized VolleySingleton getInstance(Context context) {
    if (instance == null) {
      instance = new VolleySingleton(context);
    }
    return instance;
  }

  /**
   * The tag lets callers cancel the requests they added as one group.
   */
  public <T> void addToRequestQueue(Request<T> request, String tag) {
    request.setTag(tag);
    requestQueue.add(request);
  }

  /**
   * A form POST is not repeated by the queue: a retried login or query could be applied twice.
   */
  public static void setCustomRetryPolicyForFormRequest(Request request) {
    request.setRetryPolicy(new DefaultRetryPolicy(FORM_REQUEST_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
  }

}
