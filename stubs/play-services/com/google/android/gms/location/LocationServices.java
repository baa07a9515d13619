// Stand-in for Google Play services' LocationServices, written for this SDK.
package com.google.android.gms.location;

import android.content.Context;

/**
 * Entry point for the location clients. Their device-side state (update requests, last fix,
 * geofences) is shared by all instances; reset() clears it, e.g. between tests.
 */
public final class LocationServices {

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    public static GeofencingClient getGeofencingClient(Context context) {
        return new GeofencingClient(context);
    }

    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient(context);
    }

    /** Host side: forgets all update requests, the last fix and all geofences. */
    public static void reset() {
        FusedLocationProviderClient.clear();
        GeofencingClient.clear();
    }
}
