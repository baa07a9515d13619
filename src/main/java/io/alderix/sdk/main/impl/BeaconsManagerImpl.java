/*
 * Serves the cached set of detected beacons asynchronously. Each request reads beaconCache on
 * workerHandler's thread and then posts the result to callbackHandler, so callers do not read the
 * cache themselves and get the answer on the callback thread. getDetectedBeacons goes through
 * fetchDetectedBeacons and converts the DetectedBeacon collection into a set of AldeRixBeacon.
 */
package io.alderix.sdk.main.impl;

import android.os.Handler;

import io.alderix.sdk.main.BeaconsManager;
import io.alderix.sdk.main.manager.DetectedBeaconsManager;
import io.alderix.sdk.model.AldeRixBeacon;
import io.alderix.sdk.model.impl.DetectedBeacon;
import io.alderix.sdk.sync.BeaconSource;
import io.alderix.sdk.sync.RegionMonitor;
import io.alderix.sdk.store.BeaconSetValue;

import java.util.Collection;
import java.util.HashSet;

public class BeaconsManagerImpl implements DetectedBeaconsManager {

    private BeaconSetValue beaconCache;
    private BeaconSource beaconSource;
    private RegionMonitor regionMonitor;
    private Handler workerHandler;
    private Handler callbackHandler;

    public BeaconsManagerImpl(BeaconSetValue beaconCache, BeaconSource beaconSource, RegionMonitor regionMonitor,
                              Handler workerHandler, Handler callbackHandler) {
        this.beaconCache = beaconCache;
        this.beaconSource = beaconSource;
        this.regionMonitor = regionMonitor;
        this.workerHandler = workerHandler;
        this.callbackHandler = callbackHandler;
    }

    public void fetchDetectedBeacons(final BeaconsCallback beaconsCallback) {
        // A null callback becomes a no-op so the two posts below run without null checks; the
        // cache is still read.
        final BeaconsCallback finalCallback = beaconsCallback == null ? new BeaconsCallback() {
            @Override
            public void onBeaconsDetected(Collection<DetectedBeacon> beacons) {
            }
        } : beaconsCallback;
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                // Read on the worker thread; the collection is handed to the callback as getList
                // returns it.
                final Collection<DetectedBeacon> beacons = beaconCache.getList();
                callbackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        finalCallback.onBeaconsDetected(beacons);
                    }
                });
            }
        });
    }

    @Override
    public void getDetectedBeacons(final BeaconsManager.GetDetectedBeaconsCallBack callback) {
        fetchDetectedBeacons(new BeaconsCallback() {
            @Override
            public void onBeaconsDetected(Collection<DetectedBeacon> beacons) {
                if (callback != null) {
                    // Copying into a HashSet changes the element type to AldeRixBeacon and drops
                    // beacons that are equal under their equals method. The null check makes a
                    // null callback do the cache read and nothing else.
                    callback.onComplete(new HashSet<AldeRixBeacon>(beacons));
                }
            }
        });
    }
}
