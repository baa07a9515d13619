/*
 * Looks up beacons around a given beacon identified by major and minor numbers: invoke places both
 * in the URL path, sends a GET with the context's headers via the shared queue, and passes decoded
 * AldeRixBeacon objects or the failure to the callback.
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
import java.util.Map;

import org.json.JSONArray;

public class BeaconsAroundMeForBeaconRequest extends AbstractAldeRixRequest<BeaconsAroundMeResponse> {

    /**
     * Major fills the first slot and minor the second, so major 100 and minor 7 give
     * /api/beacon/around/100/7/tags.
     */
    private final String PATH = "/api/beacon/around/%s/%s/tags";

    private final AldeRixContext aldeRixContext;

    private final int major;
    private final int minor;

    public BeaconsAroundMeForBeaconRequest(final AldeRixContext aldeRixContext, final int major, final int minor) {
        this.major = major;
        this.minor = minor;

        this.aldeRixContext = aldeRixContext;
    }

    @Override
    public void invoke(final Callback<BeaconsAroundMeResponse> callback) {
        final String url = aldeRixContext.getApiURL() + String.format(PATH, major, minor);
        final JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET
                , url
                , new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                final AldeRixBeacon[] aldeRixBeacons = Utils.getGson().fromJson(response.toString(), AldeRixBeacon[].class);
                // The reported status is always 200, not the actual reply code, and no raw
                // response is attached.
                callback.onSuccess(new BeaconsAroundMeResponse(HttpURLConnection.HTTP_OK, null, aldeRixBeacons));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // With an HTTP reply, its status code and raw response are passed on; otherwise
                // the response is null. The throwable is the VolleyError's cause.
                if(error.networkResponse != null) {
                    callback.onError(new BeaconsAroundMeResponse(error.networkResponse.statusCode, error.networkResponse), error.getCause());
                } else {
                    callback.onError(null, error.getCause());
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Each call returns whatever map the context holds at send time, so header changes
                // after construction still apply.
                return aldeRixContext.getHeaders();
            }
        };

        final RequestQueue requestQueue = RequestQueue.getInstance(aldeRixContext.getApplicationContext());
        requestQueue.add(request);
    }

}
