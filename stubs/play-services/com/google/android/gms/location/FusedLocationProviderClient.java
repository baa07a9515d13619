// Stand-in for Google Play services' FusedLocationProviderClient, written for this SDK.
package com.google.android.gms.location;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;

import com.google.android.gms.tasks.Task;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the app's location update requests and the last fix the host delivered. The state is
 * device-wide (static), so every client instance sees the same requests and fix.
 */
public class FusedLocationProviderClient {

    private static final Object LOCK = new Object();
    /** Active requests by the PendingIntent their updates go to, in registration order. */
    private static final Map<PendingIntent, LocationRequest> REQUESTS = new LinkedHashMap<>();
    private static Location lastLocation;

    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    /** The last fix the host delivered, or null. Throws SecurityException without location permission. */
    public Task<Location> getLastLocation() {
        requireLocationPermission();
        synchronized (LOCK) {
            return Task.forResult(lastLocation == null ? null : new Location(lastLocation));
        }
    }

    /**
     * Registers (or replaces) the request whose updates go to the PendingIntent. Throws
     * SecurityException without location permission.
     */
    public Task<Void> requestLocationUpdates(LocationRequest request, PendingIntent pendingIntent) {
        requireLocationPermission();
        synchronized (LOCK) {
            REQUESTS.remove(pendingIntent);
            REQUESTS.put(pendingIntent, request);
        }
        return Task.forResult(null);
    }

    public Task<Void> removeLocationUpdates(PendingIntent pendingIntent) {
        synchronized (LOCK) {
            REQUESTS.remove(pendingIntent);
        }
        return Task.forResult(null);
    }

    /** Host side: the PendingIntent of the newest active request, or null when none is active. */
    public PendingIntent getRegisteredPendingIntent() {
        synchronized (LOCK) {
            PendingIntent newest = null;
            for (PendingIntent pendingIntent : REQUESTS.keySet()) {
                newest = pendingIntent;
            }
            return newest;
        }
    }

    /** Host side: the request registered with the PendingIntent, or null. */
    public LocationRequest getRegisteredRequest(PendingIntent pendingIntent) {
        synchronized (LOCK) {
            return REQUESTS.get(pendingIntent);
        }
    }

    /** The fix getLastLocation answers from now on (null forgets it). */
    private void setLastLocation(Location location) {
        synchronized (LOCK) {
            lastLocation = location == null ? null : new Location(location);
        }
    }

    /**
     * Host side: records the newest of the fixes as the last location and returns the fill-in
     * Intent that carries them as a LocationResult, for pendingIntent.send(context, 0, intent).
     */
    public Intent deliver(List<Location> locations) {
        LocationResult result = LocationResult.create(locations);
        if (result.getLastLocation() != null) {
            setLastLocation(result.getLastLocation());
        }
        return result.toIntent();
    }

    private void requireLocationPermission() {
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Location calls need ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
    }

    static void clear() {
        synchronized (LOCK) {
            REQUESTS.clear();
            lastLocation = null;
        }
    }
}
