/*
 * Uploads a list of handshakes to the server as a JSON array in a POST to a per-device path. The
 * device id is taken from the context when the request is built, while the list is serialized only
 * when execute runs. Any 2xx status succeeds. Other statuses fail with their code and a null
 * throwable, and network errors fail with code 600. The response body is never read.
 */
package io.alderix.sdk.api.request;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import io.alderix.sdk.api.ApiCallback;
import io.alderix.sdk.api.response.HandshakeResponse;
import io.alderix.sdk.model.impl.Handshake;
import io.alderix.sdk.model.impl.AldeRixContext;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HandshakeSubmitRequest extends AbstractApiRequest<HandshakeResponse> {

    private static final String TAG = HandshakeSubmitRequest.class.getSimpleName();

    private final String endpointPath = "/api/device/%s/handshakes";
    private final String deviceId;
    private final List<Handshake> handshakes;
    private final AldeRixContext context;
    private final Gson gson;

    public HandshakeSubmitRequest(AldeRixContext context, Gson gson, List<Handshake> handshakes) {
        this.context = context;
        this.deviceId = context.getDeviceId();
        this.handshakes = handshakes;
        this.gson = gson;
    }

    @Override
    public void execute(final ApiCallback<HandshakeResponse> callback) {

        // Example: device id d1 gives the API base plus /api/device/d1/handshakes.
        String url = context.getApiURL() + String.format(endpointPath, deviceId);

        // An empty list is sent as [], and Gson turns a null list into the text null.
        String json = gson.toJson(handshakes);
        RequestBody body = RequestBody.create(HttpClient.JSON_MEDIA_TYPE, json);

        Request.Builder builder = new Request.Builder()
                .url(url)
                .post(body);

        for (Map.Entry<String, String> header : context.getHeaders().entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }

        Request request = builder.build();

        // TextUtils.join uses each handshake's toString, one per line.
        Log.d(TAG, "Submitting Handshakes:" + TextUtils.join("\n", handshakes));

        Callback okCallback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
                callback.onFailure(new HandshakeResponse(600), e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The body is not read, so closing it at once frees the connection.
                response.close();
                if (response.isSuccessful()) {
                    callback.onSuccess(new HandshakeResponse(response.code()));
                } else {
                    callback.onFailure(new HandshakeResponse(response.code()), null);
                }
            }
        };

        HttpClient.getInstance(context.getApplicationContext()).enqueue(request, okCallback);
    }
}
