/*
 * Carries only the HTTP status code of the update; body null.
 */
package io.alderix.sdk.client.response;

public class UpdateMetadataResponse extends Response {

    public UpdateMetadataResponse(int httpCode) {
        super(httpCode, null);
    }

}
