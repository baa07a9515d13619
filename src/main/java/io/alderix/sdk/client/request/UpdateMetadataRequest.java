/*
 * Sends the device's metadata map to the API as a PUT and reports the outcome through a Callback.
 * invoke builds the URL from the context's API base and the device id, wraps the map under a
 * "metadata" key, and queues a Volley JsonObjectRequest. Its listeners turn success or failure
 * into UpdateMetadataResponse objects carrying a status code.
 */
package io.alderix.sdk.client.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import io.alderix.sdk.AldeRixContext;
import io.alderix.sdk.client.Callback;
import io.alderix.sdk.client.response.UpdateMetadataResponse;
import io.alderix.sdk.misc.Utils;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONObject;

public class UpdateMetadataRequest extends AbstractAldeRixRequest<UpdateMetadataResponse> {

    private final String PATH = "/api/device/%s/metadata";

    private final AldeRixContext aldeRixContext;
    private final String deviceUUID;
    private final Map<String, Object> data;

    public UpdateMetadataRequest(AldeRixContext context, Map<String, Object> data) {
        this.aldeRixContext = context;
        this.deviceUUID = context.getDeviceId();
        this.data = data;
    }

    @Override
    public void invoke(final Callback<UpdateMetadataResponse> callback) {

        // For a device id abc the path becomes /api/device/abc/metadata, which is appended to the
        // API base.
        String url = aldeRixContext.getApiURL() + String.format(PATH, this.deviceUUID);

        JsonObject params = new JsonObject();

        try {
            // A serialisation failure reports an error with no response and returns before
            // anything is queued.
            JsonElement dataObj = Utils.getGson().toJsonTree(data);
            params.add("metadata", dataObj);
        } catch(JsonParseException jsonParseException) {
            callback.onError(null, jsonParseException.getCause());
            return;
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.PUT,
                url, params.toString(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The listener receives only the parsed body, so success is reported as 200
                // whatever success code the server sent.
                callback.onSuccess(new UpdateMetadataResponse(200));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A null networkResponse means no HTTP reply arrived, so there is no status code
                // to pass on.
                if(error.networkResponse != null) {
                    callback.onError(new UpdateMetadataResponse(error.networkResponse.statusCode), error.getCause());
                } else {
                    callback.onError(null, error.getCause());
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return aldeRixContext.getHeaders();
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                try {
                    // An empty body would fail JSONObject parsing and reach the error listener;
                    // substituting {} lets a bodyless success reach onSuccess.
                    if (response.data.length == 0) {
                        byte[] responseData = "{}".getBytes("UTF8");
                        response = new NetworkResponse(response.statusCode, responseData, response.headers, response.notModified);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return super.parseNetworkResponse(response);
            }

        };

        RequestQueue queue = RequestQueue.getInstance(aldeRixContext.getApplicationContext());
        queue.add(jsonObjectRequest);
    }
}
