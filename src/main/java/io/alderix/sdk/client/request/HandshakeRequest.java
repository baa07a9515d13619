/*
 * Uploads a batch of handshakes for this device: invoke serializes the list with Gson, POSTs it to
 * the device's handshakes URL with the context's headers, and reports success or failure to the
 * callback. The request accepts an empty reply body, and a failure without any HTTP reply is
 * reported as status 500 rather than a null response.
 */
package io.alderix.sdk.client.request;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import io.alderix.sdk.AldeRixContext;
import io.alderix.sdk.client.Callback;
import io.alderix.sdk.client.response.HandshakeResponse;
import io.alderix.sdk.entity.Handshake;
import io.alderix.sdk.misc.Utils;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HandshakeRequest extends AbstractAldeRixRequest<HandshakeResponse> {

    private final String PATH = "/api/device/%s/handshakes";

    /**
     * Log tag for the no-reply failure path.
     */
    private static final String TAG = HandshakeRequest.class.getSimpleName();

    private final AldeRixContext aldeRixContext;

    private final String deviceUUID;
    /**
     * The list is kept by reference and serialized as a JSON array on each invoke, so changes made
     * to it before invoke are what gets sent.
     */
    private final List<Handshake> handshakes;

    public HandshakeRequest(final AldeRixContext aldeRixContext, final List<Handshake> handshakes) {
        this.aldeRixContext = aldeRixContext;

        this.deviceUUID = aldeRixContext.getDeviceId();
        this.handshakes = handshakes;
    }

    @Override
    public void invoke(final Callback<HandshakeResponse> callback) {
        final String requestBody = Utils.getGson().toJson(handshakes);

        final String url = aldeRixContext.getApiURL() + String.format(PATH, deviceUUID);
        final JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST
                , url
                , requestBody
                , new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Success carries status 200; the parsed reply is not used.
                callback.onSuccess(new HandshakeResponse(HttpURLConnection.HTTP_OK));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.networkResponse != null) {
                    callback.onError(new HandshakeResponse(error.networkResponse.statusCode), error.getCause());
                } else {
                    // Unlike the other requests here, a missing reply still produces a response
                    // object, with status 500, so this error path never hands the callback a null
                    // response.
                    Log.d(TAG, "Handshake Volley response error :" + error);
                    callback.onError(new HandshakeResponse(HttpURLConnection.HTTP_INTERNAL_ERROR), error.getCause());
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return aldeRixContext.getHeaders();
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                // Weird hack to allow Volley to handle empty JSON responses.
                try {
                    // An empty body becomes {} so that JSON object parsing succeeds and the
                    // listener fires; a body of one or more bytes passes through untouched.
                    if (response.data.length == 0) {
                        byte[] responseData = "{}".getBytes("UTF8");
                        response = new NetworkResponse(response.statusCode, responseData, response.headers, response.notModified);
                    }
                } catch (UnsupportedEncodingException e){
                    // If encoding fails, the original response goes to the parser unchanged.
                    e.printStackTrace();
                }
                return super.parseNetworkResponse(response);
            }
        };

        final RequestQueue requestQueue = RequestQueue.getInstance(aldeRixContext.getApplicationContext());
        requestQueue.add(request);
    }

}
