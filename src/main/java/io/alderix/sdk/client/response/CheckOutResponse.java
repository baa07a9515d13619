/*
 * Holds just the HTTP status code, passing a null body upward.
 */
package io.alderix.sdk.client.response;

public class CheckOutResponse extends Response {

    public CheckOutResponse(int httpCode) {
        super(httpCode, null);
    }

}
