/*
 * Receives each LocationSnapshot that LocationMonitor forwards.
 */
package io.alderix.sdk.core.detection.virtual.location;

import io.alderix.sdk.core.detection.virtual.snapshot.LocationSnapshot;

public interface LocationUpdateListener {
    void onLocation(LocationSnapshot location);
}
