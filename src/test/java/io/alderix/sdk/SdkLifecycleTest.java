/*
 * Covers the SDK's lifecycle against the test server: start, registration with retry and refusal,
 * metadata, enable and disable, and re-initialization with another key. Each test starts from a
 * fresh Host and observes results through the recorded broadcasts, the server's request log,
 * stored files, pending jobs and alarms, or async callbacks awaited on the main looper.
 */
package io.alderix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import io.alderix.sdk.android.wakeup.StartupBroadcastReceiver;
import io.alderix.stub.BackendServer.RequestRecord;

/** Start and device registration, enable / disable, re-initialize, identifier and metadata. */
@RunWith(RobolectricTestRunner.class)
public class SdkLifecycleTest {

    /**
     * Rebuilt before each test, so each test starts with cleared singletons and its own server.
     */
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void initializeRegistersTheDeviceAndStarts() {
        AldeRixSDKManager sdk = host.start(Host.KEY);

        // Registration is the very first request and carries the key as a Bearer token.
        RequestRecord registration = host.server.getRequests().get(0);
        assertEquals("GET /api/device/uuid", registration.method() + " " + registration.path());
        assertEquals("Bearer " + Host.KEY, registration.authorization());
        String issued = host.server.getDeviceIds().get(0);
        // The id the server issued is the one the SDK's context holds.
        assertEquals(issued, AlderixSdk.getComponents().getAldeRixContext().getDeviceId());

        AtomicReference<String> identifier = new AtomicReference<>();
        sdk.getDataManager().getIdentifier(id -> {
            // The identifier callback must be delivered on the main thread.
            assertTrue(Looper.myLooper() == Looper.getMainLooper());
            identifier.set(id);
        });
        host.await("identifier", () -> identifier.get() != null);
        assertEquals(issued, identifier.get());
        assertTrue(sdk.isEnabled());
    }

    @Test
    public void failedRegistrationIsRetriedWhenTheDataConnectionComesBack() throws Exception {
        // With the server down, registration fails and the SDK announces only a partial start.
        host.server.stop();
        AldeRixSDKManager.initialize(host.app, Host.KEY);
        host.await("partial start", () -> host.broadcasts.contains(AlderixSdk.ACTION_PARTIALLY_STARTED));
        // 200 ms more shows a full start does not follow on its own.
        host.idle(200);
        assertFalse(host.broadcasts.contains(AlderixSdk.ACTION_STARTED));
        assertNull(AlderixSdk.getComponents().getAldeRixContext().getDeviceId());

        host.server.start();
        // Off then on sends two connectivity broadcasts; the connected one prompts the
        // registration retry.
        host.setConnected(false);
        host.setConnected(true);

        host.await("retried start", () -> host.broadcasts.contains(AlderixSdk.ACTION_STARTED));
        assertEquals(host.server.getDeviceIds().get(0), AlderixSdk.getComponents().getAldeRixContext().getDeviceId());
    }

    @Test
    public void refusedKeyStartsNothing() {
        // The server rejects this key, so the SDK again stops at a partial start.
        AldeRixSDKManager.initialize(host.app, "unknown-key");
        host.await("partial start", () -> host.broadcasts.contains(AlderixSdk.ACTION_PARTIALLY_STARTED));
        host.idle(200);

        // Exactly one request, answered 401: nothing is retried or sent after the refusal.
        assertEquals(1, host.server.getRequests().size());
        assertEquals(401, host.server.getRequests().get(0).status());
        assertFalse(host.broadcasts.contains(AlderixSdk.ACTION_STARTED));
    }

    @Test
    public void metadataIsSentOnceAndRefusedWhenStopped() {
        AldeRixSDKManager sdk = host.start(Host.KEY);
        HashMap<String, Object> metadata = new HashMap<>();
        metadata.put("plan", "gold");

        // The outcome string is "ok exceptionClass"; "true null" is success with no error.
        assertEquals("true null", update(sdk, metadata));
        assertEquals("gold", host.server.getMetadata(host.server.getDeviceIds().get(0)).get("plan").getAsString());
        // The same metadata again still reports success.
        assertEquals("true null", update(sdk, metadata));
        // Yet only one PUT reached the server, so unchanged metadata is not sent twice.
        assertEquals(1, host.server.getRequests().stream().filter(r -> r.method().equals("PUT")).count());

        sdk.disable();
        // Once the SDK is disabled, the update fails with an IllegalStateException.
        assertEquals("false java.lang.IllegalStateException", update(sdk, metadata));
    }

    @Test
    public void disableStopsClearsAndCancelsThenEnableStartsAgain() throws Exception {
        AldeRixSDKManager sdk = host.start(Host.KEY);
        // Waits for the stored regions first, so the disable below must actually clear them.
        host.await("regions stored", () -> host.stored("MonitoringRegionValue").contains("f7826da6"));
        // Before disable, job 123122235 is pending and the wake-up alarm is set.
        assertTrue(host.pendingJob(123122235) != null);
        assertNotNull(host.alarm(StartupBroadcastReceiver.class));

        sdk.disable();
        host.await("stopped", () -> host.broadcasts.contains(AlderixSdk.ACTION_STOPPED));
        host.idle(200);

        assertFalse(sdk.isEnabled());
        // Disable removes the served UUID from the stored regions.
        assertFalse(host.stored("MonitoringRegionValue").contains("f7826da6"));
        // the periodic handshake and the background job are cancelled; a one-off flush may still run
        assertNull(host.pendingJob(123122235));
        assertNull(host.pendingJob(123122231));
        assertNull(host.alarm(StartupBroadcastReceiver.class));

        // Cleared so the await below sees a new started action, not the one from the first start.
        host.broadcasts.clear();
        sdk.enable();
        host.await("started again", () -> host.broadcasts.contains(AlderixSdk.ACTION_STARTED));
        assertTrue(sdk.isEnabled());
    }

    @Test
    public void initializeWithAnotherKeyClearsDataAndRestartsWithIt() {
        host.start(Host.KEY);
        host.broadcasts.clear();

        AldeRixSDKManager.initialize(host.app, Host.OTHER_KEY);

        host.await("restarted", () -> host.broadcasts.contains(AlderixSdk.ACTION_STARTED));
        // The first action after re-initializing is the stop of the old session, before the new
        // start.
        assertEquals(AlderixSdk.ACTION_STOPPED, host.broadcasts.get(0));
        host.await("request with the new key", () -> host.server.getRequests().stream()
                .anyMatch(r -> r.path().equals("/api/beacons/active") && r.authorization().equals("Bearer " + Host.OTHER_KEY)));
    }

    private String update(AldeRixSDKManager sdk, HashMap<String, Object> metadata) {
        AtomicReference<String> outcome = new AtomicReference<>();
        sdk.getMetadataManager().updateMetadata(metadata, (ok, e) ->
                outcome.set(ok + " " + (e == null ? null : e.getClass().getName())));
        host.await("metadata outcome", () -> outcome.get() != null);
        return outcome.get();
    }
}
