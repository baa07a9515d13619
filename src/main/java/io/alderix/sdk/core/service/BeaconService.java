/*
 * Start and stop contract shared by the BLE and location-based services.
 */
package io.alderix.sdk.core.service;

public interface BeaconService {
    void start();

    void stop();
}
