/*
 * Callback through which LocationMonitor hands each accepted location to subscribers.
 */
package io.alderix.sdk.virtual;

import android.location.Location;

public interface LocationMonitorListener {
    void didUpdateLocation(Location location);
}
