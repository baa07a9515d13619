/*
 * Immutable pair of a response code and an optional typed payload, and the base of the API
 * response classes.
 */
package io.alderix.sdk.api.response;

public class ApiResponse<T> {

    private final int code;
    private final T data;

    public ApiResponse(int code, T data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }
}
