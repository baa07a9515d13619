/*
 * Wraps the fused location provider behind a Google API client, filters each incoming fix and
 * passes the accepted ones to registered listeners. Connecting leads to onConnected, which asks
 * for balanced-power updates once permission is granted. Connect, disconnect, listener changes,
 * mock injection and delivery are all posted to the supplied handler, so they run in order on that
 * handler's thread. setCurrentLocation injects a mock fix that then takes the same delivery path
 * as real updates.
 */
package io.alderix.sdk.virtual;

import android.app.AppOpsManager;
import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import io.alderix.sdk.AldeRixPermissionManager;

import java.util.HashSet;

public class LocationMonitor implements GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks,
        LocationListener {

    private static final String TAG =  LocationMonitor.class.getSimpleName();

    public static final String MOCK_LOCATION_PROVIDER = "MOCK_PROVIDER";

    /**
     * Maximum age in milliseconds (20 s) a non-mock fix may have and still be accepted.
     */
    private static final long MIN_TIME                          = 20000;
    /**
     * Largest accuracy radius, in meters, accepted for a non-mock fix.
     */
    private static final long MINIMUM_CIRCLE_RADUIS             = 105;
    /**
     * Requested update interval: 5 × 60 × 1000 = 300000 ms; the fastest interval below works out
     * to 120000 ms.
     */
    private static final long LOCATION_INTERVAL_TIME            = 5 * 60 * 1000;
    private static final long LOCATION_FASTEST_INTERVAL_TIME    = 2 * 60 * 1000;

    private GoogleApiClient googleApiClient;
    private FusedLocationProviderApi api;
    /**
     * Listeners that receive accepted fixes; added and removed only inside handler runnables.
     */
    private HashSet<LocationMonitorListener> callBacks;
    /**
     * Most recent fix that passed isAccurateLocation, or null after mock mode is cleared.
     */
    private Location lastLocation;
    private AldeRixPermissionManager aldeRixPermissionManager;
    private Context context;
    private Handler handler;

    public LocationMonitor(AldeRixPermissionManager aldeRixPermissionManager, Context context, Handler handler) {

        googleApiClient = new GoogleApiClient.Builder(context).addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).addApi(LocationServices.API).build();

        this.context = context;

        this.handler = handler;

        callBacks = new HashSet<>();

        api = LocationServices.FusedLocationApi;

        this.aldeRixPermissionManager = aldeRixPermissionManager;
    }

    /**
     * Posting keeps connection changes in order with the other work queued on the handler.
     */
    public void disconnect() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (googleApiClient.isConnected()) {
                    Log.d(TAG, "Location api disconnected");
                    googleApiClient.disconnect();
                }
            }
        });
    }

    public void connect() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!googleApiClient.isConnected()) {
                    Log.d(TAG, "Location api reconnected");
                    googleApiClient.connect();
                }
            }
        });
    }

    public void addLocationListener(final LocationMonitorListener callBack) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBacks.add(callBack);
            }
        });
    }

    public void removeLocationListener(final LocationMonitorListener callBack) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBacks.remove(callBack);
            }
        });

    }

    public Location getLastLocation() {
        return lastLocation;
    }

    /**
     * On M and later this checks the mock-location app-op for this uid and package; on earlier
     * versions any secure-setting value other than "0" counts as enabled. Any exception, such as a
     * null setting value, leaves the result false.
     */
    public boolean isMockLocationEnabled() {
        boolean isMockLocation = false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                AppOpsManager opsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                int uuid = android.os.Process.myUid();
                isMockLocation = (opsManager.checkOp(AppOpsManager.OPSTR_MOCK_LOCATION, uuid, context.getPackageName())==AppOpsManager.MODE_ALLOWED);
            }
            else {
                isMockLocation = !Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION).equals("0");
            }
        } catch (Exception e) {
        }
        return isMockLocation;
    }

    /**
     * A null location turns mock mode off and clears lastLocation. A non-null one is tagged,
     * pushed to the fused provider and delivered to listeners. Nothing happens when mock locations
     * are disabled, permission is missing or the client is not connected.
     */
    public void setCurrentLocation(final Location location) {

        if (!isMockLocationEnabled())
            return;

        handler.post(new Runnable() {
            @Override
            public void run() {

                if (!aldeRixPermissionManager.isPermissionGranted(context)) {
                    return;
                }

                if (!googleApiClient.isConnected()) {
                    return;
                }

                if (location == null) {
                    api.setMockMode(googleApiClient, false);
                    lastLocation = null;
                }
                else{
                    // This tag lets isAccurateLocation accept the fix without the age and accuracy
                    // checks.
                    location.setProvider(MOCK_LOCATION_PROVIDER);

                    api.setMockMode(googleApiClient, true);

                    api.setMockLocation(googleApiClient, location);

                    // Delivers the fix straight away rather than waiting for the provider to
                    // report it back.
                    onLocationChanged(location);
                }
            }
        });
    }

    /**
     * Without permission no updates are requested for this connection, so listeners hear nothing.
     */
    public void onConnected(Bundle bundle) {
        if (!aldeRixPermissionManager.isPermissionGranted(context)) {
            return;
        }

        LocationRequest request = new LocationRequest();
        request.setInterval(LOCATION_INTERVAL_TIME);
        request.setFastestInterval(LOCATION_FASTEST_INTERVAL_TIME);
        request.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        if (isMockLocationEnabled()) //Turn mock mode off so updates come from the real provider.
            api.setMockMode(googleApiClient, false);

        api.requestLocationUpdates(googleApiClient, request, this);
        // Asks the provider to deliver any batched locations at once.
        api.flushLocations(googleApiClient);
    }

    public void onConnectionSuspended(int i) {}

    public void onConnectionFailed(ConnectionResult connectionResult) {}

    public void onLocationChanged(final Location location) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Location Updated " +  location);
                flushLocation(location);
            }
        });
    }

    private void flushLocation(final Location location) {

        if (isAccurateLocation(location)) {
            lastLocation = location;
            Log.d(TAG, "Location flushed " +  location);
            HashSet<LocationMonitorListener> locationCallBacks;
            // Looping over a copy keeps the loop unaffected if callBacks changes during a
            // callback.
            locationCallBacks = new HashSet<>(callBacks);
            for (LocationMonitorListener callBack : locationCallBacks) {
                callBack.didUpdateLocation(location);
            }
        }

    }

    /**
     * A real fix that is 15 s old with 80 m accuracy passes. One that is 25 s old fails on age,
     * and one with 150 m accuracy fails on radius. Accuracy is cut down to an int first, so 105.9
     * m becomes 105 and passes.
     */
    private boolean isAccurateLocation(final Location location) {

        if (location == null) {
            return false;
        }

        // Fixes tagged by setCurrentLocation, or flagged as mock by the platform on API 18 and
        // later, skip the age and accuracy checks.
        if (location.getProvider().equals(MOCK_LOCATION_PROVIDER) || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && location.isFromMockProvider())){
            return true;
        }

        long now = System.currentTimeMillis();

        long locationAge = now - location.getTime();

        if (locationAge > MIN_TIME) {
            return false;
        }

        int newAccuracy = (int) location.getAccuracy();

        // A negative accuracy is treated as invalid and rejected.
        if (newAccuracy < 0) {
            return false;
        }

        if (newAccuracy <= MINIMUM_CIRCLE_RADUIS){
            return true;
        }

        return false;
    }






}
