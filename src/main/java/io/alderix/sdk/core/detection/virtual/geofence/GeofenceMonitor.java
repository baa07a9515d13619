/*
 * Surrounds a position with three circular geofences and reports their enter and exit events.
 * start registers the ring once per enabled period through the GeofencingClient, using a broadcast
 * PendingIntent aimed at GeofenceBroadcastReciever. stop removes everything registered with that
 * intent and clears the enabled flag. Geofence jobs reach handle through GeofenceDispatcher.
 * handle forwards a trigger to the GeofenceTriggerListener only while enabled; otherwise it tears
 * monitoring down. Region centers are computed on a sphere from the snapshot, a distance and a
 * bearing.
 */
package io.alderix.sdk.core.detection.virtual.geofence;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;

import io.alderix.sdk.android.jobs.JobCallback;
import io.alderix.sdk.core.detection.virtual.snapshot.LocationSnapshot;
import io.alderix.sdk.events.listener.LifecycleListener;
import io.alderix.sdk.events.listener.PermissionListener;
import io.alderix.sdk.model.CircularRegion;
import io.alderix.sdk.permissions.PermissionManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import static java.lang.Math.PI;
import static java.lang.Math.asin;
import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.sin;

public class GeofenceMonitor implements GeofenceDispatcher.GeofenceListener,
        LifecycleListener,
        PermissionListener
{

    private static final String TAG = GeofenceMonitor.class.getSimpleName();

    /**
     * The regions from the latest registration. buildGeofences replaces this collection and
     * removeGeofences empties it.
     */
    private Collection<CircularRegion> regions;

    private PermissionManager permissionManager;

    private GeofencingClient geofencingClient;
    private Context context;
    private Handler handler;

    /**
     * Built once with request code 0 and FLAG_UPDATE_CURRENT. Registration and removal both use
     * this same intent, so removeGeofences drops every geofence added through it.
     */
    private PendingIntent pendingIntent;

    private GeofenceTriggerListener listener;

    /**
     * Set by start and cleared by stop. Once it is set, further start calls return early until
     * stop runs.
     */
    private boolean enabled;

    public GeofenceMonitor(
            PermissionManager permissionManager,
            GeofencingClient geofencingClient,
            Context context,
            Handler handler
    ) {
        this.geofencingClient = geofencingClient;
        this.context = context;
        this.handler = handler;

        this.permissionManager = permissionManager;


        Intent intent = new Intent(context, GeofenceBroadcastReciever.class);
        intent.setAction("io.alderix.sdk.geofence.action");
        pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        regions = new ArrayList<>();
    }

    public void setListener(GeofenceTriggerListener listener) {
        this.listener = listener;
    }
    
    public void start(final LocationSnapshot snapshot) {

        if(enabled) {
            return;
        }

        enabled = true;

        registerGeofences(snapshot);
    }

    @SuppressWarnings("MissingPermission")
    private void registerGeofences(LocationSnapshot snapshot) {

        // Because start sets enabled first, this check passes on that path. It blocks registration
        // whenever monitoring is stopped.
        if(!enabled) {
            Log.e(TAG, "enable: Permission not granted. it will attempt to enable but its not started return/");
            return;
        }

        // Without permission, nothing is registered, but enabled stays true. A repeated start call
        // therefore returns before reaching here.
        if(!permissionManager.isPermissionGranted(context)) {
            Log.e(TAG, "enable: Permission not granted. it will attempt to restart when permission enabled");
            return;
        }

        List<Geofence> geofences = buildGeofences(snapshot);
        GeofencingRequest request = buildRequest(geofences);
        geofencingClient.addGeofences(request, pendingIntent);
    }

    public void stop() {
        Log.d(TAG, "Stopping geofence monitoring");
        removeGeofences();
        enabled = false;
    }

    @SuppressWarnings("MissingPermission")
    private List<Geofence> buildGeofences(LocationSnapshot snapshot) {

        List<Geofence> list = new ArrayList<>();

        // Each build computes fresh regions around the given snapshot. The geofences added to the
        // request are exactly these regions.
        regions = createRegions(snapshot);

        for (CircularRegion region : regions) {
            // Each geofence never expires and fires on both entering and exiting its circle.
            Geofence geofence = new Geofence.Builder()
                    .setRequestId(region.getId())
                    .setCircularRegion(
                            region.getLat(),
                            region.getLng(),
                            region.getRadius()
                    )
                    .setExpirationDuration(Geofence.NEVER_EXPIRE)
                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER |
                            Geofence.GEOFENCE_TRANSITION_EXIT)
                    .build();
            list.add(geofence);
        }

        return list;
    }

    private GeofencingRequest buildRequest(List<Geofence> geofences) {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        builder.addGeofences(geofences);
        return builder.build();
    }

    private void removeGeofences() {
        geofencingClient.removeGeofences(pendingIntent);
        regions.clear();
    }

    /**
     * Returns three circular regions for Geofence registration, centered around the given
     * location at bearings of 0, 120 and 240 degrees.
     */
    private Collection<CircularRegion> createRegions(LocationSnapshot location) {

        // For n = 3 circles, sin(PI/3) ≈ 0.866, so radius = 100 × 0.866 / 0.134 ≈ 646 m. Each
        // center lies 100 + 646 ≈ 746 m (0.746 km) away, and since radius / centerDistance =
        // sin(PI/n), neighbouring circles just touch. Their nearest edges sit 100 m from the
        // location. The bearings are 0, 120 and 240 degrees.
        Collection<CircularRegion> circles = new ArrayList<>(3);

        double radialDistance = 100.0;
        double circleCount = 3.0;
        double sinParameter = Math.sin(Math.PI / circleCount);
        double radius = radialDistance * sinParameter / (1 - sinParameter);
        double centerDistance = radialDistance + radius;
        double centerDistanceInKm = centerDistance / 1000;
        double bearing = 0.0;
        double bearingDeflections = 360 / circleCount;
        for (int i = 0; i < circleCount; i++) {
            // Each id joins the loop index and the current time in milliseconds, so every
            // registration produces new request ids.
            circles.add(createRegion(location, "alderix.circular" + i + "" + System.currentTimeMillis(), centerDistanceInKm, bearing, (float) radius));
            bearing += bearingDeflections;
        }

        return circles;
    }

    /**
     * Returns a circular region for Geofence registration.
     * <p>
     * The given location, radial distance (km) and bearing (degrees) specify the center
     * position of the region.
     * The given radius (meters) is the radius of the circular region.
     */

    private CircularRegion createRegion(
            final LocationSnapshot location,
            final String id,
            final double distanceFromLocation,
            final double bearing,
            final float radius
    ) {

        // Spherical destination formula. The angular distance is the km distance over the Earth
        // radius, for example 0.746 / 6371 ≈ 0.000117 rad.
        final double earthRadius = 6371.0; // radius in km

        final double angDist = distanceFromLocation / earthRadius;

        final double bearingRad = toRadians(bearing);

        final double latRad1 = toRadians(location.getLatitude());
        final double lngRad1 = toRadians(location.getLongitude());

        // Latitude and longitude of the region's center.
        final double latitude = asin(sin(latRad1) * cos(angDist) +
                cos(latRad1) * sin(angDist) * cos(bearingRad));

        // Adding 3π, taking the remainder by 2π and subtracting π wraps the result into [-π, π).
        // For example, 3.2 rad becomes about -3.083 rad.
        final double longitude = ((lngRad1 + atan2(sin(bearingRad) * sin(angDist) * cos(latRad1),
                cos(angDist) - sin(latRad1) * sin(latitude))) + 3 * PI) % (2 * PI) - PI;

        final double finalLatitude = toDegrees(latitude);

        final double finalLongitude = toDegrees(longitude);

        return new CircularRegion() {
            @Override
            public String getId() {
                return id;
            }

            @Override
            public double getLat() {
                return finalLatitude;
            }

            @Override
            public double getLng() {
                return finalLongitude;
            }

            @Override
            public float getRadius() {
                return radius;
            }
        };
    }

    private double toRadians(double degrees) {
        return degrees * (PI / 180);
    }

    private double toDegrees(double radians) {
        return radians * (180 / PI);
    }

    @Override
    public void onLocationEnabled() {
    }

    @Override
    public void onLocationDisabled() {

    }

    /**
     * A geofence job arriving after stop triggers another stop, which removes any remaining
     * registrations. The callback is completed in every branch, so the job always finishes.
     */
    @Override
    public void handle(JobCallback callback) {

        if(enabled) {
            if(listener != null) {
                listener.onTriggered();
            }
        } else {
            Log.d(TAG, "Received geofence pending intent event while im stopped. force disable");
            stop();
        }

        callback.onComplete();
    }

    @Override
    public void onPermissionsGranted() {
    }

    @Override
    public void onPermissionsRevoked() {

    }

}
