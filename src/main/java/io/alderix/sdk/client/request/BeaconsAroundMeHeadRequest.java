/*
 * Sends a HEAD request to the active-beacons endpoint with the caller's etag in If-None-Match, so
 * the server can say whether the beacon list changed without sending a body. The context supplies
 * the base URL, shared headers and the Android context. The request is queued on the shared
 * Client, and the OkHttp callback turns the outcome into a bodiless Response for the caller's
 * Callback.
 */
package io.alderix.sdk.client.request;

import io.alderix.sdk.AldeRixContext;
import io.alderix.sdk.client.Callback;
import io.alderix.sdk.client.response.Response;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

public class BeaconsAroundMeHeadRequest extends AbstractAldeRixRequest<Response<Void>> {

    private final AldeRixContext aldeRixContext;
    private final String etag;
    private final String PATH = "/api/beacons/active";

    public BeaconsAroundMeHeadRequest(AldeRixContext aldeRixContext, String etag) {
        this.aldeRixContext = aldeRixContext;
        this.etag = etag;
    }

    @Override
    public void invoke(final Callback<Response<Void>> callback) {
        // The path already starts with a slash and is appended to the base URL with nothing in
        // between.
        final String url = aldeRixContext.getApiURL() + String.format(PATH);

        Request.Builder builder = new Request.Builder().url(url).head();
        Map<String, String> headers = aldeRixContext.getHeaders();
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }
        // addHeader appends rather than replaces, so an If-None-Match already among the context
        // headers would be sent alongside this one.
        builder. addHeader("If-None-Match", etag);
        Request request = builder.build();

        okhttp3.Callback requestCallBack = new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
                // No HTTP status exists here, so the out-of-range code 600 and the exception mark
                // a transport failure.
                callback.onError(new Response<Void>(Client.APPLICATION_ERROR_CODE, null), e);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                // The body is not read, so closing it at once frees the connection.
                response.close();
                // 304 means the etag still matches, which counts as success
                if (response.code() == HttpURLConnection.HTTP_NOT_MODIFIED || response.isSuccessful()){
                    callback.onSuccess(new Response<Void>(response.code(), null));
                }else{
                    // Server errors carry the real status and a null exception, which is how
                    // callers tell them apart from transport failures.
                    callback.onError(new Response<Void>(response.code(), null), null);
                }
            }
        };

        Client.getInstance(aldeRixContext.getApplicationContext()).execute(request, requestCallBack);
    }
}
