/*
 * Builds the API request objects and hands each one the shared AldeRixContext. Requests that
 * serialize or parse JSON also get the shared Gson. Each call returns a new request that has not
 * run yet; the caller starts it with execute or executeBlocking.
 */
package io.alderix.sdk.api;

import com.google.gson.Gson;

import io.alderix.sdk.api.request.ActiveBeaconsCheckRequest;
import io.alderix.sdk.api.request.ActiveBeaconsRequest;
import io.alderix.sdk.api.request.DeviceMetadataRequest;
import io.alderix.sdk.api.request.DeviceUuidRequest;
import io.alderix.sdk.api.request.HandshakeSubmitRequest;
import io.alderix.sdk.model.impl.Handshake;
import io.alderix.sdk.model.impl.AldeRixContext;

import java.util.List;
import java.util.Map;

public class ApiRequestFactory {

    private AldeRixContext context;
    private Gson gson;

    public ApiRequestFactory(AldeRixContext context, Gson gson) {
        this.context = context;
        this.gson = gson;
    }

    public HandshakeSubmitRequest handshakeRequest(List<Handshake> handshakes) {
        return new HandshakeSubmitRequest(context, gson, handshakes);
    }

    /**
     * eTag is sent as If-None-Match, so the server can answer 304 when the beacon list is
     * unchanged.
     */
    public ActiveBeaconsCheckRequest beaconsCheckRequest(String eTag) {
        return new ActiveBeaconsCheckRequest(context, eTag);
    }

    public ActiveBeaconsRequest activeBeaconsRequest() {
        return new ActiveBeaconsRequest(context, gson);
    }

    public DeviceUuidRequest deviceUuidRequest() {
        return new DeviceUuidRequest(context, gson);
    }

    public DeviceMetadataRequest metadataRequest(Map<String, Object> metadata) {
        return new DeviceMetadataRequest(context, gson, metadata);
    }
}
