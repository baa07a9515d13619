/*
 * Fetches the active beacons from the API: invoke sends a GET to the fixed active-beacons path
 * with the context's headers through the shared queue, then reports the decoded AldeRixBeacon
 * array or the failure to the callback.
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

public class BeaconsAroundMeRequest extends AbstractAldeRixRequest<BeaconsAroundMeResponse> {

    private final String PATH = "/api/beacons/active";

    private final AldeRixContext aldeRixContext;

    public BeaconsAroundMeRequest(final AldeRixContext aldeRixContext) {
        this.aldeRixContext = aldeRixContext;
    }

    @Override
    public void invoke(final Callback<BeaconsAroundMeResponse> callback) {
        // PATH has no format specifiers, so String.format returns it unchanged and the URL is the
        // API URL followed by /api/beacons/active.
        final String url = aldeRixContext.getApiURL() + String.format(PATH);
        final JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET
                , url
                , new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // Gson maps the JSON array onto AldeRixBeacon objects. An empty array gives an
                // empty result.
                final AldeRixBeacon[] aldeRixBeacons = Utils.getGson().fromJson(response.toString(), AldeRixBeacon[].class);
                // Status is hard-coded to 200 and the raw network response slot is null on
                // success.
                callback.onSuccess(new BeaconsAroundMeResponse(HttpURLConnection.HTTP_OK, null, aldeRixBeacons));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // An HTTP error reply passes its status code and raw response; a failure without a
                // reply passes a null response. Only the VolleyError's cause reaches the callback
                // as the throwable.
                if(error.networkResponse != null) {
                    callback.onError(new BeaconsAroundMeResponse(error.networkResponse.statusCode, error.networkResponse), error.getCause());
                } else {
                    callback.onError(null, error.getCause());
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Read from the context when Volley sends the request, so it carries the context's
                // current headers.
                return aldeRixContext.getHeaders();
            }
        };

        final RequestQueue requestQueue = RequestQueue.getInstance(aldeRixContext.getApplicationContext());
        requestQueue.add(request);
    }

}
