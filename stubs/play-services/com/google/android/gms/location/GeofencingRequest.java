// Stand-in for Google Play services' GeofencingRequest, written for this SDK.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The geofences handed to GeofencingClient.addGeofences in one call. */
public final class GeofencingRequest {

    private final List<Geofence> geofences;

    private GeofencingRequest(List<Geofence> geofences) {
        this.geofences = Collections.unmodifiableList(new ArrayList<>(geofences));
    }

    public List<Geofence> getGeofences() {
        return geofences;
    }

    public static final class Builder {

        private final List<Geofence> geofences = new ArrayList<>();

        public Builder addGeofences(List<Geofence> geofences) {
            this.geofences.addAll(geofences);
            return this;
        }

        /** Throws IllegalArgumentException when no geofence was added. */
        public GeofencingRequest build() {
            if (geofences.isEmpty()) {
                throw new IllegalArgumentException("No geofence added to the request");
            }
            return new GeofencingRequest(geofences);
        }
    }
}
