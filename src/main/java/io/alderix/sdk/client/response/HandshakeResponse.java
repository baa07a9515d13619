/*
 * Keeps only the HTTP status code; no body is ever stored.
 */
package io.alderix.sdk.client.response;

public class HandshakeResponse extends Response {

    public HandshakeResponse(int httpCode) {
        super(httpCode, null);
    }
}
