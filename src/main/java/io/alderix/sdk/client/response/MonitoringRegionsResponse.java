/*
 * Pairs an HTTP status code with an array of monitoring regions; the one-argument constructor
 * leaves the array null.
 */
package io.alderix.sdk.client.response;

import io.alderix.sdk.entity.MonitoringRegion;

public class MonitoringRegionsResponse extends Response<MonitoringRegion[]> {

    public MonitoringRegionsResponse(int httpCode) {
        this(httpCode, null);
    }

    public MonitoringRegionsResponse(int httpCode, MonitoringRegion[] body) {
        super(httpCode, body);
    }
}
