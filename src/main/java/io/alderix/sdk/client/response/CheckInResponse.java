/*
 * Records only an HTTP status code; the body is always null.
 */
package io.alderix.sdk.client.response;

public class CheckInResponse extends Response {

    public CheckInResponse(int httpCode) {
        super(httpCode, null);
    }

}
