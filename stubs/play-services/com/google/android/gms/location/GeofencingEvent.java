// Stand-in for Google Play services' GeofencingEvent, written for this SDK.
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A geofence transition (or an error) as carried by the Intent sent to the app's PendingIntent.
 * The host builds that Intent with createIntent and sends it as fill-in.
 */
public final class GeofencingEvent {

    private static final String EXTRA_ERROR = "com.google.android.gms.location.stub.GEOFENCE_ERROR";
    private static final String EXTRA_TRANSITION = "com.google.android.gms.location.stub.GEOFENCE_TRANSITION";
    private static final String EXTRA_IDS = "com.google.android.gms.location.stub.GEOFENCE_IDS";
    private static final String EXTRA_LOCATION = "com.google.android.gms.location.stub.GEOFENCE_LOCATION";

    private final int errorCode;
    private final int transition;
    private final List<Geofence> geofences;
    private final Location location;

    private GeofencingEvent(int errorCode, int transition, List<Geofence> geofences, Location location) {
        this.errorCode = errorCode;
        this.transition = transition;
        this.geofences = geofences;
        this.location = location;
    }

    /**
     * Reads the event from the intent, or returns null when the intent carries none. Triggering
     * ids are resolved against the registered geofences; an unknown id yields a geofence that
     * only has that id.
     */
    @SuppressWarnings("deprecation")
    public static GeofencingEvent fromIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        if (intent.hasExtra(EXTRA_ERROR)) {
            return new GeofencingEvent(intent.getIntExtra(EXTRA_ERROR, -1), -1,
                    Collections.emptyList(), null);
        }
        if (!intent.hasExtra(EXTRA_TRANSITION)) {
            return null;
        }
        List<Geofence> geofences = new ArrayList<>();
        List<String> ids = intent.getStringArrayListExtra(EXTRA_IDS);
        if (ids != null) {
            for (String id : ids) {
                Geofence known = GeofencingClient.findRegistered(id);
                geofences.add(known != null ? known : new Geofence(id, 0, 0, 0));
            }
        }
        Location location = intent.getParcelableExtra(EXTRA_LOCATION);
        return new GeofencingEvent(-1, intent.getIntExtra(EXTRA_TRANSITION, -1),
                Collections.unmodifiableList(geofences), location);
    }

    public boolean hasError() {
        return errorCode != -1;
    }

    /** The error code, or -1 when the event is not an error. */
    public int getErrorCode() {
        return errorCode;
    }

    /** Geofence.GEOFENCE_TRANSITION_ENTER or _EXIT, or -1 for an error event. */
    public int getGeofenceTransition() {
        return transition;
    }

    public List<Geofence> getTriggeringGeofences() {
        return geofences;
    }

    /** The fix that triggered the transition, or null. */
    public Location getTriggeringLocation() {
        return location;
    }

    /** Host side: a fill-in Intent carrying a transition of the given geofences. */
    public static Intent createIntent(int transition, List<String> requestIds, Location triggeringLocation) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_TRANSITION, transition);
        intent.putStringArrayListExtra(EXTRA_IDS, new ArrayList<>(requestIds));
        if (triggeringLocation != null) {
            intent.putExtra(EXTRA_LOCATION, triggeringLocation);
        }
        return intent;
    }
}
