/*
 * Keeps the store of detected beacons in step with two inputs: BLE scan results from the tracker,
 * and location fixes matched against the virtual beacons from BeaconSource. Each input rebuilds
 * only its own part of the list and copies the other part back from the store. updateMonitoring
 * then compares old against new, saves the new list, sends check-outs, check-ins and tag changes
 * through TagsBroadcaster, and starts the handshake job. When BeaconSource reports new active
 * beacons, the stored list is matched again and the last usable location is replayed. After each
 * BLE or location update, the active-beacons job is scheduled.
 */
package io.alderix.sdk.core.detection;

import android.text.TextUtils;
import android.util.Log;

import io.alderix.sdk.sync.BeaconSource;
import io.alderix.sdk.android.jobs.JobDispatcher;
import io.alderix.sdk.core.detection.ble.beacon.NearbyBeacon;
import io.alderix.sdk.core.detection.ble.tracker.BeaconListener;
import io.alderix.sdk.core.detection.virtual.location.LocationUpdateListener;
import io.alderix.sdk.core.detection.virtual.location.MockLocationGuard;
import io.alderix.sdk.core.detection.virtual.snapshot.LocationSnapshot;
import io.alderix.sdk.model.impl.DetectedBeacon;
import io.alderix.sdk.model.impl.DetectedBeaconsResult;
import io.alderix.sdk.model.impl.AldeRixBeacon;
import io.alderix.sdk.model.impl.AlderixBeaconActive;
import io.alderix.sdk.store.BeaconSetValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public class BeaconDetector implements BeaconSource.ActiveBeaconListener, BeaconListener, LocationUpdateListener {

    private static final String logTag = BeaconDetector.class.getSimpleName();

    /**
     * Shared list of detected beacons; every update path reads its previous state here and
     * overwrites it in updateMonitoring.
     */
    private BeaconSetValue beaconStore;
    private BeaconSource beaconSource;
    private TagsBroadcaster tagsBroadcaster;
    private JobDispatcher jobRunner;

    /**
     * Last fix that passed isLocationUsable; null until one arrives. onActiveBeaconsChanged
     * replays it.
     */
    private LocationSnapshot lastLocation;

    public BeaconDetector(BeaconSource beaconSource,
                          BeaconSetValue beaconStore,
                          TagsBroadcaster tagsBroadcaster,
                          JobDispatcher jobRunner) {
        this.beaconStore = beaconStore;
        this.beaconSource = beaconSource;
        // Registers this detector so that onActiveBeaconsChanged is called when the AldeRix beacon
        // set changes.
        this.beaconSource.addListener(this);
        this.tagsBroadcaster = tagsBroadcaster;
        this.jobRunner = jobRunner;
    }

    // Mock locations are never accepted; real ones must be recent (2 minutes) and accurate to 100 m.
    private boolean isLocationUsable(LocationSnapshot location) {
        if (location == null) return false;
        if (MockLocationGuard.isMockLocation(location)) return false;
        // The cast truncates, so an accuracy of 100.9 becomes 100 and passes the 100 m limit
        // below; any negative value is rejected.
        int accuracy = (int) location.getAccuracy();
        if (accuracy < 0) return false;
        // Age is measured against the device clock: a fix taken 150000 ms ago exceeds 120000 ms
        // and is dropped.
        if (System.currentTimeMillis() - location.getTime() > 120000L) return false;
        if (accuracy > 100) return false;
        return true;
    }

    @Override
    public void onLocation(LocationSnapshot location) {
        Log.d(logTag, "did change location " + location);
        if (!isLocationUsable(location)) {
            Log.e(logTag, "Location Dropped not accurate " + location);
            return;
        }
        // Only usable locations are kept; onActiveBeaconsChanged replays this one.
        lastLocation = location;

        // Read before the list is rebuilt, so the comparison in updateMonitoring has the previous
        // state.
        Collection<DetectedBeacon> oldSet = beaconStore.getList();

        // Entries not marked as geofences come from BLE scans, which a location fix says nothing
        // about, so they are carried over unchanged beside the geofences that contain the new fix.
        Collection<DetectedBeacon> beaconsWithoutGeofence = beaconStore.getByGeofence(false);
        Collection<DetectedBeacon> newBeacons = beaconsAtLocation(location);
        newBeacons.addAll(beaconsWithoutGeofence);

        updateMonitoring(oldSet, newBeacons);

        jobRunner.scheduleActiveBeacons(true);
    }

    @Override
    public void onBeaconsChanged(Collection<NearbyBeacon> currentCollection, Collection<NearbyBeacon> lastCollection) {
        Log.d(logTag, "didChangeBeaconsNearby " + TextUtils.join("\n", currentCollection));

        Collection<NearbyBeacon> safeCollection = currentCollection.isEmpty()
                ? Collections.<NearbyBeacon>emptyList()
                : currentCollection;

        // Each scanned beacon is wrapped, then kept only if it matches an active AldeRix beacon or
        // is not a geofence.
        Collection<DetectedBeacon> currentBeacons = toDetectedBeacons(safeCollection);
        Collection<DetectedBeacon> newBeacons = matchBeacons(currentBeacons);

        Collection<DetectedBeacon> oldSet = beaconStore.getList();

        // The previous list gets RSSI and last-seen values from the tracker's previous collection
        // before it is compared with the new one.
        Collection<DetectedBeacon> mergedOldSet = mergeBeacons(oldSet, lastCollection);
        // Geofence entries found by location fixes are added back, since a BLE scan does not
        // report them.
        newBeacons.addAll(beaconStore.getByGeofence(true));

        updateMonitoring(mergedOldSet, newBeacons);

        jobRunner.scheduleActiveBeacons(true);
    }

    private void updateMonitoring(Collection<DetectedBeacon> oldBeacons, Collection<DetectedBeacon> newBeacons) {
        // The result is built as (new, old); its added, removed and tag-change views drive the
        // calls below.
        DetectedBeaconsResult result = new DetectedBeaconsResult(newBeacons, oldBeacons);

        // The store is written whether or not anything changed, and before the broadcasts run.
        beaconStore.setList(newBeacons);

        if (result.hasBeaconsChanged() || result.hasTagsChanged()) {
            Log.d(logTag, "MONITOR STATE CHANGED");
            Collection<DetectedBeacon> addedBeacons = result.getAddedBeacons();

            Collection<DetectedBeacon> toPurge = result.getRemovedBeacons();

            // Check-outs are saved before check-ins; each call returns early on an empty
            // collection.
            tagsBroadcaster.removeBeacons(toPurge);
            tagsBroadcaster.addBeacons(addedBeacons);
            tagsBroadcaster.onBeaconsResult(result);
        } else {
            Log.d(logTag, "MONITOR STATE NOT CHANGED");
        }
        // The handshake job starts on every update, changed or not.
        jobRunner.startHandshakeJob();
    }

    /**
     * Returns a HashSet, so entries that are equal under DetectedBeacon.equals collapse into one.
     * For each cached beacon, the first equal beacon from lastCollection supplies its scan fields.
     */
    private Collection<DetectedBeacon> mergeBeacons(Collection<DetectedBeacon> currenBeacons, Collection<NearbyBeacon> lastCollection) {
        Collection<DetectedBeacon> merged = new HashSet<>();
        Collection<DetectedBeacon> lastBeacons = toDetectedBeacons(lastCollection);
        for (DetectedBeacon cachedBeacon : currenBeacons) {
            DetectedBeacon targetBeacon = cachedBeacon;
            for (DetectedBeacon matchBeacon : lastBeacons) {
                if (matchBeacon.equals(targetBeacon)) {
                    Log.d(logTag, "Before Updating last seen:" + cachedBeacon);
                    // The fifth argument is 0 here, as everywhere a NearbyBeacon is rebuilt in
                    // this class.
                    NearbyBeacon scannedBeacon = new NearbyBeacon(matchBeacon.getUuid(),
                            matchBeacon.getMajor(),
                            matchBeacon.getMinor(),
                            matchBeacon.getRssi(),
                            0,
                            matchBeacon.getLastSeenAt());
                    // A matched beacon is rebuilt from scan data, then given the cached AldeRix
                    // data again. Unmatched cached beacons are kept as they are.
                    targetBeacon = new DetectedBeacon(scannedBeacon);
                    targetBeacon.mergeWithAlderixBeacon(cachedBeacon);
                    Log.d(logTag, "After Updating last seen:" + targetBeacon);

                    break;
                }
            }
            merged.add(targetBeacon);
        }
        return merged;
    }

    private Collection<DetectedBeacon> beaconsAtLocation(LocationSnapshot location) {
        // A fix yields one new DetectedBeacon for each virtual beacon whose area contains it, or
        // an empty list if none does.
        Collection<AldeRixBeacon> registeredGeofences = beaconSource.getVirtualBeacons();
        Collection<DetectedBeacon> geofences = new ArrayList<>();
        for (AldeRixBeacon geofence : registeredGeofences) {
            if (geofence.containsLocation(location)) {
                geofences.add(new DetectedBeacon(geofence));
            }
        }
        return geofences;
    }

    private Collection<DetectedBeacon> toDetectedBeacons(Collection<NearbyBeacon> currentCollection) {
        ArrayList<DetectedBeacon> currentBeacons = new ArrayList<>();
        for (NearbyBeacon beacon : currentCollection) {
            currentBeacons.add(new DetectedBeacon(beacon));
        }
        return currentBeacons;
    }

    /**
     * Matched inputs are changed in place by merging AldeRix data into them. An unmatched entry
     * that is not a geofence is replaced by a copy rebuilt from its scan fields alone. An
     * unmatched geofence is dropped, so a geofence disappears once no active AldeRix beacon
     * matches it.
     */
    private Collection<DetectedBeacon> matchBeacons(Collection<DetectedBeacon> currentBeacons) {
        Collection<AldeRixBeacon> aldeRixBeacons = beaconSource.getActiveBeacons();
        Collection<DetectedBeacon> newBeacons = new ArrayList<>();
        for (DetectedBeacon beaconToCheck : currentBeacons) {
            AldeRixBeacon matchBeacon = beaconToCheck.findMatchAlderixBeacon(aldeRixBeacons);
            if (matchBeacon != null) {
                beaconToCheck.mergeWithAlderixBeacon(matchBeacon);
                newBeacons.add(beaconToCheck);

            } else if (!beaconToCheck.isGeofence()) {
                NearbyBeacon newBeacon = new NearbyBeacon(
                        beaconToCheck.getUuid(),
                        beaconToCheck.getMajor(),
                        beaconToCheck.getMinor(),
                        beaconToCheck.getRssi(),
                        0,
                        beaconToCheck.getLastSeenAt());
                newBeacons.add(new DetectedBeacon(newBeacon));
            }
        }

        return newBeacons;
    }

    @Override
    public void onActiveBeaconsChanged(AlderixBeaconActive activeBeacon) {
        // Captured before reloadList, so the comparison sees the list as it was before reloading.
        Collection<DetectedBeacon> beforeReflush = beaconStore.getList();
        Log.d(logTag, "Before Reflushing beacons " + TextUtils.join("\n", beforeReflush));

        // Reloads from the store, matches against the current AldeRix beacons, and then repeats
        // the location pass.
        Collection<DetectedBeacon> matchingBeacons = beaconStore.reloadList();
        Collection<DetectedBeacon> matchedWithAlderixBeacons = matchBeacons(matchingBeacons);
        Log.d(logTag, "After Reflushing beacons " + TextUtils.join("\n", matchedWithAlderixBeacons));

        updateMonitoring(beforeReflush, matchedWithAlderixBeacons);
        Log.d(logTag, "We still have location");
        // If no usable fix has arrived, lastLocation is null and onLocation drops it at the null
        // check in isLocationUsable. A replayed fix older than two minutes is dropped the same
        // way, which leaves the list saved above in place.
        onLocation(lastLocation);
    }
}
