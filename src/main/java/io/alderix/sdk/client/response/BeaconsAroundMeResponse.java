/*
 * Carries the HTTP code, an optional beacon array and the raw Volley NetworkResponse; the
 * two-argument constructor leaves the beacon array null.
 */
package io.alderix.sdk.client.response;

import com.android.volley.NetworkResponse;

import io.alderix.sdk.entity.AldeRixBeacon;

public class BeaconsAroundMeResponse extends Response<AldeRixBeacon[]> {

    private NetworkResponse networkResponse;


    public BeaconsAroundMeResponse(int httpCode, NetworkResponse networkResponse ) {
        this(httpCode, networkResponse, null);
    }

    public BeaconsAroundMeResponse(int httpCode, NetworkResponse networkResponse, AldeRixBeacon[] body) {
        super(httpCode, body);
        this.networkResponse = networkResponse;
    }

    public NetworkResponse getNetworkResponse() {
        return networkResponse;
    }
}
