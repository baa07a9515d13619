/*
 * Asks the API for a device UUID: invoke sends a GET with the context's headers through the shared
 * queue, decodes the JSON object into RegisterDeviceResponse.UUIDDevice and passes it to the
 * callback inside a 200 response, or reports the failure.
 */
package io.alderix.sdk.client.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import io.alderix.sdk.AldeRixContext;
import io.alderix.sdk.client.Callback;
import io.alderix.sdk.client.response.RegisterDeviceResponse;
import io.alderix.sdk.misc.Utils;

import java.net.HttpURLConnection;
import java.util.Map;

import org.json.JSONObject;

public class RegisterDeviceRequest extends AbstractAldeRixRequest<RegisterDeviceResponse> {

    private final String PATH = "/api/device/uuid";

    private final AldeRixContext aldeRixContext;

    public RegisterDeviceRequest(final AldeRixContext aldeRixContext) {
        this.aldeRixContext = aldeRixContext;
    }

    @Override
    public void invoke(final Callback<RegisterDeviceResponse> callback) {
        // PATH is appended as-is, with no device id in it.
        String url = aldeRixContext.getApiURL() + PATH;

        final JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET
                , url
                , new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Gson maps the reply's fields onto UUIDDevice; fields missing from the JSON stay
                // at their defaults.
                RegisterDeviceResponse.UUIDDevice uuidDevice = Utils.getGson().fromJson(response.toString(), RegisterDeviceResponse.UUIDDevice.class);
                callback.onSuccess(new RegisterDeviceResponse(HttpURLConnection.HTTP_OK, uuidDevice));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(error.networkResponse != null) {
                    // An HTTP error reply gives a response carrying just its status code; a
                    // failure with no reply passes null. The throwable is the VolleyError's cause.
                    callback.onError(new RegisterDeviceResponse(error.networkResponse.statusCode), error.getCause());
                } else {
                    callback.onError(null, error.getCause());
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Headers come from the context when Volley sends the request.
                return aldeRixContext.getHeaders();
            }
        };

        final RequestQueue requestQueue = RequestQueue.getInstance(aldeRixContext.getApplicationContext());
        requestQueue.add(request);
    }

}
