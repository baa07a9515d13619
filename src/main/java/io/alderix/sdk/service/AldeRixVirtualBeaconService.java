/*
 * Drives location-based tracking through a LocationMonitor, connecting it and attaching the
 * listener only while location services are on and permission is granted. The location and
 * permission callbacks start or stop it. Starts are gated by the SDK-enabled flag, which
 * onSDKStarting sets and onSDKStopping clears. The started flag makes start and stop no-ops when
 * repeated, and the four injected fields must be set before any call.
 */
package io.alderix.sdk.service;

import android.content.Context;
import android.util.Log;

import io.alderix.sdk.AldeRixPermissionManager;
import io.alderix.sdk.listener.LocationStateListener;
import io.alderix.sdk.listener.PermissionsStateListener;
import io.alderix.sdk.listener.SDKEventListener;
import io.alderix.sdk.misc.Utils;
import io.alderix.sdk.virtual.LocationMonitor;
import io.alderix.sdk.virtual.LocationMonitorListener;

import javax.inject.Inject;

public class AldeRixVirtualBeaconService implements AldeRixService, LocationStateListener,
    SDKEventListener, PermissionsStateListener {

    private final static String TAG = AldeRixVirtualBeaconService.class.getSimpleName();

    @Inject
    LocationMonitor locationMonitor;

    @Inject
    LocationMonitorListener locationMonitorListener;

    @Inject
    AldeRixPermissionManager permissionManager;

    @Inject
    Context context;

    /**
     * This stays true from a successful start until stop, which acts only while it is set.
     */
    private boolean started;
    /**
     * This gates the location callbacks and onPermissionsEnabled; it does not stop a direct call
     * to start.
     */
    private boolean sdkEnabled;

    @Override
    public void start() {
        if (!isRunning()) {
            // Both conditions are checked on every start. A permission grant while location is off
            // therefore leaves the service stopped until onLocationServiceEnabled tries again.
            if (Utils.isLocationEnabled(context) && permissionManager.isPermissionGranted(context)) {
                locationMonitor.connect();
                // Connecting happens before the listener is added; stop disconnects before
                // removing it.
                locationMonitor.addLocationListener(locationMonitorListener);
                started = true;
                Log.d(TAG, "AldeRixVirtualBeaconService has started...");
            } else {
                Log.w(TAG,
                        "AldeRixVirtualBeaconService failed to start with location service currently turned off...the service will automatically start once location service is turned on.");
            }
        }
    }

    @Override
    public void stop() {
        if (isRunning()) {
            locationMonitor.disconnect();
            locationMonitor.removeLocationListener(locationMonitorListener);
            started = false;
            Log.d(TAG, "AldeRixVirtualBeaconService has been stopped!");
        }
    }

    @Override
    public void onLocationServiceEnabled() {
        if (!sdkEnabled) {
            return;
        }

        start();
    }

    @Override
    public void onLocationServiceDisabled() {
        // If start was called directly while the SDK was disabled, this return leaves the monitor
        // connected.
        if (!sdkEnabled) { return; }

        stop();
    }

    @Override
    public boolean isRunning() {
        return started;
    }

    @Override
    public void onSDKStarting() {
        sdkEnabled = true;
    }

    @Override
    public void onSDKStopping() {
        sdkEnabled = false;
    }

    @Override
    public void onSDKReset() {

    }

    /**
     * Revoking stops the service whatever the SDK state; granting starts it only while the SDK is
     * enabled, like the location callbacks.
     */
    @Override
    public void onPermissionsRevoked() {
        stop();
    }

    @Override
    public void onPermissionsEnabled() {
        if (!sdkEnabled) { return; }

        start();
    }
}
