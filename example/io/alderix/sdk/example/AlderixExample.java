/*
 * Runs the SDK through one session under Robolectric with a Host. It initializes and enables the
 * SDK, reads the identifier, pushes metadata, feeds BLE advertisements and then a location fix,
 * runs the handshake job, and finally disables the SDK. Each SDK query answers through a callback,
 * so every step stores the answer in an AtomicReference or list. Each step then polls with
 * host.await, which also pumps the main looper that delivers those callbacks. The steps must run
 * in this order: scans need the active scan the started SDK registers, and the handshake job runs
 * only after both kinds of detection.
 */
package io.alderix.sdk.example;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import io.alderix.sdk.AldeRixSDKManager;
import io.alderix.sdk.AlderixSdk;
import io.alderix.sdk.Host;
import io.alderix.sdk.api.job.HandshakeNetworkJob;
import io.alderix.sdk.events.receiver.TagsReceiver;
import io.alderix.sdk.model.AldeRixBeacon;
import io.alderix.sdk.model.Tags;
import io.alderix.sdk.model.impl.DetectedBeacon;

/**
 * The SDK as a host app uses it, on a Robolectric device against the backend stand-in: start,
 * identifier and metadata, real (BLE) beacons with their tags, a virtual (geofence) beacon, the
 * handshakes, then stop.
 * Run: mvn -B -q test -Dtest=AlderixExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AlderixExample {

    /**
     * Created at the start of run and stopped in tearDown, so the server and SDK are shut down
     * even when a step fails.
     */
    private Host host;

    @Test
    public void run() throws Exception {
        host = new Host();
        System.out.println("backend stand-in at " + host.server.getBaseUrl());

        // initialize reads the server URL that the Host constructor already stored, so the Host
        // must exist first.
        AldeRixSDKManager.initialize(host.app, Host.KEY);
        AldeRixSDKManager sdk = AldeRixSDKManager.getInstance();
        sdk.enable();
        // enable returns before startup finishes; the started action recorded by Host's receiver
        // is what marks the SDK as ready.
        host.await("SDK started", () -> host.broadcasts.contains(AlderixSdk.ACTION_STARTED));
        System.out.println("SDK started, enabled=" + sdk.isEnabled());

        AtomicReference<String> identifier = new AtomicReference<>();
        // The identifier arrives through a callback, so null in the reference means "not answered
        // yet".
        sdk.getDataManager().getIdentifier(identifier::set);
        host.await("identifier", () -> identifier.get() != null);
        System.out.println("device identifier: " + identifier.get());

        HashMap<String, Object> metadata = new HashMap<>();
        metadata.put("customer", "example");
        AtomicReference<String> result = new AtomicReference<>();
        // The callback gives a success flag and an optional error; both are folded into one string
        // so the await below can just test for null.
        sdk.getMetadataManager().updateMetadata(metadata, (ok, e) -> result.set("success=" + ok + (e == null ? "" : " " + e)));
        host.await("metadata", () -> result.get() != null);
        System.out.println("updateMetadata: " + result.get());

        System.out.println("server received:");
        // Each recorded request is printed as method, path and status, in the order the server
        // handled them.
        host.server.getRequests().forEach(r -> System.out.println("  " + r.method() + " " + r.path() + " -> " + r.status()));
        System.out.println("  metadata of " + identifier.get() + ": " + host.server.getMetadata(identifier.get()));

        // Real beacons come first because their scan needs the SDK's active BLE scan; the
        // handshake job after virtualBeacon submits what both steps detected.
        realBeacons(sdk);
        virtualBeacon(sdk);
        host.runJob(HandshakeNetworkJob.class, 123122234);
        System.out.println("handshakes the server received:");
        host.server.getHandshakes().forEach(h -> System.out.println("  " + h));

        // After disable, the wait needs the stopped broadcast before isEnabled is printed.
        sdk.disable();
        host.await("SDK stopped", () -> host.broadcasts.contains(AlderixSdk.ACTION_STOPPED));
        System.out.println("SDK stopped, enabled=" + sdk.isEnabled());
    }

    /** The device sees two beacons of the served UUID: one the server knows, one it doesn't. */
    private void realBeacons(AldeRixSDKManager sdk) {
        List<Tags> tagChanges = new CopyOnWriteArrayList<>();
        sdk.getTagsManager().registerReceiver(new TagsReceiver() {
            @Override
            public void didChangeTagsSet(Tags tags) {
                tagChanges.add(tags);
            }
        });
        // host.scan sends through the first active scan's PendingIntent, so it can only run once a
        // scan is registered.
        host.await("BLE scan started", () -> !host.scanner().getActiveScans().isEmpty());
        // Minors 1 and 9 at RSSI -61; RealBeaconsTest shows the server knows minor 1 but not minor
        // 9.
        host.scan(-61, 1, 9);

        AtomicReference<Collection<AldeRixBeacon>> detected = new AtomicReference<>();
        // The query is repeated on every poll because one answer may predate the scan batch;
        // idle(50) lets that answer arrive before the size check expects both minors.
        host.await("beacons detected", () -> {
            sdk.getBeaconsManager().getDetectedBeacons(detected::set);
            host.idle(50);
            return detected.get() != null && detected.get().size() == 2;
        });
        System.out.println("detected beacons:");
        detected.get().forEach(b -> System.out.println("  " + b));
        // Tag changes arrive through the receiver registered above, possibly after the beacons are
        // listed, so this is waited for separately.
        host.await("tags received", () -> !tagChanges.isEmpty());
        tagChanges.forEach(t -> System.out.println("tags received: " + t.getPreviousTagsChangedSet().getTags()
                + " -> " + t.getCurrentTagsChangedSet().getTags()));
    }

    /** A fix inside the geofence beacon's circle. */
    private void virtualBeacon(AldeRixSDKManager sdk) throws Exception {
        // The fix is only judged against the geofence once the served active beacons are stored,
        // so this wait comes first.
        host.awaitActiveBeacons();
        // Accuracy 20 m, age 0 ms, so the fix is current.
        host.sendFix(Host.fix(52.520008, 13.404954, 20, 0));
        AtomicReference<Collection<AldeRixBeacon>> detected = new AtomicReference<>();
        sdk.getBeaconsManager().getDetectedBeacons(detected::set);
        host.await("detected beacons", () -> detected.get() != null);
        // Real and virtual beacons come back in one collection; the cast to DetectedBeacon is
        // needed to tell them apart with isGeofence.
        detected.get().stream().filter(b -> ((DetectedBeacon) b).isGeofence())
                .forEach(b -> System.out.println("virtual beacon detected: " + b.getName() + " " + Arrays.toString(b.getTags())));
    }

    @After
    public void tearDown() {
        // Also disables the SDK if it is still initialized, for the case where run stops before
        // its own disable.
        host.stop();
    }
}
