/*
 * Fetches beacons from a caller-supplied URL with a GET, maps the returned JSON array onto
 * AldeRixBeacon objects and hands them to the callback; each failure goes to onError instead.
 */
package io.alderix.sdk.client.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import io.alderix.sdk.AldeRixContext;
import io.alderix.sdk.client.Callback;
import io.alderix.sdk.client.response.BeaconsAroundMeResponse;
import io.alderix.sdk.entity.AldeRixBeacon;
import io.alderix.sdk.misc.Utils;

import java.net.HttpURLConnection;

import org.json.JSONArray;

public class BeaconsAroundMeBucketRequest extends AbstractAldeRixRequest<BeaconsAroundMeResponse> {

    private final AldeRixContext aldeRixContext;

    /**
     * Full request URL; unlike the other beacon lookups, nothing is prefixed by the context's API
     * URL.
     */
    private final String url;

    public BeaconsAroundMeBucketRequest(final AldeRixContext aldeRixContext, final String url) {
        this.url = url;
        this.aldeRixContext = aldeRixContext;
    }

    @Override
    public void invoke(final Callback<BeaconsAroundMeResponse> callback) {
        // The anonymous subclass overrides no headers, so the context's headers are not sent with
        // this request.
        final JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET
                , url
                , new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                final AldeRixBeacon[] aldeRixBeacons = Utils.getGson().fromJson(response.toString(), AldeRixBeacon[].class);
                // The status is set to 200 rather than read from the reply, and no raw network
                // response is attached.
                callback.onSuccess(new BeaconsAroundMeResponse(HttpURLConnection.HTTP_OK, null, aldeRixBeacons));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // With an HTTP reply the callback gets its status code and raw response; without
                // one it gets a null response. Either way the throwable is the VolleyError's
                // cause, not the error itself.
                if(error.networkResponse != null) {
                    callback.onError(new BeaconsAroundMeResponse(error.networkResponse.statusCode, error.networkResponse), error.getCause());
                } else {
                    callback.onError(null, error.getCause());
                }
            }
        }) {
        };

        final RequestQueue requestQueue = RequestQueue.getInstance(aldeRixContext.getApplicationContext());
        requestQueue.add(request);
    }

}
