/*
 * Base class for beacon scanners built on BluetoothLeScanner with UUID-based ScanFilters. Every
 * public entry point posts its work to one private HandlerThread, which serializes start, stop,
 * Bluetooth and permission events and result processing. Subclasses supply the platform start and
 * stop calls and feed raw results into processScanResults, which parses them into beacons and
 * hands them to the listener. A pending start survives a missing permission or disabled adapter:
 * onBluetoothOn and onPermissionsGranted re-run the same start path with the saved filters.
 */
package io.alderix.sdk.core.detection.ble.core;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.Log;

import io.alderix.sdk.core.detection.ble.BeaconScanner;
import io.alderix.sdk.core.detection.ble.alarm.AlarmScheduler;
import io.alderix.sdk.core.detection.ble.beacon.Beacon;
import io.alderix.sdk.core.detection.ble.parser.BeaconParser;
import io.alderix.sdk.events.listener.BluetoothListener;
import io.alderix.sdk.events.listener.PermissionListener;
import io.alderix.sdk.permissions.PermissionManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

public abstract class AbstractBleScanner implements BeaconScanner, BluetoothListener, PermissionListener {

    private static final String TAG = AbstractBleScanner.class.getSimpleName();
    protected Context context;
    protected BluetoothAdapter bluetoothAdapter;
    private Listener listener;
    protected PermissionManager permissionManager;
    /**
     * Read and written only inside runnables on handler's thread, like scanFilters, which is why
     * neither needs the lock.
     */
    private boolean scanning;
    private List<ScanFilter> scanFilters;
    private ScanSettings scanSettings;

    private Handler handler;
    /**
     * Guards only listener, the one field touched both from caller threads in setListener and from
     * the handler thread.
     */
    private Object lock;

    /**
     * Creates a new instance
     *
     * @param permissionManager       a instance of a permission manager
     * @param bluetoothAdapter        bluetooth adapter wother is in blue tooth off mode or on mode
     * @param context                 the current app context
     */
    public AbstractBleScanner(PermissionManager permissionManager, BluetoothAdapter bluetoothAdapter, Context context) {
        scanFilters = new ArrayList<>();
        this.context = context;
        this.bluetoothAdapter = bluetoothAdapter;
        // Low-power scan mode is fixed for every scan this instance starts; subclasses receive
        // this ScanSettings in startScanning.
        scanSettings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_POWER)
                .build();
        this.permissionManager = permissionManager;
        // The handler thread is started here and is shared by every runnable this class posts, so
        // all scanner state changes happen in posting order.
        handler = createHandler();
        lock = new Object();
    }

    @Override
    public   void setListener(Listener listener) {
        synchronized (lock) {
            this.listener = listener;
        }
    }

    @Override
    public void startScanning(final Collection<UUID> uuids) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                Log.d(TAG, "Attempt to Start Scanner with uuid " + uuids);
                // A second start while scanning is ignored, including its new UUIDs; a different
                // UUID set only takes effect after stopScanning has run.
                if (scanning) {
                    Log.d(TAG, "Scanner already started");
                    return;
                }
                // Each accepted start also arms the periodic alarm through AlarmScheduler.
                AlarmScheduler.scheduleAlarm(AbstractBleScanner.this.context);
                AbstractBleScanner.this.scanFilters = buildScanFilters(uuids);
                // The flag is set before the checks, so a start blocked by permission or bluetooth
                // resumes later through onBluetoothOn or onPermissionsGranted with the saved
                // filters.
                AbstractBleScanner.this.scanning = true;
                startScanInternal();
            }
        });
    }

    /**
     * Shared by the initial start and by the Bluetooth and permission callbacks. Every early
     * return leaves scanning and scanFilters as they are, so a later event can retry.
     */
    private void startScanInternal() {

        // Guards the event callbacks: onBluetoothOn or onPermissionsGranted with no requested
        // start does nothing.
        if (!scanning) {
            Log.e(TAG, "Attempt to Start Scanner but its not started");
            return;
        }
        boolean permissionGranted = permissionManager.isPermissionGranted(context);
        if (!permissionGranted) {
            Log.e(TAG, "Permission is not granted, Scanner wont enable, it will restart when permission granted");
            return;
        }

        if (!bluetoothAdapter.isEnabled()) {
            Log.e(TAG, "Bluetooth is not enabled, Scanner wont enable, it will restart when bluetooth enabled");
            return;
        }

        Log.d(TAG, "Starting Scanner");
        BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();
        if (scanner == null) {
            Log.e(TAG, "Cannot getAll BLE scanner, Scanner wont enable, you may need to restart bluetooth");
            return;
        }
        // The platform start is left to the subclass, which receives the filters built from the
        // requested UUIDs and the low-power settings.
        startScanning(scanner, scanFilters, scanSettings);
    }

    @Override
    public void stopScanning( ) {
        handler.post(new Runnable() {
            @Override
            public void run() {

                Log.d(TAG, "Attempt to Stop Scanner");
                if (!scanning) {
                    Log.d(TAG, "Scanner already stopped");
                }

                Log.d(TAG, "Stopping Scanner");
                // The flag and filters are reset even when Bluetooth is off, so a later
                // onBluetoothOn does not resume scanning.
                scanning = false;
                scanFilters.clear();
                // The platform stop call is made only while the adapter is enabled; with Bluetooth
                // off, only the local state is reset.
                if (bluetoothAdapter.isEnabled()) {
                    BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();
                    if (scanner == null) {
                        Log.e(TAG, "Cannot getAll BLE scanner, Scanner wont disable properly, WE ARE ASSUMING THAT WHEN YOU STOP BLUETOOTH ALL CALL BACK AND PENDING INTENT ARE REMOVED IMPLICITLY");
                        return;
                    }
                    stopScanning(scanner);
                }
            }
        });
    }

    protected abstract boolean startScanning(BluetoothLeScanner scanner, List<ScanFilter> scanFilters, ScanSettings scanSettings);
    protected abstract void stopScanning(BluetoothLeScanner scanner);

    /**
     * UUIDs for which BeaconParser returns no filter are logged and left out. An empty UUID
     * collection gives an empty filter list.
     */
    private List<ScanFilter> buildScanFilters(Collection<UUID> uuids) {
        List<ScanFilter> scanfilters = new ArrayList<>();

        for (UUID uuid : uuids) {
            ScanFilter filter = BeaconParser.buildScanFilter(uuid);
            if (filter != null) {
                scanfilters.add(filter);
            } else {
                Log.d(TAG, "Couldnt getAll a scan filter for " + uuid);
            }
        }
        return scanfilters;
    }

    /**
     * Subclasses call this from any thread; parsing and the listener call happen on the handler
     * thread.
     */
    protected void processScanResults(final Collection<ScanResult> results) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (scanning) {
                    Log.d(TAG, "Recieved Beacons");
                    Collection<Beacon> beacons = new ArrayList<>();
                    // A null results collection still produces a callback, with an empty beacon
                    // collection.
                    if (results != null) {
                        beacons = parseBeacons(results);
                    }
                    // The listener runs while the lock is held, so a concurrent setListener waits
                    // until onBeaconsDetected returns.
                    synchronized (lock) {
                        if (listener != null) {
                            listener.onBeaconsDetected(beacons);
                        }
                    }
                } else {
                    Log.d(TAG, "Got a call to process beacons but I am not running. Force disable");
                    // Results arriving after a stop trigger a further stop, which posts its own
                    // runnable and makes the platform stop call again.
                    stopScanning();
                }
            }
        });
    }

    @NonNull
    private Collection<Beacon> parseBeacons(Collection<ScanResult> results) {
        Collection<Beacon> beacons = new HashSet<>();
        for (ScanResult result : results) {
            // An exception while parsing one result is printed and that result is dropped, so the
            // rest of the batch is still processed.
            try {
                Beacon beacon = BeaconParser.parseScanResult(result);
                if (beacon != null) {
                    beacons.add(beacon);
                } else {
                    Log.d(TAG, "Not a beacon");
                }
            } catch (Exception ex) {
                ex.printStackTrace();

            }
        }
        return beacons;
    }

    /**
     * HandlerThread.getLooper blocks until the started thread has prepared its looper, so the
     * Handler is bound to a live looper.
     */
    private Handler createHandler() {
        HandlerThread handlerThread = new HandlerThread("io.alderix.sdk.BLEAbstractScanner");
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        return new Handler(looper);
    }

    @Override
    public void onBluetoothOff() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Only the alarm is rescheduled. Scanning stays true, so onBluetoothOn
                // restarts the scan.
                AlarmScheduler.scheduleAlarm(AbstractBleScanner.this.context);
            }
        });
    }

    @Override
    public void onPermissionsRevoked() {
        handler.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public void onBluetoothOn() {
        // Posted rather than run directly, so the restart is ordered with the other start and stop
        // work on the handler thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                startScanInternal();
            }
        });
    }

    @Override
    public void onPermissionsGranted() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                startScanInternal();
            }
        });
    }


}
