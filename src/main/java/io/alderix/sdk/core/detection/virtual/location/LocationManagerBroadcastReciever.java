/*
 * Receives the fused-location update broadcasts that LocationMonitor's PendingIntent delivers. The
 * most recent location in each result is forwarded to the job manager as a LocationSnapshot.
 * Intents with another action, without a location result or with a null last location produce no
 * call.
 */
package io.alderix.sdk.core.detection.virtual.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.location.LocationResult;

import io.alderix.sdk.AlderixSdk;
import io.alderix.sdk.core.detection.virtual.snapshot.LocationSnapshot;

import java.util.List;

public class LocationManagerBroadcastReciever extends BroadcastReceiver {

    private static final String TAG = LocationManagerBroadcastReciever.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        // The same action string that LocationMonitor sets on its PendingIntent.
        if (!intent.getAction().equals("io.alderix.sdk.location.action")) {
            return;
        }

        Log.d(TAG, "Received location event");
        // Any exception from extraction, conversion or the job manager is caught and printed, so
        // onReceive does not throw.
        try {

            LocationResult result = LocationResult.extractResult(intent);

            if (result != null) {
                List<Location> locations = result.getLocations();
                Log.d(TAG, "Received location event with locations: " + locations);

                // A result may batch several locations. Every location is logged, but only the
                // last one is sent.
                Location location = result.getLastLocation();
                Log.d(TAG, "Received location event with lastlocation: " + location);

                if (location != null) {
                    LocationSnapshot snapshot = new LocationSnapshot(location);

                    Log.d(TAG, "Lastlocation after conversion: " + snapshot);

                    AlderixSdk.getComponents().getJobManager().sendLocation(snapshot);

                }
            } else {
                Log.d(TAG, "Received null locationn");
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
