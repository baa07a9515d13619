package io.alderix.sdk.example;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import io.alderix.sdk.AldeRixSDKManager;
import io.alderix.sdk.AlderixSdk;
import io.alderix.sdk.Host;
import io.alderix.sdk.api.job.HandshakeNetworkJob;
import io.alderix.sdk.model.AldeRixBeacon;

/**
 * The SDK as a host app uses it, on a Robolectric device against the backend stand-in.
 * Run: mvn -B -q test -Dtest=AlderixExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AlderixExample {

    private Host host;

    @Test
    public void run() throws Exception {
        host = new Host();
        System.out.println("backend stand-in at " + host.server.getBaseUrl());

        AldeRixSDKManager.initialize(host.app, Host.KEY);
        AldeRixSDKManager sdk = AldeRixSDKManager.getInstance();
        sdk.enable();
        host.await("SDK started", () -> host.broadcasts.contains(AlderixSdk.ACTION_STARTED));
        System.out.println("SDK started, enabled=" + sdk.isEnabled());

        AtomicReference<String> identifier = new AtomicReference<>();
        sdk.getDataManager().getIdentifier(identifier::set);
        host.await("identifier", () -> identifier.get() != null);
        System.out.println("device identifier: " + identifier.get());

        HashMap<String, Object> metadata = new HashMap<>();
        metadata.put("customer", "example");
        AtomicReference<String> result = new AtomicReference<>();
        sdk.getMetadataManager().updateMetadata(metadata, (ok, e) -> result.set("success=" + ok + (e == null ? "" : " " + e)));
        host.await("metadata", () -> result.get() != null);
        System.out.println("updateMetadata: " + result.get());

        System.out.println("server received:");
        host.server.getRequests().forEach(r -> System.out.println("  " + r.method() + " " + r.path() + " -> " + r.status()));
        System.out.println("  metadata of " + identifier.get() + ": " + host.server.getMetadata(identifier.get()));

        virtualBeacon(sdk);
        sdk.disable();
        host.await("SDK stopped", () -> host.broadcasts.contains(AlderixSdk.ACTION_STOPPED));
        System.out.println("SDK stopped, enabled=" + sdk.isEnabled());
    }

    /** A fix inside the geofence beacon's circle, then the handshake flush the system would run. */
    private void virtualBeacon(AldeRixSDKManager sdk) throws Exception {
        host.awaitActiveBeacons();
        host.sendFix(Host.fix(52.520008, 13.404954, 20, 0));
        AtomicReference<Collection<AldeRixBeacon>> detected = new AtomicReference<>();
        sdk.getBeaconsManager().getDetectedBeacons(detected::set);
        host.await("detected beacons", () -> detected.get() != null);
        detected.get().forEach(b -> System.out.println("virtual beacon detected: " + b.getName() + " " + Arrays.toString(b.getTags())));
        host.runJob(HandshakeNetworkJob.class, 123122234);
        System.out.println("handshakes the server received:");
        host.server.getHandshakes().forEach(h -> System.out.println("  " + h));
    }

    @After
    public void tearDown() {
        host.stop();
    }
}
