/*
 * Runs location-based detection. start attaches the given location listener to VirtualDetector and
 * then starts it, and stop detaches the listener and stops the detector. The running flag makes a
 * repeated start or stop call do nothing.
 */
package io.alderix.sdk.core.service;

import android.util.Log;

import io.alderix.sdk.core.detection.virtual.VirtualDetector;
import io.alderix.sdk.core.detection.virtual.location.LocationUpdateListener;

public class VirtualBeaconService implements BeaconService {

    private static final String logTag = VirtualBeaconService.class.getSimpleName();

    private VirtualDetector detector;
    private LocationUpdateListener locationListener;

    private boolean running;

    public VirtualBeaconService(VirtualDetector detector,
                                LocationUpdateListener locationListener) {
        this.detector = detector;
        this.locationListener = locationListener;
    }

    @Override
    public void start() {
        if (isRunning()) return;
        detector.addListener(locationListener);
        detector.start();
        running = true;
        Log.d(logTag, "AldeRixVirtualBeaconService has started...");
    }

    @Override
    public void stop() {
        if (!isRunning()) return;
        detector.removeListener(locationListener);
        detector.stop();
        running = false;
        Log.d(logTag, "AldeRixVirtualBeaconService has been stopped!");
    }

    public boolean isRunning() {
        return running;
    }
}
