/*
 * Downloads the monitoring regions configured on the API: invoke sends a GET with the context's
 * headers through the shared queue, decodes the JSON array into MonitoringRegion objects with Gson
 * and hands them to the callback, or reports the failure.
 */
package io.alderix.sdk.client.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import io.alderix.sdk.AldeRixContext;
import io.alderix.sdk.client.Callback;
import io.alderix.sdk.client.response.MonitoringRegionsResponse;
import io.alderix.sdk.entity.MonitoringRegion;
import io.alderix.sdk.misc.Utils;

import java.net.HttpURLConnection;
import java.util.Map;

import org.json.JSONArray;

public class MonitoringRegionsRequest extends AbstractAldeRixRequest<MonitoringRegionsResponse> {

    private final String PATH = "/api/monitoringregions";

    private final AldeRixContext aldeRixContext;

    public MonitoringRegionsRequest(final AldeRixContext aldeRixContext) {
        this.aldeRixContext = aldeRixContext;
    }

    @Override
    public void invoke(final Callback<MonitoringRegionsResponse> callback) {
        // PATH is appended directly, giving the API URL followed by /api/monitoringregions.
        final String url = aldeRixContext.getApiURL() + PATH;

        final JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET
                , url
                , new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // An empty JSON array decodes to an empty region array.
                final MonitoringRegion[] monitoringRegions = Utils.getGson().fromJson(response.toString(), MonitoringRegion[].class);
                // Status is fixed at 200 instead of read from the reply.
                callback.onSuccess(new MonitoringRegionsResponse(HttpURLConnection.HTTP_OK, monitoringRegions));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.networkResponse != null) {
                    // An HTTP error reply gives a response with only its status code and no
                    // regions; with no reply the callback gets null. The throwable is the
                    // VolleyError's cause.
                    callback.onError(new MonitoringRegionsResponse(error.networkResponse.statusCode), error.getCause());
                } else {
                    callback.onError(null, error.getCause());
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return aldeRixContext.getHeaders();
            }
        };

        final RequestQueue requestQueue = RequestQueue.getInstance(aldeRixContext.getApplicationContext());
        requestQueue.add(request);
    }

}
