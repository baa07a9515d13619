/*
 * Sends the device's metadata map to the server with a PUT, wrapped in a JSON body under a
 * "metadata" key, at a path built from the device id. Any 2xx status succeeds. Other statuses fail
 * with their code, and network errors fail with code 600. A serialization error fails at once with
 * a null response, before any request is queued.
 */
package io.alderix.sdk.api.request;

import android.util.Log;

import com.google.gson.Gson;

import io.alderix.sdk.api.ApiCallback;
import io.alderix.sdk.api.response.DeviceMetadataResponse;
import io.alderix.sdk.model.impl.AldeRixContext;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class DeviceMetadataRequest extends AbstractApiRequest<DeviceMetadataResponse> {

    private static String TAG = DeviceMetadataRequest.class.getSimpleName();

    private final String endpointPath = "/api/device/%s/metadata";
    private final String deviceId;
    private final Map<String, Object> metadata;
    private final AldeRixContext context;
    private Gson gson;

    public DeviceMetadataRequest(AldeRixContext context, Gson gson, Map<String, Object> metadata) {
        this.context = context;
        // The id is read when the request is built, so a device id that changes afterwards is not
        // used by this request.
        this.deviceId = context.getDeviceId();
        this.metadata = metadata;
        this.gson = gson;
    }

    @Override
    public void execute(final ApiCallback<DeviceMetadataResponse> callback) {

        String json = null;
        try {
            Map<String, Object> payload = new HashMap<>();
            // Example: a metadata map {"level": 3} is sent as {"metadata":{"level":3}}.
            payload.put("metadata", this.metadata);
            json = gson.toJson(payload);
        } catch (Exception e) {
            Log.d(TAG, "Failed to parse metadata");
            // The callback runs here on the caller's thread, before anything is queued, and gets
            // no response object.
            callback.onFailure(null, e);
            return;
        }

        // Example: device id d1 gives the API base plus /api/device/d1/metadata.
        String url = context.getApiURL() + String.format(endpointPath, deviceId);
        RequestBody body = RequestBody.create(HttpClient.JSON_MEDIA_TYPE, json);

        Request.Builder builder = new Request.Builder()
                .url(url)
                .put(body);

        for (Map.Entry<String, String> header : context.getHeaders().entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }
        Request request = builder.build();

        Callback okCallback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
                callback.onFailure(new DeviceMetadataResponse(600), e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The body is not read, so closing it at once frees the connection.
                response.close();
                if (response.isSuccessful()) {
                    callback.onSuccess(new DeviceMetadataResponse(response.code()));
                } else {
                    callback.onFailure(new DeviceMetadataResponse(response.code()), null);
                }
            }
        };

        HttpClient.getInstance(context.getApplicationContext()).enqueue(request, okCallback);
    }
}
