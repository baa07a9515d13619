/*
 * Response holding a beacon array plus the OkHttp Response it came from. The code-only constructor
 * leaves both the array and the Response null.
 */
package io.alderix.sdk.api.response;

import io.alderix.sdk.model.impl.AldeRixBeacon;

import okhttp3.Response;

public class BeaconsResponse extends ApiResponse<AldeRixBeacon[]> {

    private Response response;

    public BeaconsResponse(int errorCode) {
        super(errorCode, null);
    }

    public BeaconsResponse(int errorCode, Response response, AldeRixBeacon[] data) {
        super(errorCode, data);
        this.response = response;
    }

    public Response getResponse() {
        return response;
    }
}
