/*
 * Fetches a device UUID from the server with a GET and parses the JSON body into a UUIDDevice. A
 * 2xx answer that reads and parses succeeds with the parsed object. A read or parse error fails
 * with the exception, any other status fails with its code and no throwable, and a network error
 * fails with code 600. Unlike the active-beacon requests, this one sets no cache control, so
 * OkHttp's shared cache may answer when the server's headers allow it.
 */
package io.alderix.sdk.api.request;

import com.google.gson.Gson;

import io.alderix.sdk.api.ApiCallback;
import io.alderix.sdk.api.response.DeviceUuidResponse;
import io.alderix.sdk.model.impl.AldeRixContext;
import io.alderix.sdk.model.impl.UUIDDevice;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class DeviceUuidRequest extends AbstractApiRequest<DeviceUuidResponse> {

    private final String endpointPath = "/api/device/uuid";
    private final AldeRixContext context;
    private Gson gson;

    public DeviceUuidRequest(AldeRixContext context, Gson gson) {
        this.context = context;
        this.gson = gson;
    }

    @Override
    public void execute(final ApiCallback<DeviceUuidResponse> callback) {

        // The path has no placeholders, so it is appended without formatting.
        String url = context.getApiURL() + endpointPath;

        Request.Builder builder = new Request.Builder()
                .url(url);

        for (Map.Entry<String, String> header : context.getHeaders().entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }
        Request request = builder.build();

        Callback okCallback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
                callback.onFailure(new DeviceUuidResponse(600), e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // The body can be read only once. A failed read or unparseable JSON fails the
                    // request.
                    UUIDDevice uuid;
                    try {
                        // string() reads the whole body into memory and closes it. An empty body
                        // makes Gson return null, so success can carry a null UUIDDevice.
                        uuid = gson.fromJson(response.body().string(), UUIDDevice.class);
                    } catch (Exception e) {
                        callback.onFailure(new DeviceUuidResponse(response.code()), e);
                        return;
                    }
                    callback.onSuccess(new DeviceUuidResponse(response.code(), uuid));
                } else {
                    // Closed unread to release the connection.
                    response.close();
                    callback.onFailure(new DeviceUuidResponse(response.code()), null);
                }
            }
        };

        HttpClient.getInstance(context.getApplicationContext()).enqueue(request, okCallback);
    }
}
