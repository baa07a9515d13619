/*
 * Starts the SDK on a Robolectric host, changes system state under it (location permissions, the
 * Bluetooth adapter, the location switch) and checks that work waiting on that state starts: a BLE
 * scan or a fused location request. It also checks that a Probe listener hears each change in
 * order. Most tests begin with startAndAwaitScanRequested, which starts the SDK, registers the
 * probe and waits for the BLE alarm. Changes that come with a broadcast are sent as Intents. A
 * permission change has none, so poll advances the SDK handler's looper instead. The last two
 * tests check the keep-alive background job and the repeating alarms.
 */
package io.alderix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.location.LocationServices;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import io.alderix.sdk.android.jobs.BackgroundJob;
import io.alderix.sdk.android.wakeup.StartupBroadcastReceiver;
import io.alderix.sdk.core.detection.ble.core.intent.BLEScannerBroadcastReceiver;
import io.alderix.sdk.events.listener.LifecycleListener;
import io.alderix.sdk.events.listener.PermissionListener;

/** System state reaching the SDK's listeners, and the background keep-alive. */
@RunWith(RobolectricTestRunner.class)
public class SystemStateTest {

    /**
     * Both permissions are denied or granted together: the fused location client refuses only when
     * neither is granted, so denying just one would still let updates be requested.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    private Host host;
    /**
     * JUnit builds a new test instance per test method, so each test starts with an empty event
     * list.
     */
    private final Probe probe = new Probe();

    @Before
    public void setUp() throws Exception {
        host = new Host();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void permissionPollReportsGrantAndRevokeAndTheGrantStartsWhatWaitedForIt() {
        // Denied before start, so the SDK's scan and location requests have to wait; the BLE alarm
        // still appears, but no scan and no location PendingIntent exist yet.
        shadowOf(host.app).denyPermissions(LOCATION);
        startAndAwaitScanRequested();
        assertTrue(scans().isEmpty());
        assertNull(locationUpdates());

        shadowOf(host.app).grantPermissions(LOCATION);
        // Granting sends no broadcast, so poll runs 30 s of the SDK handler's looper to give a
        // periodic permission check the chance to notice the grant.
        poll();
        host.await("scan started", () -> !scans().isEmpty());
        host.await("location updates", () -> locationUpdates() != null);

        shadowOf(host.app).denyPermissions(LOCATION);
        poll();
        // Waiting on a size of 2 makes sure the revoke is recorded after the grant before the
        // exact order is compared.
        host.await("revoked", () -> probe.events.size() == 2);
        assertEquals(Arrays.asList("granted", "revoked"), probe.events);
    }

    @Test
    public void bluetoothOnStartsThePendingScan() {
        // The adapter is off before start, so the scan request stays pending; the STATE_OFF
        // broadcast below must not start it either.
        adapter().disable();
        startAndAwaitScanRequested();
        bluetooth(BluetoothAdapter.STATE_OFF);
        assertTrue(scans().isEmpty());

        // The adapter is enabled first so that getBluetoothLeScanner no longer returns null when
        // the STATE_ON broadcast makes the SDK retry the scan.
        adapter().enable();
        bluetooth(BluetoothAdapter.STATE_ON);
        host.await("scan started", () -> !scans().isEmpty());
    }

    @Test
    public void locationOnRequestsUpdatesAndBothSwitchesReachTheListeners() {
        shadowOf(locationManager()).setLocationEnabled(false);
        startAndAwaitScanRequested();
        assertNull(locationUpdates());

        // location(true) both flips the shadow switch and broadcasts PROVIDERS_CHANGED_ACTION; the
        // broadcast is what the SDK reacts to.
        location(true);
        host.await("location updates", () -> locationUpdates() != null);
        location(false);
        host.await("disabled", () -> probe.events.size() == 2);
        assertEquals(Arrays.asList("enabled", "disabled"), probe.events);
    }

    @Test
    public void backgroundJobIsScheduledOnceAndFinishesItselfAfterFortySeconds() {
        AldeRixSDKManager sdk = host.start(Host.KEY);
        // Starting the SDK alone schedules job 123122231.
        JobInfo pending = host.pendingJob(123122231);
        assertNotNull(pending);
        sdk.enable();
        // assertSame shows that enable() leaves the JobInfo already pending in place instead of
        // scheduling a replacement.
        assertSame(pending, host.pendingJob(123122231));

        ServiceController<BackgroundJob> controller = Robolectric.buildService(BackgroundJob.class).create();
        BackgroundJob job = controller.get();
        // The job id passed in matches the scheduled one; returning true means the job keeps
        // running after onStartJob returns.
        assertTrue(job.onStartJob(new JobParameters(null, null, 123122231, null, null, null, 0,
                false, false, false, null, null, null)));
        // After 39 s of main-looper time the job is still running and one second later it has
        // finished, which pins the self-finish delay to 40 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(39));
        assertFalse(shadowOf(job).getIsJobFinished());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shadowOf(job).getIsJobFinished());
        // Destroying the service ends its lifecycle so nothing carries over into the next test.
        controller.destroy();
    }

    @Test
    public void wakeupAlarmRepeatsEveryThirtyMinutesAndTheBleAlarmReachesTheScheduler() {
        startAndAwaitScanRequested();
        // 30 * 60 * 1000 = 1,800,000 ms, the startup receiver's repeat interval.
        assertEquals(30 * 60 * 1000L, host.alarm(StartupBroadcastReceiver.class).interval);

        // the system ran the background job; the BLE alarm's broadcast schedules it again
        host.jobs().cancel(123122231);
        // Cancelling first means the job can only become pending again through this alarm's
        // broadcast.
        alarms().fireAlarm(host.alarm(BLEScannerBroadcastReceiver.class));
        host.await("background job scheduled", () -> host.pendingJob(123122231) != null);
    }

    /** Starts the SDK and waits until the active beacons' regions asked the scanner to scan. */
    private void startAndAwaitScanRequested() {
        host.start(Host.KEY);
        // The probe is registered after start, so it hears only the changes the test makes from
        // here on.
        AlderixSdk.getComponents().registerListener(probe);
        // The BLE alarm existing is taken as the sign that the active beacons' regions have
        // requested a scan.
        host.await("BLE alarm", () -> host.alarm(BLEScannerBroadcastReceiver.class) != null);
    }

    private void poll() {
        // Idles the SDK's own handler looper, not the main looper, because that is where the
        // periodic checks are posted.
        shadowOf(AlderixSdk.getComponents().getHandler().getLooper()).idleFor(Duration.ofSeconds(30));
    }

    private void bluetooth(int state) {
        // EXTRA_STATE carries the new adapter state, as the real system broadcast does.
        host.app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
        host.idle(100);
    }

    private void location(boolean enabled) {
        shadowOf(locationManager()).setLocationEnabled(enabled);
        host.app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        host.idle(100);
    }

    private BluetoothAdapter adapter() {
        return ((BluetoothManager) host.app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    private List<?> scans() {
        BluetoothLeScanner scanner = adapter().getBluetoothLeScanner();
        // getBluetoothLeScanner returns null while Bluetooth is off, which here counts as no
        // active scans.
        return scanner == null ? Collections.emptyList() : shadowOf(scanner).getActiveScans();
    }

    private Object locationUpdates() {
        // Returns the newest registered update PendingIntent, or null when the SDK has requested
        // no updates.
        return LocationServices.getFusedLocationProviderClient(host.app).getRegisteredPendingIntent();
    }

    private LocationManager locationManager() {
        return (LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE));
    }

    /** Records what PermissionsReceiver and LocationReceiver tell the listeners registerListener registered. */
    private static class Probe implements PermissionListener, LifecycleListener {
        /**
         * Synchronized because the listeners may be called on SDK threads while the test thread
         * reads the list's size.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());

        @Override
        public void onPermissionsGranted() {
            events.add("granted");
        }

        @Override
        public void onPermissionsRevoked() {
            events.add("revoked");
        }

        @Override
        public void onLocationEnabled() {
            events.add("enabled");
        }

        @Override
        public void onLocationDisabled() {
            events.add("disabled");
        }
    }
}
