/*
 * Downloads the full active-beacon list with a GET that bypasses the HTTP cache, and parses the
 * JSON body with Gson into an AldeRixBeacon array. A 2xx answer whose body parses becomes a
 * BeaconsResponse holding the beacons and the raw response. A body that fails to read or parse
 * fails with the exception. Any other status fails with its code, and a network error fails with
 * code 600.
 */
package io.alderix.sdk.api.request;

import com.google.gson.Gson;

import io.alderix.sdk.api.ApiCallback;
import io.alderix.sdk.api.response.BeaconsResponse;
import io.alderix.sdk.model.impl.AldeRixBeacon;
import io.alderix.sdk.model.impl.AldeRixContext;

import java.io.IOException;
import java.util.Map;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class ActiveBeaconsRequest extends AbstractApiRequest<BeaconsResponse> {

    private final String endpointPath = "/api/beacons/active";
    private final AldeRixContext context;
    private Gson gson;

    public ActiveBeaconsRequest(AldeRixContext context, Gson gson) {
        this.context = context;
        this.gson = gson;
    }

    @Override
    public void execute(final ApiCallback<BeaconsResponse> callback) {

        String url = context.getApiURL() + String.format(endpointPath);

        Request.Builder builder = new Request.Builder()
                .url(url);

        for (Map.Entry<String, String> header : context.getHeaders().entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }
        builder.cacheControl(CacheControl.FORCE_NETWORK);
        Request request = builder.build();

        Callback okCallback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
                callback.onFailure(new BeaconsResponse(600), e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // networkResponse is null when OkHttp served the answer only from cache; the
                    // cached response is passed on instead.
                    Response networkResponse = response.networkResponse();
                    if (networkResponse == null) {
                        networkResponse = response.cacheResponse();
                    }

                    // The body can be read only once. A failed read or unparseable JSON fails the
                    // request.
                    AldeRixBeacon[] beacons;
                    try {
                        // string() reads and closes the body, so this path needs no separate
                        // close. An empty body makes Gson return null, so success can carry a null
                        // array.
                        beacons = gson.fromJson(response.body().string(), AldeRixBeacon[].class);
                    } catch (Exception e) {
                        callback.onFailure(new BeaconsResponse(response.code()), e);
                        return;
                    }
                    callback.onSuccess(new BeaconsResponse(response.code(), networkResponse, beacons));
                } else {
                    // The body is left unread here, so it is closed to free the connection.
                    response.close();
                    callback.onFailure(new BeaconsResponse(response.code()), null);
                }
            }
        };

        HttpClient.getInstance(context.getApplicationContext()).enqueue(request, okCallback);
    }
}
