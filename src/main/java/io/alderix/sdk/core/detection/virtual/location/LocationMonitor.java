/*
 * Drives fused location updates delivered by broadcast to LocationManagerBroadcastReciever. start
 * first reports the cached last location, then enables periodic updates. Updates are requested
 * only while enabled, with permission held and after the settings check succeeds. Location jobs
 * reach onLocation through LocationDispatcher. onLocation forwards snapshots to the
 * LocationUpdateListener only while enabled; otherwise it stops updates. Location-enabled and
 * permission-granted events retry the request through the same guarded path.
 */
package io.alderix.sdk.core.detection.virtual.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import io.alderix.sdk.android.jobs.JobCallback;
import io.alderix.sdk.core.detection.virtual.snapshot.LocationSnapshot;
import io.alderix.sdk.events.listener.LifecycleListener;
import io.alderix.sdk.events.listener.PermissionListener;
import io.alderix.sdk.permissions.PermissionManager;

public class LocationMonitor implements
        LocationDispatcher.LocationJobListener,
        LifecycleListener,
        PermissionListener
{

    private static final String TAG = LocationMonitor.class.getSimpleName();

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT. Requesting and removing updates both use this one
     * intent.
     */
    private PendingIntent pendingIntent;
    private FusedLocationProviderClient locationClient;
    private SettingsClient settingsClient;

    private LocationUpdateListener listener;

    private PermissionManager permissionManager;

    /**
     * Set in enable and cleared only by removeUpdates. It gates requestUpdates and onLocation.
     */
    private boolean enabled;

    private Context context;
    private Handler handler;

    public LocationMonitor(
            PermissionManager permissionManager,
            FusedLocationProviderClient locationClient,
            SettingsClient settingsClient,
            Context context,
            Handler handler
    ) {
        this.locationClient = locationClient;
        this.settingsClient = settingsClient;
        this.context = context;
        this.handler = handler;
        this.permissionManager = permissionManager;

        Intent intent = new Intent(context, LocationManagerBroadcastReciever.class);
        intent.setAction("io.alderix.sdk.location.action");
        pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public void setListener(LocationUpdateListener listener) {
        this.listener = listener;
    }

    /**
     * The last-location lookup runs on every call. The update request, by contrast, happens only
     * on the first call after a stop.
     */
    public void start() {

        requestLastLocation(new LastLocationListener() {
            @Override
            public void onLastLocation(Location location) {

                if(location != null) {
                    notifyListener(new LocationSnapshot(location));
                }

            }
        });

        // A second start while already enabled returns inside enable without requesting updates
        // again.
        enable();

    }

    public void stop() {
        Log.d(TAG, "Stopping location update");
        removeUpdates();
    }

    private void enable() {

        if(enabled) {
            return;
        }

        enabled = true;

        requestUpdates();

    }

    /**
     * Also reached from onLocationEnabled and onPermissionsGranted. The enabled check keeps those from
     * starting updates before start().
     */
    @SuppressWarnings("MissingPermission")
    private void requestUpdates() {

        if(!enabled) {
            Log.e(TAG, "startLocationUpdate: attempt to enable but im not started returned");
            return;
        }

        if(!permissionManager.isPermissionGranted(context)) {
            Log.e(TAG, "startLocationUpdate: Permission not granted. It will restart once permission are granted");
            return;
        }

        LocationRequest request = createLocationRequest();
        LocationSettingsRequest settingsRequest = buildSettingsRequest(request);
        checkSettingsAndRequest(settingsRequest, request);
    }

    /**
     * Removing by PendingIntent cancels every update requested through it. Clearing enabled makes
     * later events stop instead of notify.
     */
    private void removeUpdates() {
        locationClient.removeLocationUpdates(pendingIntent);
        enabled = false;
    }

    private void notifyListener(LocationSnapshot location) {
        if(listener != null) {
            listener.onLocation(location);
        }
    }

    /**
     * Without permission, this returns with no callback. On success, the result is posted to the
     * handler, and the location may be null. A failure is only logged.
     */
    @SuppressWarnings("MissingPermission")
    private void requestLastLocation(final LastLocationListener listener) {

        if(!permissionManager.isPermissionGranted(context)) {
            Log.e(TAG, "getLocation: Permission not granted");
            return;
        }

        locationClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(final Location location) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onLastLocation(location);
                    }
                });
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.e(TAG, "getLocation:onFailure", e);
            }
        });
    }

    /**
     * Updates every 300000 ms (5 minutes), but no faster than every 120000 ms (2 minutes), at
     * balanced power accuracy.
     */
    private LocationRequest createLocationRequest() {
        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(300000L);
        mLocationRequest.setFastestInterval(120000L);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        return mLocationRequest;
    }

    private LocationSettingsRequest buildSettingsRequest(LocationRequest locationRequest) {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        return builder.build();
    }

    @SuppressWarnings("MissingPermission")
    private void checkSettingsAndRequest(
            LocationSettingsRequest settingsRequest,
            final LocationRequest locationRequest
    ) {
        // Updates are requested only after the device's location settings satisfy the request. A
        // failure only logs the status code, so a retry depends on later location or permission
        // events.
        settingsClient.checkLocationSettings(settingsRequest)
                .addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
                    @Override
                    public void onSuccess(LocationSettingsResponse locationSettingsResponse) {

                        Log.i(TAG, "startLocationUpdates: All location settings are satisfied.");

                        // Permission is checked again because it can be revoked while the
                        // asynchronous settings check is pending.
                        if(!permissionManager.isPermissionGranted(context)) {
                            Log.e(TAG, "startLocationUpdates: Permission not granted, it wil attempt to restart when permission is granted");
                            return;
                        }
                        locationClient.requestLocationUpdates(locationRequest, pendingIntent);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        int statusCode = ((ApiException) e).getStatusCode();
                        Log.e(TAG, "startLocationUpdates: Location settings are not satisfied It wil attempt to restart when location settings are satisfied. " + statusCode);

                    }
                });
    }

    @Override
    public void onLocationEnabled() {
        requestUpdates();
    }

    @Override
    public void onLocationDisabled() {

    }

    /**
     * An update that arrives after stop calls stop again to remove the intent's updates. The
     * callback completes in both branches, so the job finishes.
     */
    @Override
    public void onLocation(LocationSnapshot location, JobCallback callback) {

        if(enabled) {
            notifyListener(location);
        } else {
            Log.d(TAG, "Received location pending intent event while im stopped. force disable");
            stop();
        }

        callback.onComplete();
    }

    @Override
    public void onPermissionsGranted() {
        requestUpdates();
    }

    @Override
    public void onPermissionsRevoked() {
    }

    /**
     * Receives the last-known location on the handler's thread; the value may be null.
     */
    private interface LastLocationListener {
        void onLastLocation(Location location);
    }


}
