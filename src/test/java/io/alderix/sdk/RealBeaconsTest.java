/*
 * Tests BLE detection end to end against the test server. Each test starts the SDK, waits for the
 * active BLE scan, and injects advertisement batches through Host.scan. It reads the SDK's state
 * through its async getters and checks what the server received after running the handshake job by
 * hand. The helpers at the end wrap those callback reads in awaits and filter the server's records
 * by minor or path.
 */
package io.alderix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import io.alderix.sdk.api.job.ActiveBeaconsNetworkJob;
import io.alderix.sdk.api.job.HandshakeNetworkJob;
import io.alderix.sdk.core.detection.ble.core.LeBleScanner;
import io.alderix.sdk.core.detection.ble.parser.BeaconParser;
import io.alderix.sdk.events.receiver.TagsReceiver;
import io.alderix.sdk.model.AldeRixBeacon;
import io.alderix.sdk.model.Tags;
import io.alderix.sdk.model.impl.DetectedBeacon;
import io.alderix.sdk.permissions.PermissionManager;
import io.alderix.stub.BackendServer.ReceivedHandshake;

/** Real beacons: active beacons, BLE detection, handshakes and tags. */
@RunWith(RobolectricTestRunner.class)
public class RealBeaconsTest {

    /**
     * Same job id the example runs; every handshake submission in these tests goes through it.
     */
    static final int HANDSHAKE_JOB = 123122234;

    private Host host;
    private AldeRixSDKManager sdk;

    @Before
    public void setUp() throws Exception {
        host = new Host();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Waits for the active scan because Host.scan needs its PendingIntent.
     */
    private void start() {
        sdk = host.start(Host.KEY);
        // Waits only for the scan, not for the active beacons, so each test waits for the data it
        // needs.
        host.await("scan started", () -> !host.scanner().getActiveScans().isEmpty());
    }

    @Test
    public void activeBeaconsAreFetchedOnceAndFilterTheScan() {
        start();
        // Expected sequence: a check that finds beacons, a fetch, then a second check the server
        // answers 304 because nothing changed.
        host.await("second check", () -> beaconRequests().equals("HEAD 200, GET 200, HEAD 304"));
        // Request 3 overall is that second HEAD, after the registration, first HEAD and GET; it
        // must send the served ETag as If-None-Match.
        assertEquals(host.server.getBeaconsEtag(), host.server.getRequests().get(3).ifNoneMatch());
        // The scan filter built for the served UUID must be among the active scan's filters.
        assertTrue(host.scanner().getActiveScans().get(0).scanFilters().contains(BeaconParser.buildScanFilter(Host.SERVED)));

        // Scheduling and running the active-beacons job again still leaves the beacon requests
        // exactly as before.
        AlderixSdk.getComponents().getJobManager().scheduleActiveBeacons(true);
        host.runJob(ActiveBeaconsNetworkJob.class, 123122236);
        assertEquals("HEAD 200, GET 200, HEAD 304", beaconRequests());
    }

    @Test
    public void aScannedBeaconIsDetectedAndCheckedIn() {
        start();
        // Minor 1 is known to the server (Entrance) and minor 9 is not; both are injected at RSSI
        // -61.
        host.scan(-61, 1, 9);
        host.await("detected", () -> detected().size() == 2);

        // A known beacon gets its name and tags from the served data and its RSSI from the scan.
        DetectedBeacon entrance = detected(1);
        assertEquals("Entrance", entrance.getName());
        assertEquals(Arrays.asList("entrance", "lobby"), Arrays.asList(entrance.getTags()));
        assertEquals(-61, entrance.getRssi());
        // An unknown beacon is still detected but has no name and an empty tags array.
        DetectedBeacon unknown = detected(9);
        assertNull(unknown.getName());
        assertEquals(0, unknown.getTags().length);

        host.runJob(HandshakeNetworkJob.class, HANDSHAKE_JOB);
        ReceivedHandshake checkin = received(1).get(0);
        assertEquals(Host.SERVED.toString(), checkin.uuid());
        assertEquals(100, checkin.major());
        assertEquals(-61, checkin.rssi());
        // Still in range when submitted, so the handshake has a check-in time and no checkout.
        assertTrue(checkin.checkinAt() != null && checkin.checkoutAt() == null);
    }

    /** The tracker's clock is Robolectric's, set to now, so that three minutes can pass at once. */
    @Test
    @Config(instrumentedPackages = "io.alderix.sdk.core.detection.ble")
    public void aBeaconUnseenForThreeMinutesChecksOutAndTagsFollow() {
        // Config instrumentation makes the ble package read Robolectric's clock, which starts
        // aligned to wall time here.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        List<Tags> changes = new ArrayList<>();
        start();
        sdk.getTagsManager().registerReceiver(new TagsReceiver() {
            @Override
            public void didChangeTagsSet(Tags tags) {
                changes.add(tags);
            }
        });
        // Arrival of minor 1 gives the first tag change.
        host.scan(-61, 1);
        host.await("arrival tags", () -> changes.size() == 1);
        // Four minutes is past the three-minute limit; the clock only moves when a later scan
        // makes the tracker look again.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(4));
        // Minor 2 is a second beacon whose batch lets the tracker notice minor 1 is gone; its
        // arrival brings no tags.
        host.scan(-70, 2);
        host.await("departure tags", () -> changes.size() == 2);

        assertEquals("[] -> [entrance, lobby]", describe(changes.get(0)));
        assertEquals("[entrance, lobby] -> []", describe(changes.get(1)));
        AtomicReference<String> current = new AtomicReference<>();
        // The tag set is sorted through a TreeSet so the string does not depend on set order.
        sdk.getTagsManager().getDetectedTags(set -> current.set(new TreeSet<>(set.getTags()).toString()));
        host.await("current tags", () -> current.get() != null);
        assertEquals("[]", current.get());

        host.runJob(HandshakeNetworkJob.class, HANDSHAKE_JOB);
        ReceivedHandshake visit = received(1).get(0);
        // Minor 1's visit is closed: one handshake with checkout after check-in.
        assertTrue(visit.checkoutAt() > visit.checkinAt());
        assertEquals(1, received(1).size());
        // Minor 2 is still present, so its handshake has no checkout.
        assertNull(received(2).get(0).checkoutAt());
    }

    /** API 18-20 scan with LeBleScanner: a 2 s window every 12 s, whatever else restarts it. */
    @Test
    public void theLegacyScannerRunsOneCycleAndKeepsTheCallersUuids() {
        LeBleScanner scanner = new LeBleScanner(new PermissionManager(), BluetoothAdapter.getDefaultAdapter(), host.app);
        List<Integer> reports = Collections.synchronizedList(new ArrayList<>());
        scanner.setListener(beacons -> reports.add(beacons.size()));
        List<UUID> uuids = new ArrayList<>(Collections.singletonList(Host.SERVED));
        // The caller's list is passed in and checked unchanged after stopping.
        scanner.startScanning(uuids);
        host.idle(100);
        // A Bluetooth-on restart mid-run must not add an extra cycle.
        scanner.onBluetoothOn();
        host.idle(100);
        // 36 one-second steps with a 12 s cycle give 36 / 12 = 3 windows, hence three reports.
        for (int second = 0; second < 36; second++) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            host.idle(20);
        }
        // Each completed window reports once, even with one restart in between.
        assertEquals(3, reports.size());

        scanner.stopScanning();
        host.idle(100);
        assertEquals(Collections.singletonList(Host.SERVED), uuids);
    }

    @Test
    public void theOfflineQueueKeepsTheNewestAndRequeuesOnlyServerErrors() {
        // Offline handshake limit set to 2 before start, so the SDK reads it when it starts.
        PreferenceManager.getDefaultSharedPreferences(host.app).edit()
                .putInt(host.app.getString(R.string.alderix_max_offline_handshake_key), 2).commit();
        start();
        for (int minor : new int[]{1, 2, 9}) {
            host.scan(-61, minor);
            // Detected counts grow to 1, 2 and then 3 after minor 9, so each scan is confirmed
            // before the next.
            host.await("detected " + minor, () -> detected().size() == (minor == 9 ? 3 : minor));
        }
        // A 503 on the first submit stores nothing, and the failed handshakes are kept for retry.
        host.server.failNextHandshakeSubmit(503);
        host.runJob(HandshakeNetworkJob.class, HANDSHAKE_JOB);
        assertTrue(host.server.getHandshakes().isEmpty());

        // The retry sends only minors 2 and 9, the newest two of the three, because the limit is
        // 2.
        flush();
        assertEquals(Arrays.asList(2, 9), host.server.getHandshakes().stream().map(ReceivedHandshake::minor).collect(Collectors.toList()));

        // Minor 5 is new; the other three are repeats, so four beacons are detected in all.
        host.scan(-61, 1, 2, 9, 5);
        host.await("detected 5", () -> detected().size() == 4);
        // A 400 makes this batch fail, and two more flushes still add nothing, so the count stays
        // at 2.
        host.server.failNextHandshakeSubmit(400);
        flush();
        flush();
        assertEquals(2, host.server.getHandshakes().size());
    }

    private void flush() {
        // Schedules the handshake job so runJob finds it pending; runJob asserts that it is.
        AlderixSdk.getComponents().getJobManager().startHandshakeJob();
        host.runJob(HandshakeNetworkJob.class, HANDSHAKE_JOB);
    }

    private Collection<AldeRixBeacon> detected() {
        AtomicReference<Collection<AldeRixBeacon>> beacons = new AtomicReference<>();
        sdk.getBeaconsManager().getDetectedBeacons(beacons::set);
        // The getter answers through a callback on the main looper, so the await pumps it until
        // the collection is set.
        host.await("detected beacons", () -> beacons.get() != null);
        return beacons.get();
    }

    private DetectedBeacon detected(int minor) {
        // Throws NoSuchElementException if no detected beacon has this minor.
        return (DetectedBeacon) detected().stream().filter(b -> ((DetectedBeacon) b).getMinor() == minor).findFirst().get();
    }

    private List<ReceivedHandshake> received(int minor) {
        return host.server.getHandshakes().stream().filter(h -> h.minor() == minor).collect(Collectors.toList());
    }

    private static String describe(Tags tags) {
        // Both sides are sorted so the string does not depend on set order, e.g. "[] -> [entrance,
        // lobby]".
        return new TreeSet<>(tags.getPreviousTagsChangedSet().getTags()) + " -> " + new TreeSet<>(tags.getCurrentTagsChangedSet().getTags());
    }

    private String beaconRequests() {
        // Lists only active-beacons requests, as "METHOD status" joined in request order.
        return host.server.getRequests().stream().filter(r -> r.path().equals("/api/beacons/active"))
                .map(r -> r.method() + " " + r.status()).collect(Collectors.joining(", "));
    }
}
