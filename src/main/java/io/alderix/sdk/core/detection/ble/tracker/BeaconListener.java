/*
 * Callback that receives the current visible beacons together with the beacons that have just
 * stopped being visible.
 */
package io.alderix.sdk.core.detection.ble.tracker;

import io.alderix.sdk.core.detection.ble.beacon.NearbyBeacon;

import java.util.Collection;

public interface BeaconListener {
    void onBeaconsChanged(Collection<NearbyBeacon> visible, Collection<NearbyBeacon> notVisible);
}
