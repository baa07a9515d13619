/*
 * Runs beacon ranging through AltBeacon's BeaconManager while Bluetooth is on. start registers the
 * monitor as range notifier, hands it the nearby notifier, then binds the consumer; stop undoes
 * these steps in reverse. The Bluetooth callbacks start or stop the service only after
 * onSDKStarting has set the enabled flag. All four fields come from
 * AldeRixRealBeaconService_MembersInjector and must be filled before start or stop.
 */
package io.alderix.sdk.service;

import android.util.Log;

import io.alderix.sdk.beaconsnearby.BeaconNearbyMonitor;
import io.alderix.sdk.beaconsnearby.BeaconNearbyNotifier;
import io.alderix.sdk.listener.BluetoothStateListener;
import io.alderix.sdk.listener.SDKEventListener;
import io.alderix.sdk.misc.Utils;

import javax.inject.Inject;

import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;

public class AldeRixRealBeaconService implements AldeRixService, BluetoothStateListener, SDKEventListener {

    private final static String TAG = AldeRixRealBeaconService.class.getSimpleName();

    @Inject
    BeaconManager beaconManager;

    @Inject
    BeaconConsumer beaconConsumer;

    @Inject
    BeaconNearbyNotifier beaconNearbyNotifier;

    @Inject
    BeaconNearbyMonitor monitor;

    /**
     * This is true from a successful start until the next stop; a start refused because Bluetooth
     * is off leaves it false.
     */
    private boolean started;
    /**
     * SDK start and stop events set this flag. It gates only the Bluetooth callbacks, not direct
     * calls to start or stop.
     */
    private boolean sdkEnabled;

    public AldeRixRealBeaconService() {

    }

    @Override
    public void start() {
        if (!isRunning()) {
            // With Bluetooth off nothing is registered and started stays false, so a later
            // onBluetoothTurnedOn can try again.
            if (Utils.isBluetoothAdapterOn()) {
                beaconManager.addRangeNotifier(monitor);
                monitor.setBeaconNearbyNotifier(beaconNearbyNotifier);
                // Binding comes last, after the monitor is registered and wired to the notifier,
                // so range results already have a receiver.
                beaconManager.bind(beaconConsumer);
                started = true;
                Log.d(TAG, "AldeRixRealBeaconService has started...");
            } else {
                Log.w(TAG,
                        "AldeRixRealBeaconService failed to start with bluetooth currently turned off...the service will automatically start once bluetooth is turned on.");
            }
        }
    }

    @Override
    public void stop() {
        if (isRunning()) {
            // Unbinding first stops ranging before the notifier is cleared and the monitor is
            // unregistered.
            beaconManager.unbind(beaconConsumer);
            monitor.setBeaconNearbyNotifier(null);
            beaconManager.removeRangeNotifier(monitor);
            started = false;
            Log.d(TAG, "AldeRixRealBeaconService has been stopped!");
        }
    }

    @Override
    public void onBluetoothTurnedOff() {
        // While the SDK is disabled, a service started by a direct call is left running here.
        if (!sdkEnabled) { return; }
        stop();
    }

    @Override
    public void onBluetoothTurnedOn() {
        if (!sdkEnabled) { return; }

        start();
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
}
