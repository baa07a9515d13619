/*
 * Receives the geofence broadcasts that GeofenceMonitor's PendingIntent delivers and turns each
 * one into work for the SDK's job manager. A matching intent is parsed into a GeofencingEvent. An
 * error ends processing after it is logged; otherwise the transition and the triggering request
 * ids are logged. When the event carries a triggering location, it is copied into a
 * LocationSnapshot and handed to sendLocation. Without one, startLocationJob is called instead.
 */
package io.alderix.sdk.core.detection.virtual.geofence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import io.alderix.sdk.AlderixSdk;
import io.alderix.sdk.core.detection.virtual.snapshot.LocationSnapshot;

import java.util.ArrayList;
import java.util.List;

public class GeofenceBroadcastReciever extends BroadcastReceiver {

    private static final String TAG = GeofenceBroadcastReciever.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        // Only the action that GeofenceMonitor sets on its PendingIntent is handled; any other
        // broadcast returns at once.
        if (!intent.getAction().equals("io.alderix.sdk.geofence.action")) {
            return;
        }

        Log.d(TAG, "Recieve geofence event");

        GeofencingEvent geofencingEvent =
                GeofencingEvent.fromIntent(intent);

        // An error event has no usable transition or location, so only its error code is logged.
        if (geofencingEvent.hasError()) {
            Log.e(TAG, "Recieve geofence error " + geofencingEvent.getErrorCode());
            return;
        }


        String detail = describeTransition(geofencingEvent.getGeofenceTransition(), geofencingEvent.getTriggeringGeofences());

        Log.d(TAG, "Recieve geofence transition detail " + detail);

        Location location = geofencingEvent.getTriggeringLocation();

        if(location != null) {

            LocationSnapshot snapshot = new LocationSnapshot(location);

            Log.d(TAG, "Recieve location from geofence:" + snapshot);

            AlderixSdk.getComponents().getJobManager().sendLocation(snapshot);
        } else {
            AlderixSdk.getComponents().getJobManager().startLocationJob();
        }

    }

    /**
     * Builds a log line from the transition name and the request ids. For example, ENTER with ids
     * a and b gives "GEOFENCE_TRANSITION_ENTER: a, b".
     */
    private String describeTransition(
            int transitionType,
            List<Geofence> triggeredGeofences
    ) {

        String transitionDescription = transitionName(transitionType);

        ArrayList triggeringGeofencesIdsList = new ArrayList();
        for (Geofence geofence : triggeredGeofences) {
            triggeringGeofencesIdsList.add(geofence.getRequestId());
        }

        String triggeredCircularRegions = TextUtils.join(", ", triggeringGeofencesIdsList);

        return transitionDescription + ": " + triggeredCircularRegions;
    }

    /**
     * Only ENTER and EXIT get names, which are the two transitions GeofenceMonitor registers. Any
     * other value, dwell included, reads as unknown.
     */
    private String transitionName(int transition) {
        switch (transition) {
            case Geofence.GEOFENCE_TRANSITION_ENTER:
                return "GEOFENCE_TRANSITION_ENTER";
            case Geofence.GEOFENCE_TRANSITION_EXIT:
                return "GEOFENCE_TRANSITION_EXIT";
            default:
                return "GEOFENCE_TRANSITION_UNKNOWN";
        }
    }

}
