/*
 * Sets up a fresh simulated device for each test. It clears SDK and broadcast singletons, starts a
 * BackendServer that accepts two keys, and points the SDK's URL preference at that server. It also
 * grants location permissions, reports BLE and networks as present, and records the SDK's
 * lifecycle broadcasts. Tests drive the SDK by injecting what the system would send: scan batches
 * and location fixes through PendingIntents, and connectivity broadcasts. They also run pending
 * JobServices by hand. Asynchronous results are observed through await and idle, which pump the
 * main looper while the SDK's threads run in real time.
 */
package io.alderix.sdk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import io.alderix.sdk.core.detection.virtual.job.LocationJob;
import io.alderix.stub.BackendServer;

/**
 * Plays the Android device and the backend for the SDK under Robolectric: the server stand-in,
 * granted permissions, BLE present, and scheduled JobServices run when the system would run them.
 */
public class Host {

    /**
     * The server accepts both keys; OTHER_KEY lets a test re-initialize under a second valid key.
     */
    public static final String KEY = "key-one";
    public static final String OTHER_KEY = "key-two";
    /** The proximity UUID of the real beacons in stubs/server/beacons.json. */
    public static final UUID SERVED = UUID.fromString("f7826da6-4fa2-4e98-8024-bc5b71e0893e");

    public final Application app = RuntimeEnvironment.getApplication();
    public final BackendServer server;
    /**
     * Actions of the started, stopped and partially-started broadcasts, in arrival order. The list
     * is never cleared here, so tests that restart clear it themselves before waiting again.
     */
    public final List<String> broadcasts = Collections.synchronizedList(new ArrayList<String>());

    public Host() throws Exception {
        // Runs before anything else so that an SDK instance or broadcast manager left by an
        // earlier test is not reused by this one.
        resetStatics();
        server = new BackendServer(Arrays.asList(KEY, OTHER_KEY), Paths.get(BackendServer.DEFAULT_BEACONS_FILE)).start();
        // commit() writes synchronously, so the URL is stored before any initialize call.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.alderix_url_key), server.getBaseUrl()).commit();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // Sets the network state without broadcasting; the SDK is not initialized yet, so there is
        // no one to tell.
        setNetworks(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        IntentFilter filter = new IntentFilter(AlderixSdk.ACTION_STARTED);
        filter.addAction(AlderixSdk.ACTION_STOPPED);
        filter.addAction(AlderixSdk.ACTION_PARTIALLY_STARTED);
        // Registered on LocalBroadcastManager, whose instance was just reset, so this receiver
        // hears the SDK's local broadcasts.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, filter);
    }

    /** Switches wifi and mobile data on or off and sends the connectivity broadcast. */
    public void setConnected(boolean connected) {
        setNetworks(connected);
        // The broadcast carries no extras; receivers must read the new state from the
        // ConnectivityManager set just before.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Gives receivers and any retry they start 100 ms to run.
        idle(100);
    }

    private void setNetworks(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.DetailedState state = connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
        // Both networks are built with the same state and are marked available either way; only
        // the connected flag and state follow the argument.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true, connected);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_MOBILE, 0, true, connected);
        // newInstance takes no type name, so the name is set by reflection on the created
        // NetworkInfo.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
    }

    /** Initializes and waits until the SDK announced it started. */
    public AldeRixSDKManager start(String key) {
        AldeRixSDKManager.initialize(app, key);
        // Returns at once if a started action is already in broadcasts from an earlier start,
        // which is why restarting tests clear the list first.
        await("SDK started", () -> broadcasts.contains(AlderixSdk.ACTION_STARTED));
        return AldeRixSDKManager.getInstance();
    }

    public void stop() {
        // The server stops first, so requests made during the shutdown below fail instead of
        // reaching it.
        server.stop();
        if (AldeRixSDKManager.isInitialized()) {
            AldeRixSDKManager.getInstance().disable();
            // 300 ms for the disable work on the SDK's threads to finish before the next test
            // resets statics.
            idle(300);
        }
    }

    /** Runs the main looper until the condition holds; the SDK's own threads run meanwhile. */
    public void await(String what, BooleanSupplier condition) {
        // A 10 s real-time limit; fail throws an AssertionError naming what was awaited.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for: " + what);
            // Callbacks posted to the main looper run only here, so conditions that depend on them
            // can become true only between polls.
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        }
        // One more pass after success, so work posted in the same moment the condition turned true
        // also runs before the caller continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the SDK's background threads work for a while, running the main looper meanwhile. */
    public void idle(long millis) {
        // Wall-clock based; a millis of 0 or less returns without running the looper.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        }
    }

    public JobScheduler jobs() {
        return (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    public JobInfo pendingJob(int id) {
        return jobs().getPendingJob(id);
    }

    /** Runs the pending job with this id as the system would, and waits until it finished. */
    public <T extends JobService> T runJob(Class<T> type, int id) {
        JobInfo info = pendingJob(id);
        assertNotNull("job " + id + " is pending", info);
        // The job is cancelled before running, so pendingJob(id) returns null afterwards unless
        // the job reschedules itself.
        jobs().cancel(id);
        T job = Robolectric.setupService(type);
        // Only the job id and the scheduled extras are filled in; the other parameters are null, 0
        // or false.
        JobParameters params = new JobParameters(null, null, id, info.getExtras(), null, null, 0,
                false, false, false, null, null, null);
        // onStartJob returning false means the work is already done, so only a true result waits
        // for jobFinished.
        if (job.onStartJob(params)) {
            await("job " + id + " finished", () -> shadowOf(job).getIsJobFinished());
        }
        return job;
    }

    /** Delivers one batch of iBeacon advertisements of the served UUID, major 100, as the system does. */
    public void scan(int rssi, int... minors) {
        ArrayList<ScanResult> results = new ArrayList<>();
        for (int minor : minors) {
            // 9 header bytes + 16 UUID bytes + 2 major + 2 minor + 1 final byte = 30, filling the
            // buffer exactly.
            ByteBuffer ad = ByteBuffer.allocate(30).put(new byte[]{2, 1, 6, 26, (byte) 0xff, 0x4c, 0, 2, 0x15})
                    .putLong(SERVED.getMostSignificantBits()).putLong(SERVED.getLeastSignificantBits())
                    .putShort((short) 100).putShort((short) minor).put((byte) -59);
            // Every advertisement in a batch comes from the same device address and carries the
            // same RSSI; only the minor differs.
            results.add(new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"),
                    ScanRecord.parseFromBytes(ad.array()), rssi, 0));
        }
        // All results travel in one Intent, like a single batch delivery.
        Intent fill = new Intent().putParcelableArrayListExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT, results);
        try {
            // Uses the first active scan; with none registered, get(0) throws and the error is
            // rethrown as a RuntimeException.
            scanner().getActiveScans().get(0).pendingIntent().send(app, 0, fill);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public ShadowBluetoothLeScanner scanner() {
        return shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
    }

    /** The alarm whose PendingIntent targets the receiver, or null. */
    public ScheduledAlarm alarm(Class<?> receiver) {
        // Matches on the class name of the component in each alarm's saved intent and returns the
        // first match.
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().stream().filter(alarm -> receiver.getName()
                .equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())).findFirst().orElse(null);
    }

    private static void resetStatics() throws Exception {
        // Clears the singletons by reflection so the next initialize builds a new SDK and a new
        // broadcast manager.
        setStatic(AldeRixSDKManager.class, "instance", null);
        setStatic(LocalBroadcastManager.class, "mInstance", null);
        LocationServices.reset();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // getDeclaredField finds private fields; set(null, …) works because the fields are static.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits until the SDK stored the active beacons the server served. */
    public void awaitActiveBeacons() {
        // The stored file is plain text, so the presence of a "major" key shows beacon entries
        // were written.
        await("active beacons stored", () -> stored("AlderixBeaconActiveValue").contains("\"major\""));
    }

    /** What the SDK's storage holds for the domain, as written to its file ("" when none). */
    public String stored(String domain) {
        // Each storage domain is one file under files/alderix_storage named after the domain.
        File file = new File(app.getFilesDir(), "alderix_storage/" + domain);
        try {
            // Decodes with the platform default charset.
            return file.exists() ? new String(Files.readAllBytes(file.toPath())) : "";
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** A fix at lat, lng, accurate to accuracy metres, taken age milliseconds ago. */
    public static Location fix(double lat, double lng, float accuracy, long age) {
        Location location = new Location("fused");
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(accuracy);
        // The fix time is backdated by age from the current wall clock.
        location.setTime(System.currentTimeMillis() - age);
        return location;
    }

    /**
     * Sends the fix through the location PendingIntent the SDK registered with the Play services
     * stand-in, then runs the LocationJob it scheduled.
     */
    public void sendFix(Location location) throws PendingIntent.CanceledException {
        FusedLocationProviderClient fused = LocationServices.getFusedLocationProviderClient(app);
        // The SDK registers its location PendingIntent asynchronously after starting, so the fix
        // can only be sent once it exists.
        await("location updates requested", () -> fused.getRegisteredPendingIntent() != null);
        // deliver(...) builds the Intent carrying the fix, as a location update would.
        fused.getRegisteredPendingIntent().send(app, 0, fused.deliver(Collections.singletonList(location)));
        // Id 123122232 is the LocationJob id run below; the fix is processed only when that job
        // runs.
        await("location job", () -> pendingJob(123122232) != null);
        runJob(LocationJob.class, 123122232);
    }
}
