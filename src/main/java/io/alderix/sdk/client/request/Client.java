/*
 * Holds one process-wide OkHttp client, built on first use with a 10 MiB disk cache in the app's
 * cache directory, a 30-second connect timeout and a user-agent interceptor fed device model
 * information. Request classes enqueue their calls through it, and OkHttp runs their callbacks on
 * its own threads.
 */
package io.alderix.sdk.client.request;

import android.content.Context;

import io.alderix.sdk.client.interceptors.UserAgentInterceptor;
import io.alderix.sdk.misc.Utils;

import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;

final class Client {

    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * 600 lies outside the HTTP status range, so it cannot be confused with a real server reply.
     */
    public static final int APPLICATION_ERROR_CODE = 600;
    private static Client instance;

    private OkHttpClient client;

    private static final int DEFAULT_TIMEOUT_MS = 30 * 1000;
    private static int CACHE_SIZE_BYTES = 10 * 1024 * 1024;

    private Client(Context context) {
        Cache cache = new Cache(context.getCacheDir(), CACHE_SIZE_BYTES);
        UserAgentInterceptor userAgentInterceptor = new UserAgentInterceptor(Utils.getDeviceModelInformation());
        client = new OkHttpClient.Builder().connectTimeout(DEFAULT_TIMEOUT_MS, TimeUnit.MILLISECONDS).cache(cache).addInterceptor(userAgentInterceptor).build();
    }

    /**
     * Synchronized so that concurrent first calls build only one client. Only the first caller's
     * context is used; later contexts are ignored.
     */
    synchronized static Client getInstance(final Context context) {
        if (instance == null) {
            instance = new Client(context);
        }
        return instance;
    }

    /**
     * Returns at once, and the outcome arrives only through the callback.
     */
    void execute(Request request, Callback callback) {
        client.newCall(request).enqueue(callback);
    }
}
