package io.alderix.sdk.client;

import io.alderix.sdk.client.response.Response;

/**
 * Receives the outcome of one AldeRix request. Each request in this package calls exactly one of
 * the two methods.
 */
public interface Callback<T extends Response> {

    void onSuccess(T response);

    /**
     * The response is null when no HTTP response was received or the request body could not be
     * built. The error can also be null, because it is taken from the failure's cause.
     */
    void onError(T response, Throwable error);

}
