/*
 * Wipes SDK state: it clears the handshake, monitoring region, beacon set and tag change set
 * stores, and resets the beacon source, including its fetch timestamp. The manager calls it when
 * the config fingerprint changes and on every stop.
 */
package io.alderix.sdk.sync;

import android.util.Log;

import io.alderix.sdk.store.BeaconSetValue;
import io.alderix.sdk.store.HandshakeValue;
import io.alderix.sdk.store.MonitoringRegionValue;
import io.alderix.sdk.store.TagsChangeSetValue;

/**
 * Clear all data from the sdk
 */

public class DataCleaner {
    private static final String TAG = DataCleaner.class.getSimpleName();

    private HandshakeValue handshakeValue;
    private MonitoringRegionValue monitoringRegionValue;
    private BeaconSource beaconSource;
    private BeaconSetValue beaconSetValue;
    private TagsChangeSetValue tagsChangeSetValue;

    public DataCleaner(
            HandshakeValue handshakeValue,
            MonitoringRegionValue monitoringRegionValue,
            BeaconSource beaconSource,
            BeaconSetValue beaconSetValue,
            TagsChangeSetValue tagsChangeSetValue) {

        this.handshakeValue = handshakeValue;
        this.monitoringRegionValue = monitoringRegionValue;
        this.beaconSource = beaconSource;
        this.beaconSetValue = beaconSetValue;

        this.tagsChangeSetValue = tagsChangeSetValue;

    }

    /**
     * The stores are cleared one after another on the caller's thread; an exception partway leaves
     * the later stores untouched.
     */
    public void clearData() {
        Log.d(TAG, "Clearing internal data ...");
        handshakeValue.clear();
        monitoringRegionValue.clear();
        beaconSource.reset();
        beaconSetValue.clear();
        tagsChangeSetValue.clear();
    }
}
