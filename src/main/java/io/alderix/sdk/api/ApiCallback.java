/*
 * Receives an API request's outcome; on failure, either the response or the throwable may be null.
 */
package io.alderix.sdk.api;

import io.alderix.sdk.api.response.ApiResponse;

public interface ApiCallback<T extends ApiResponse> {

    void onSuccess(T response);

    void onFailure(T response, Throwable t);

}
