// Stand-in for Google Play services' LocationResult, written for this SDK.
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A batch of fixes, oldest first, as carried by the Intent sent to the app's PendingIntent. */
public final class LocationResult {

    private static final String EXTRA_LOCATIONS = "com.google.android.gms.location.stub.LOCATION_RESULT";

    private final List<Location> locations;

    private LocationResult(List<Location> locations) {
        this.locations = Collections.unmodifiableList(new ArrayList<>(locations));
    }

    /** Host side: a result holding the given fixes, oldest first. */
    public static LocationResult create(List<Location> locations) {
        if (locations == null) {
            throw new IllegalArgumentException("locations must not be null");
        }
        return new LocationResult(locations);
    }

    /** The result carried by the intent, or null when it carries none. */
    @SuppressWarnings("deprecation")
    public static LocationResult extractResult(Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_LOCATIONS)) {
            return null;
        }
        ArrayList<Location> locations = intent.getParcelableArrayListExtra(EXTRA_LOCATIONS);
        return locations == null ? null : new LocationResult(locations);
    }

    public List<Location> getLocations() {
        return locations;
    }

    /** The newest fix, or null when the batch is empty. */
    public Location getLastLocation() {
        return locations.isEmpty() ? null : locations.get(locations.size() - 1);
    }

    /** Host side: a fill-in Intent carrying this result. */
    public Intent toIntent() {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra(EXTRA_LOCATIONS, new ArrayList<>(locations));
        return intent;
    }
}
