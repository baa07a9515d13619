/*
 * Connects location updates to geofences. Each non-null location is stored, the geofences are
 * rebuilt around it, and the location is passed to every registered listener. A geofence trigger
 * restarts the location monitor. start registers this object with the location monitor, the
 * mock-location guard and the geofence monitor, and stop clears those registrations after stopping
 * location updates and geofences. The listener set is changed only through posts to the supplied
 * handler.
 */
package io.alderix.sdk.core.detection.virtual;

import android.os.Handler;
import android.util.Log;

import io.alderix.sdk.core.detection.virtual.geofence.GeofenceMonitor;
import io.alderix.sdk.core.detection.virtual.geofence.GeofenceTriggerListener;
import io.alderix.sdk.core.detection.virtual.location.LastLocationHolder;
import io.alderix.sdk.core.detection.virtual.location.LocationUpdateListener;
import io.alderix.sdk.core.detection.virtual.location.LocationMonitor;
import io.alderix.sdk.core.detection.virtual.location.MockLocationGuard;
import io.alderix.sdk.core.detection.virtual.snapshot.LocationSnapshot;

import java.util.HashSet;

public class VirtualDetector implements GeofenceTriggerListener, LocationUpdateListener {
    private static final String TAG = VirtualDetector.class.getSimpleName();
    private LocationMonitor locationProvider;
    private MockLocationGuard mockLocationGuard;
    private GeofenceMonitor geofenceManager;
    private LastLocationHolder locationStore;
    /**
     * Changed only inside handler posts; onLocation loops over a copy.
     */
    private HashSet<LocationUpdateListener> listeners;
    private Handler handler;

    public VirtualDetector(LocationMonitor locationProvider,
                           MockLocationGuard mockLocationGuard,
                           GeofenceMonitor geofenceManager,
                           LastLocationHolder locationStore,
                           Handler handler) {

        this.locationProvider = locationProvider;
        this.mockLocationGuard = mockLocationGuard;
        this.geofenceManager = geofenceManager;
        this.locationStore = locationStore;
        this.handler = handler;
        this.listeners = new HashSet<>();
    }

    public void start() {
        locationProvider.start();
        locationProvider.setListener(this);
        mockLocationGuard.setCallback(this);
        geofenceManager.setListener(this);
    }

    public void stop() {
        locationProvider.stop();
        geofenceManager.stop();
        locationProvider.setListener(null);
        mockLocationGuard.setCallback(null);
        geofenceManager.setListener(null);
    }

    /**
     * The add takes effect only when the handler runs the post, so a location arriving before then
     * is not delivered to this listener.
     */
    public void addListener(final LocationUpdateListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!listeners.contains(listener)) {
                    listeners.add(listener);
                }
            }
        });
    }

    public void removeListener(final LocationUpdateListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listeners.contains(listener)) {
                    listeners.remove(listener);
                }
            }
        });
    }

    @Override
    public void onTriggered() {
        // Stopping and then starting restarts location updates each time a geofence fires.
        locationProvider.stop();
        locationProvider.start();
    }

    @Override
    public void onLocation(LocationSnapshot location) {
        // A null location leaves the stored location, the geofences and the listeners untouched.
        if (location == null) {
            Log.d(TAG, "Location updated is null; return");
            return;
        }

        Log.d(TAG, "Location flushed " + location);
        locationStore.setLocation(location);
        // Geofences are cleared before start, so they are rebuilt around the new location.
        geofenceManager.stop();
        geofenceManager.start(location);

        // Looping over a copy keeps the loop unaffected if the set changes while listeners run.
        HashSet<LocationUpdateListener> prevListeners = new HashSet<>(listeners);
        for (LocationUpdateListener listener : prevListeners) {
            listener.onLocation(location);
        }
    }
}
