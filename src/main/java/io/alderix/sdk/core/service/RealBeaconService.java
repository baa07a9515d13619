/*
 * Runs BLE detection driven by region monitoring. start only marks the service running and asks
 * RegionMonitor to refresh. The tracker is started later, in onRegionsChanged, with the new
 * regions as UUIDs, the stored BLE beacons as a seed, and BeaconDetector as its listener. stop
 * detaches that listener and stops the tracker.
 */
package io.alderix.sdk.core.service;

import android.util.Log;

import io.alderix.sdk.sync.RegionMonitor;
import io.alderix.sdk.core.detection.BeaconDetector;
import io.alderix.sdk.core.detection.ble.beacon.NearbyBeacon;
import io.alderix.sdk.core.detection.ble.tracker.BeaconTracker;
import io.alderix.sdk.model.impl.DetectedBeacon;
import io.alderix.sdk.model.impl.MonitoringRegion;
import io.alderix.sdk.store.BeaconSetValue;

import java.util.ArrayList;
import java.util.Collection;

public class RealBeaconService implements RegionMonitor.RegionListener, BeaconService {

    private static final String logTag = RealBeaconService.class.getSimpleName();

    private RegionMonitor regionMonitor;
    private BeaconSetValue beaconStore;
    private BeaconTracker tracker;
    private BeaconDetector detector;

    private boolean running;

    public RealBeaconService(BeaconDetector detector,
                             BeaconTracker tracker,
                             RegionMonitor regionMonitor,
                             BeaconSetValue beaconStore) {
        this.detector = detector;
        this.tracker = tracker;
        this.regionMonitor = regionMonitor;
        this.beaconStore = beaconStore;
        // The service receives every region change but ignores them while it is not running.
        this.regionMonitor.setListener(this);
    }

    @Override
    public void start() {
        if (isRunning()) return;
        regionMonitor.refresh();
        running = true;
        Log.d(logTag, "AldeRixRealBeaconService has started...");
    }

    @Override
    public void stop() {
        if (!isRunning()) return;
        tracker.setListener(null);
        tracker.stop();
        running = false;
        Log.d(logTag, "AldeRixRealBeaconService has been stopped!");
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    public void onRegionsChanged(Collection<MonitoringRegion> regions) {
        if (isRunning()) {
            // The stop and start pair stops the tracker and calls refresh again. The tracker is
            // then restarted with the new regions, and its listener is attached only after it
            // starts.
            stop();
            start();
            Collection<NearbyBeacon> trackedBeacons = collectBeacons();
            Collection bleRegions = regionMonitor.toUuids(regions);
            tracker.start(bleRegions, trackedBeacons);
            tracker.setListener(detector);
        }
    }

    private Collection<NearbyBeacon> collectBeacons() {
        Collection<NearbyBeacon> result = new ArrayList<>();
        // Seeds the tracker with stored beacons not marked as geofences, each stamped with the
        // current time as last seen. Entries without a UUID are skipped.
        for (DetectedBeacon beacon : beaconStore.getByGeofence(false)) {

            Long lastSeenAt = System.currentTimeMillis();
            if (beacon.getUuid() == null) continue;

            result.add(new NearbyBeacon(
                    beacon.getUuid(),
                    beacon.getMajor(),
                    beacon.getMinor(),
                    beacon.getRssi(),
                    0,
                    lastSeenAt));
        }
        return result;
    }
}
