/*
 * Tracks which beacons are in view, using detections from a BeaconScanner, and reports changes to
 * a BeaconListener. Every read and write of the visible set runs as a post to one private
 * HandlerThread, so changes are applied one at a time in post order. Listener calls are posted to
 * the caller's callback handler with a snapshot copy of the set. start seeds the set and registers
 * for detections, and stop unregisters, stops the scanner and empties the set. Each detection
 * batch is merged into the set, triggers a notification when it holds an unseen beacon, and then
 * expires beacons not seen for three minutes.
 */
package io.alderix.sdk.core.detection.ble.tracker;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import io.alderix.sdk.core.detection.ble.BeaconScanner;
import io.alderix.sdk.core.detection.ble.beacon.Beacon;
import io.alderix.sdk.core.detection.ble.beacon.NearbyBeacon;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.UUID;

public class BeaconTracker implements BeaconScanner.Listener {
    private static final String TAG = BeaconTracker.class.getSimpleName();

    /**
     * Touched only on the iteration thread, so it needs no locking.
     */
    private Collection<NearbyBeacon> visibleBeacons;
    private BeaconListener listener;

    private Handler iterationHandler;
    private Handler callbackHandler;
    private BeaconScanner scanner;

    public BeaconTracker(Handler callbackHandler, BeaconScanner scanner) {
        this.visibleBeacons = new HashSet<>();

        this.callbackHandler = callbackHandler;
        this.iterationHandler = createHandler();

        this.scanner = scanner;
    }

    public void setListener(BeaconListener listener) {
        this.listener = listener;
    }

    public void start(final Collection<UUID> uuids, final Collection<NearbyBeacon> visible) {
        iterationHandler.post(new Runnable() {
            @Override
            public void run() {
                // Posted so the replacement is ordered with detection posts on the same thread.
                visibleBeacons = new HashSet<>(visible);
            }
        });
        scanner.startScanning(uuids);
        scanner.setListener(BeaconTracker.this);
    }

    public void stop() {
        // The listener is cleared before scanning stops, so no further batches are posted; batches
        // already queued still run before the clearing post.
        scanner.setListener(null);
        scanner.stopScanning();
        iterationHandler.post(new Runnable() {
            @Override
            public void run() {
                visibleBeacons = new HashSet<>();
            }
        });
    }

    @Override
    public void onBeaconsDetected(final Collection<Beacon> beacons) {
        iterationHandler.post(new Runnable() {
            @Override
            public void run() {
                final long now = System.currentTimeMillis();
                Collection<NearbyBeacon> raised = toBeacons(beacons);
                boolean contained = visibleBeacons.containsAll(raised);
                // HashSet.add keeps an existing equal element, so removing first is what replaces
                // stale entries with the newly built ones from this batch.
                visibleBeacons.removeAll(raised);
                visibleBeacons.addAll(raised);

                // A batch made only of beacons already in view produces no notification here; the
                // second argument is empty because nothing was removed.
                if (!contained) {
                    notifyListener(visibleBeacons, new ArrayList<NearbyBeacon>());
                }

                // beacons not seen for three minutes are no longer visible
                Collection<NearbyBeacon> expirations = new HashSet<>();
                for (NearbyBeacon beacon : visibleBeacons) {
                    // Example: lastSeen 0 and now 180001 expires the beacon, while exactly 180000
                    // keeps it; expiry is checked only when a batch arrives.
                    if (now - beacon.getLastSeen() > 180000L) {
                        expirations.add(beacon);
                    }
                }
                if (expirations.size() > 0) {
                    visibleBeacons.removeAll(expirations);
                    notifyListener(visibleBeacons, expirations);
                }

                Log.d(TAG, "Received beacons:" + beacons);
            }
        });
    }

    private Collection<NearbyBeacon> toBeacons(Collection<Beacon> scannedBeacons) {
        Collection<NearbyBeacon> beacons = new HashSet<>();
        for (Beacon scannedBeacon : scannedBeacons) {
            beacons.add(new NearbyBeacon(scannedBeacon));
        }
        return beacons;
    }

    private void notifyListener(Collection<NearbyBeacon> visible,
                                final Collection<NearbyBeacon> removed) {
        // The copy is taken on the iteration thread, so the listener sees a snapshot that later
        // merges cannot change.
        final HashSet<NearbyBeacon> copy = new HashSet<>(visible);
        callbackHandler.post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the post runs on the callback handler, so one cleared
                // in the meantime receives nothing.
                if (listener != null) {
                    Log.d(TAG, "No Longer Visible\n" + TextUtils.join("\n", removed));
                    listener.onBeaconsChanged(copy, removed);
                }
            }
        });
    }

    private Handler createHandler() {
        HandlerThread iterationThread =
                new HandlerThread("io.alderix.sdk.scan.iteration.handler");
        iterationThread.start();
        // getLooper waits until the just-started thread has created its Looper.
        Looper looper = iterationThread.getLooper();
        return new Handler(looper);
    }
}
