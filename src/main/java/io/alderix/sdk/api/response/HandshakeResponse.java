/*
 * Code-only response for a handshake, whose payload is always null.
 */
package io.alderix.sdk.api.response;

public class HandshakeResponse extends ApiResponse {
    public HandshakeResponse(int code) {
        super(code, null);
    }
}
