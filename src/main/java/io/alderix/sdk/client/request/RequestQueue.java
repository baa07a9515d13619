/*
 * Wraps one process-wide Volley queue that every request here submits to, applying the same tag
 * and retry policy before enqueueing.
 */
package io.alderix.sdk.client.request;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.Volley;

final class RequestQueue {

    private static final int DEFAULT_TIMEOUT_MS = 30000;
    private static final int DEFAULT_MAX_RETRIES = 0;
    private static final float DEFAULT_BACKOFF_MULT = 1f;

    private final com.android.volley.RequestQueue volleyRequestQueue;

    private static RequestQueue instance;

    private RequestQueue(Context context)
    {
        volleyRequestQueue = Volley.newRequestQueue(context);
    }

    static synchronized RequestQueue getInstance(Context context)
    {        
        // Only the first call's context creates the Volley queue; contexts passed later are
        // ignored.
        if (instance == null)
        {
            instance = new RequestQueue(context);
        }

        return instance;
    }

    void add(Request<?> request)
    {
        request.setTag(request.getClass());

        // Each request gets one attempt with a 30000 ms timeout; with zero retries the backoff
        // multiplier never comes into play.
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(retryPolicy);

        volleyRequestQueue.add(request);
    }

}
