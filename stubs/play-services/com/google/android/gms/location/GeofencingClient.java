// Stand-in for Google Play services' GeofencingClient, written for this SDK.
package com.google.android.gms.location;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the geofences the app registered, each with the PendingIntent its events go to. The
 * registry is device-wide (static), so every client instance sees the same geofences; the host
 * reads it and fires events itself (see GeofencingEvent.createIntent).
 */
public class GeofencingClient {

    private record Registration(Geofence geofence, PendingIntent pendingIntent) {
    }

    /** By request id, in registration order. A new geofence with a known id replaces the old one. */
    private static final Map<String, Registration> REGISTERED = new LinkedHashMap<>();

    private final Context context;

    GeofencingClient(Context context) {
        this.context = context;
    }

    /** Throws SecurityException without ACCESS_FINE_LOCATION. */
    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Geofencing needs ACCESS_FINE_LOCATION");
        }
        synchronized (REGISTERED) {
            for (Geofence geofence : request.getGeofences()) {
                REGISTERED.remove(geofence.getRequestId());
                REGISTERED.put(geofence.getRequestId(), new Registration(geofence, pendingIntent));
            }
        }
        return Task.forResult(null);
    }

    /** Drops every geofence registered with this PendingIntent. */
    public Task<Void> removeGeofences(PendingIntent pendingIntent) {
        synchronized (REGISTERED) {
            REGISTERED.values().removeIf(r -> r.pendingIntent().equals(pendingIntent));
        }
        return Task.forResult(null);
    }

    /** Host side: the geofences currently registered, oldest first. */
    public List<Geofence> getRegisteredGeofences() {
        List<Geofence> list = new ArrayList<>();
        synchronized (REGISTERED) {
            for (Registration registration : REGISTERED.values()) {
                list.add(registration.geofence());
            }
        }
        return list;
    }

    /** Host side: where events for this geofence go, or null when it is not registered. */
    public PendingIntent getPendingIntent(String requestId) {
        synchronized (REGISTERED) {
            Registration registration = REGISTERED.get(requestId);
            return registration == null ? null : registration.pendingIntent();
        }
    }

    static Geofence findRegistered(String requestId) {
        synchronized (REGISTERED) {
            Registration registration = REGISTERED.get(requestId);
            return registration == null ? null : registration.geofence();
        }
    }

    static void clear() {
        synchronized (REGISTERED) {
            REGISTERED.clear();
        }
    }
}
