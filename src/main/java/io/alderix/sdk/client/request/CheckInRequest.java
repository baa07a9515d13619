/*
 * Reports that this device checked in at a beacon: invoke builds a JSON body with the beacon's
 * major and minor and the check-in time, POSTs it to a device-specific URL with the context's
 * headers, and tells the callback whether the server accepted it.
 */
package io.alderix.sdk.client.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import io.alderix.sdk.AldeRixContext;
import io.alderix.sdk.client.Callback;
import io.alderix.sdk.client.response.CheckInResponse;

import java.net.HttpURLConnection;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckInRequest extends AbstractAldeRixRequest<CheckInResponse> {

    private final String PATH = "/api/device/%s/check-in";

    private final AldeRixContext aldeRixContext;

    private final String deviceUUID;
    private final int major;
    private final int minor;
    private final Date at;

    public CheckInRequest(final AldeRixContext aldeRixContext, final int major, final int minor) {
        // The check-in time is taken when the request is built, not when invoke runs.
        this(aldeRixContext, major, minor, new Date());
    }

    public CheckInRequest(final AldeRixContext aldeRixContext, final int major, final int minor, final Date at) {
        // The device id is captured once here, so a later change in the context does not alter
        // this request's URL.
        this.deviceUUID = aldeRixContext.getDeviceId();
        this.major = major;
        this.minor = minor;
        this.at = at;

        this.aldeRixContext = aldeRixContext;
    }

    @Override
    public void invoke(final Callback<CheckInResponse> callback) {
        JSONObject requestBody = new JSONObject();

        try {
            requestBody.put("major", major);
            requestBody.put("minor", minor);
            // The time goes out as milliseconds since the epoch from Date.getTime.
            requestBody.put("at", at.getTime());
        } catch (JSONException e) {
            // If building the body fails, onError runs synchronously with a null response and
            // nothing is sent.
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
                // Success carries only status 200; the JSON reply body is ignored.
                callback.onSuccess(new CheckInResponse(HttpURLConnection.HTTP_OK));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // An HTTP error reply yields a response holding just its status code; without a
                // reply the response is null. The throwable is the VolleyError's cause.
                if(error.networkResponse != null) {
                    callback.onError(new CheckInResponse(error.networkResponse.statusCode), error.getCause());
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
