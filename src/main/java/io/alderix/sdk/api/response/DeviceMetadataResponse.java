/*
 * Code-only response whose payload is always null.
 */
package io.alderix.sdk.api.response;

public class DeviceMetadataResponse extends ApiResponse {

    public DeviceMetadataResponse(int code) {
        super(code, null);
    }
}
