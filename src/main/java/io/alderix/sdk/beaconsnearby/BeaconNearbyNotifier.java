/*
 * Receives the beacons now nearby and those no longer visible.
 */
package io.alderix.sdk.beaconsnearby;

import java.util.Collection;

public interface BeaconNearbyNotifier {

    void didChangeBeaconsNearby(Collection<NearbyBeacon> currentBeacons, Collection<NearbyBeacon> previousBeacons);

}
