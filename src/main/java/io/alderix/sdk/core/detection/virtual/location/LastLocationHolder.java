/*
 * Holds one LocationSnapshot reference; each setLocation call replaces the previous value.
 */
package io.alderix.sdk.core.detection.virtual.location;

import io.alderix.sdk.core.detection.virtual.snapshot.LocationSnapshot;

public class LastLocationHolder {

    private LocationSnapshot location;

    public void setLocation(LocationSnapshot location) {
        this.location = location;
    }

}
