/*
 * Holds one lazily created OkHttpClient shared by every API request. The client has a 10 MB disk
 * cache in the app cache directory, a 30-second connect timeout and an AuthInterceptor that sees
 * every call. Requests are queued with enqueue, so their callbacks run on OkHttp's threads, not
 * the caller's.
 */
package io.alderix.sdk.api.request;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import io.alderix.sdk.api.interceptor.AuthInterceptor;
import io.alderix.sdk.util.Utils;

import okhttp3.Cache;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;

final class HttpClient {

    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    private static HttpClient instance;
    private OkHttpClient client;
    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes.
     */
    private static int CACHE_SIZE = 10 * 1024 * 1024;

    private HttpClient(Context context) {
        Cache cache = new Cache(context.getCacheDir(), CACHE_SIZE);

        AuthInterceptor authInterceptor = new AuthInterceptor(Utils.getDeviceInfo());

        this.client = new OkHttpClient.Builder()
                .connectTimeout(30000, TimeUnit.MILLISECONDS) // Wait 30s before timing out
                .cache(cache)
                .addInterceptor(authInterceptor)
                .build();
    }


    synchronized static HttpClient getInstance(Context context) {
        // Synchronized so that two threads cannot build two clients. Only the Context from the
        // first call is used; later calls' contexts are ignored.
        if (instance == null) {
            instance = new HttpClient(context);
        }
        return instance;
    }

    void enqueue(Request request, Callback callback) {
        client.newCall(request).enqueue(callback);
    }
}
