/*
 * Asks the API for beacons around a geographic point within a radius: invoke builds the URL from
 * the location and radius, sends a GET with the context's headers through the shared queue, and
 * reports decoded AldeRixBeacon objects or the failure to the callback.
 */
package io.alderix.sdk.client.request;

import android.location.Location;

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
import java.util.Map;

import org.json.JSONArray;

public class BeaconsAroundMeByLocationRequest extends AbstractAldeRixRequest<BeaconsAroundMeResponse> {

    /**
     * The two %s slots take latitude then longitude via Double.toString, so 52.37 and 4.89 give
     * /api/beacons/around/place/52.37/4.89/.
     */
    private final String PATH = "/api/beacons/around/place/%s/%s/";

    private final AldeRixContext aldeRixContext;

    private final Location location;
    private final int radius;

    public BeaconsAroundMeByLocationRequest(final AldeRixContext aldeRixContext, final Location location, final int radius) {
        this.location = location;
        this.radius = radius;

        this.aldeRixContext = aldeRixContext;
    }

    @Override
    public void invoke(final Callback<BeaconsAroundMeResponse> callback) {
        String url = aldeRixContext.getApiURL() + String.format(PATH, location.getLatitude(), location.getLongitude());
        // The query string follows the path's trailing slash, so radius 500 yields
        // .../52.37/4.89/?radius=500.
        url += String.format("?radius=%d", radius);
        final JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET
                , url
                , new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                final AldeRixBeacon[] aldeRixBeacons = Utils.getGson().fromJson(response.toString(), AldeRixBeacon[].class);
                // Status is fixed at 200 rather than read from the reply.
                callback.onSuccess(new BeaconsAroundMeResponse(HttpURLConnection.HTTP_OK, null, aldeRixBeacons));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // An HTTP error reply yields its status code and raw response; with no reply the
                // response passed is null. The throwable is the VolleyError's cause, not the error
                // itself.
                if(error.networkResponse != null) {
                    callback.onError(new BeaconsAroundMeResponse(error.networkResponse.statusCode, error.networkResponse), error.getCause());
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
