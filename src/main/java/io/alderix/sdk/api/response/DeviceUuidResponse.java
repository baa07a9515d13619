/*
 * Response carrying a UUIDDevice. The code-only constructor leaves that payload null.
 */
package io.alderix.sdk.api.response;

import io.alderix.sdk.model.impl.UUIDDevice;

public class DeviceUuidResponse extends ApiResponse<UUIDDevice> {

    public DeviceUuidResponse(int errorCode, UUIDDevice data) {
        super(errorCode, data);
    }

    public DeviceUuidResponse(int error) {
        super(error, null);
    }
}
