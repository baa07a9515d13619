/*
 * Tells a component which ranging region to follow.
 */
package io.alderix.sdk.beaconsnearby;

import org.altbeacon.beacon.Region;

public interface HasSubscribedRegion {
    void setSubscribedRegion(Region aRegion);
}
