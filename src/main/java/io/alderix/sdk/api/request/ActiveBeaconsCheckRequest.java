/*
 * Asks the server, with a HEAD request that carries the known ETag in If-None-Match, whether the
 * active-beacon list has changed, without downloading the list. A 304 or any 2xx status counts as
 * success, and its code is passed on so the two can be told apart. Other statuses fail with their
 * code and a null throwable, and network errors fail with code 600.
 */
package io.alderix.sdk.api.request;

import io.alderix.sdk.api.ApiCallback;
import io.alderix.sdk.api.response.ApiResponse;
import io.alderix.sdk.model.impl.AldeRixContext;

import java.io.IOException;
import java.util.Map;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class ActiveBeaconsCheckRequest extends AbstractApiRequest<ApiResponse<Void>> {

    private final String endpointPath = "/api/beacons/active";
    private final AldeRixContext context;
    private final String etag;

    public ActiveBeaconsCheckRequest(AldeRixContext context, String etag) {
        this.context = context;
        this.etag = etag;
    }

    @Override
    public void execute(final ApiCallback<ApiResponse<Void>> callback) {

        // String.format on a path with no format specifiers returns it unchanged, so the URL is
        // the API base plus /api/beacons/active.
        String url = context.getApiURL() + String.format(endpointPath);

        Request.Builder builder = new Request.Builder()
                .url(url)
                .head();

        for (Map.Entry<String, String> header : context.getHeaders().entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }

        // Added after the context headers; addHeader appends, so a context header of the same name
        // is not replaced.
        builder.addHeader("If-None-Match", etag);
        // FORCE_NETWORK skips the OkHttp cache, so the status reflects the server's current
        // answer.
        builder.cacheControl(CacheControl.FORCE_NETWORK);
        Request request = builder.build();

        Callback okCallback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
                // Code 600 lies outside the HTTP range and is used when there is no server
                // response at all.
                callback.onFailure(new ApiResponse<Void>(600, null), e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The body is not read, so closing it at once frees the connection.
                response.close();
                // Example: 200 is successful and passes; 304 is not 2xx but is accepted; 404 fails
                // with code 404 and a null throwable.
                if (!(response.code() == 304) &&
                        !response.isSuccessful()) {
                    callback.onFailure(new ApiResponse<Void>(response.code(), null), null);
                } else {
                    callback.onSuccess(new ApiResponse<Void>(response.code(), null));
                }
            }
        };

        HttpClient.getInstance(context.getApplicationContext()).enqueue(request, okCallback);
    }
}
