/*
 * Reports that this device left a beacon: invoke puts major, minor, the check-out time and an
 * optional implied-checkout flag into a JSON body, POSTs it to a device-specific URL with the
 * context's headers, and tells the callback only whether the server accepted it.
 */
package io.alderix.sdk.client.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import io.alderix.sdk.AldeRixContext;
import io.alderix.sdk.client.Callback;
import io.alderix.sdk.client.response.CheckOutResponse;

import java.net.HttpURLConnection;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckOutRequest extends AbstractAldeRixRequest<CheckOutResponse> {

    private final String PATH = "/api/device/%s/check-out";

    private final AldeRixContext aldeRixContext;

    private final String deviceUUID;
    private final int major;
    private final int minor;
    private final boolean impliedCheckout;

    private final Date at;

    public CheckOutRequest(final AldeRixContext aldeRixContext, final int major, final int minor, final boolean impliedCheckout) {
        // The default time is taken when the request is built, not when invoke runs.
        this(aldeRixContext, major, minor, new Date(), impliedCheckout);
    }

    public CheckOutRequest(final AldeRixContext aldeRixContext, final int major, final int minor, final Date at, final boolean impliedCheckout) {
        // The device id is fixed at construction and fills the %s slot of PATH.
        this.deviceUUID = aldeRixContext.getDeviceId();
        this.major = major;
        this.minor = minor;
        this.at = at;

        this.aldeRixContext = aldeRixContext;
        this.impliedCheckout=impliedCheckout;
    }

    @Override
    public void invoke(final Callback<CheckOutResponse> callback) {
        JSONObject requestBody = new JSONObject();

        try {
            requestBody.put("major", major);
            requestBody.put("minor", minor);
            requestBody.put("at", at.getTime());
            // The flag is sent only when true, so a false value leaves the key out of the body
            // rather than sending false.
            if (impliedCheckout)
                requestBody.put("impliedCheckout",impliedCheckout);
        } catch (JSONException e) {
            // A body-building failure reports a null response at once, on the caller's thread, and
            // skips the network call.
            callback.onError(null, e);

            return;
        }

        final String url = aldeRixContext.getApiURL() + String.format(PATH, deviceUUID);
        final JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST
                , url
                , requestBody
                , new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The reply body is ignored; success reports status 200.
                callback.onSuccess(new CheckOutResponse(HttpURLConnection.HTTP_OK));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // HTTP error replies pass just their status code; without a reply the response is
                // null. The throwable is the VolleyError's cause.
                if (error.networkResponse != null) {
                    callback.onError(new CheckOutResponse(error.networkResponse.statusCode), error.getCause());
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
