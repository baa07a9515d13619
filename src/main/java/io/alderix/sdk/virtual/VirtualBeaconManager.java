/*
 * Turns a set of circular regions into Google Play services geofences and reports their enter and
 * exit transitions to a VirtualRegionMonitor. The constructor builds a location-services API
 * client and a broadcast PendingIntent for a private action, and registers this object as the
 * receiver for that action. bind() stores a consumer and starts connecting. Once connected, the
 * consumer is told through onVirtualBeaconServiceConnect, and startMonitoringRegions() can then
 * replace the registered geofences. Transition broadcasts and connection callbacks are reposted to
 * the SDK handler, so the monitor and consumer are called on that handler's thread.
 */
package io.alderix.sdk.virtual;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

import io.alderix.sdk.AldeRixContext;
import io.alderix.sdk.AldeRixPermissionManager;
import io.alderix.sdk.model.CircularRegion;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class VirtualBeaconManager
    extends BroadcastReceiver
    implements ResultCallback<Status>,
    GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = VirtualBeaconManager.class.getSimpleName();
    /**
     * The same action string builds both the PendingIntent and the IntentFilter, which is how
     * geofence broadcasts come back to this receiver. Changing one without the other stops
     * transitions from arriving.
     */
    private static final String ACTION_GEOFENCE_TRANSITION = "io.alderix.sdk.ACTION_GEOFENCE_TRANSITION";

    private final GoogleApiClient googleApiClient;
    /**
     * One PendingIntent serves both adding and removing geofences, which is how removeGeofences
     * finds everything registered earlier.
     */
    private final PendingIntent geofencePendingIntent;

    private AldeRixPermissionManager aldeRixPermissionManager;
    private VirtualRegionMonitor virtualRegionMonitor;
    private VirtualBeaconConsumer virtualBeaconConsumer;
    private Handler alderixSDKHandler;
    private AldeRixContext aldeRixContext;

    public VirtualBeaconManager(final AldeRixContext aldeRixContext, Handler handler, final AldeRixPermissionManager aldeRixPermissionManager) {

        Context context = aldeRixContext.getApplicationContext();
        googleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        // Request code 0 with FLAG_UPDATE_CURRENT means that building the same intent again
        // returns the matching existing PendingIntent rather than a second one.
        geofencePendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_GEOFENCE_TRANSITION), PendingIntent.FLAG_UPDATE_CURRENT);
        alderixSDKHandler = handler;
        this.aldeRixContext = aldeRixContext;
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_GEOFENCE_TRANSITION);
        // RECEIVER_NOT_EXPORTED exists from API 33 and keeps broadcasts from other apps away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(this, filter);
        }
        this.aldeRixPermissionManager = aldeRixPermissionManager;
    }

    /**
     * Set the monitor that has to receive notifications when geofence transition occurs.
     *
     * @param monitor Virtual region monitor object or null
     */
    public void setVirtualRegionMonitor(VirtualRegionMonitor monitor) {

        // While this is null, received transitions and event errors are ignored.
        this.virtualRegionMonitor = monitor;
    }

    /**
     * Disconnect the Google API client.
     */
    public void unbind(VirtualBeaconConsumer virtualBeaconConsumer) {

        // Only the client connection is closed. The stored consumer and monitor stay set, so a
        // later bind() replaces the consumer and reconnects.
        this.googleApiClient.disconnect();
    }

    /**
     * Bind the provided {@link VirtualBeaconConsumer} to Google API client.
     *
     * @param virtualBeaconConsumer Virtual beacon consumer object
     */
    public void bind(VirtualBeaconConsumer virtualBeaconConsumer) {

        // The consumer is stored before connecting so that onConnected can notify it. If the
        // client is already connected, no new onConnected arrives and this call does not notify
        // the consumer.
        this.virtualBeaconConsumer = virtualBeaconConsumer;

        if (!googleApiClient.isConnected()) {
            googleApiClient.connect();
        }
    }

    /**
     * Start monitoring the supplied regions, removing any other active
     * regions, if there are any.
     *
     * @param regions Set of {@link CircularRegion} objects.
     */
    public void startMonitoringRegions(Set<? extends CircularRegion> regions) {

        // Both guards return silently. Calling this before onConnected or without permission
        // registers nothing and leaves earlier geofences in place.
        if (!googleApiClient.isConnected()) {
            return;
        }

        if (!aldeRixPermissionManager.isPermissionGranted(aldeRixContext.getApplicationContext())) {
            return;
        }

        // All geofences tied to this PendingIntent are removed before adding, which makes each
        // call a full replacement. An empty or null set therefore just clears monitoring.
        LocationServices.GeofencingApi.removeGeofences(googleApiClient, geofencePendingIntent);

        if ((regions == null) || regions.isEmpty()) {
            return;
        }

        List<Geofence> geofences = new ArrayList<>();
        for (CircularRegion circularRegion : regions) {
            // Each region's id becomes the geofence request id that onReceive later passes to the
            // monitor. Both enter and exit transitions are requested, and the geofence never
            // expires.
            geofences.add(new Geofence.Builder()
                    .setRequestId(circularRegion.getId())
                    .setCircularRegion(circularRegion.getLat(), circularRegion.getLng(), circularRegion.getRadius())
                    .setExpirationDuration(Geofence.NEVER_EXPIRE)
                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                    .setNotificationResponsiveness(aldeRixContext.getGeofenceNotificationResponsiveness())
                    .build());
            Log.d(TAG, "Monitoring circular region: " + circularRegion);
        }

        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        builder.addGeofences(geofences);
        LocationServices.GeofencingApi.addGeofences(googleApiClient, builder.build(), geofencePendingIntent)
                .setResultCallback(this);
    }

    @Override
    public void onResult(Status status) {

        // Success is ignored. Any failure falls into the default branch and is logged with its
        // numeric status code.
        if (!status.isSuccess()) {
            switch (status.getStatusCode()) {
                default:
                    Log.e(TAG, "Adding geofences failed, code: " + status.getStatusCode());
                    break;
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // The event is parsed on the broadcast thread, but the monitor field is read and called
        // only on the SDK handler.
        final GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        alderixSDKHandler.post(new Runnable() {

            @Override
            public void run() {
                if (virtualRegionMonitor != null) {
                    if (geofencingEvent.hasError()) {
                        Log.e(TAG, "Error while retrieving event, code: " + geofencingEvent.getErrorCode());
                    } else if (geofencingEvent.getTriggeringGeofences() != null) {
                        // Every triggering geofence is reported.
                        Iterator<Geofence> iterator = geofencingEvent.getTriggeringGeofences().iterator();
                        while (iterator.hasNext()) {
                            Geofence cur = iterator.next();
                            // One event carries a single transition type for all of its triggering
                            // geofences, so each id gets the same call. For example, two regions
                            // entered together give two didEnterCircularRegion calls.
                            switch (geofencingEvent.getGeofenceTransition()) {
                                case Geofence.GEOFENCE_TRANSITION_ENTER:
                                    virtualRegionMonitor.didEnterCircularRegion(cur.getRequestId());
                                    break;
                                case Geofence.GEOFENCE_TRANSITION_EXIT:
                                    virtualRegionMonitor.didExitCircularRegion(cur.getRequestId());
                                    break;
                                default:
                                    Log.e(TAG, "Invalid transition type: " + geofencingEvent.getGeofenceTransition());
                                    break;
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onConnected(Bundle bundle) {

        // The consumer is notified on the handler thread, and only if bind() has stored one.
        alderixSDKHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Connection established!");
                if (virtualBeaconConsumer != null) {
                    virtualBeaconConsumer.onVirtualBeaconServiceConnect();
                }
            }
        });
    }

    @Override
    public void onConnectionSuspended(int i) {

        // Suspension and failure are only logged; the consumer receives no callback for either.
        alderixSDKHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Connection suspended");
            }
        });
    }

    @Override
    public void onConnectionFailed(final ConnectionResult connectionResult) {

        alderixSDKHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + connectionResult.getErrorCode());
            }
        });
    }
}
