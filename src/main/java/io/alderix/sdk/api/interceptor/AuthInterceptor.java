/*
 * Rebuilds each request passing down the OkHttp chain with the stored device description as its
 * User-Agent. header() replaces any User-Agent already set instead of adding a second one.
 */
package io.alderix.sdk.api.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Puts the device description on every request as its User-Agent.
 */
public class AuthInterceptor implements Interceptor {

    private final String deviceInfo;

    public AuthInterceptor(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request().newBuilder()
                .header("User-Agent", deviceInfo)
                .build();
        return chain.proceed(request);
    }
}
