/*
 * Scans in a fixed duty cycle with the legacy BluetoothAdapter.startLeScan callback and does no
 * platform-side filtering. Each window listens for 2 seconds, collects parsed iBeacons whose UUID
 * is in the requested list, hands that set to the listener and stops the radio scan. Ten seconds
 * later it clears the set and opens the next window. All control flow runs on a private handler
 * thread, while the scan callback adds to the shared beacons set under lock. Bluetooth-on and
 * permission-granted events restart the cycle if a start is pending.
 */
package io.alderix.sdk.core.detection.ble.core;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import io.alderix.sdk.core.detection.ble.BeaconScanner;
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

public class LeBleScanner implements BeaconScanner, BluetoothListener, PermissionListener {

    private static final String TAG = LeBleScanner.class.getSimpleName();
    protected Context context;
    protected BluetoothAdapter bluetoothAdapter;
    private Listener listener;
    protected PermissionManager permissionManager;
    private boolean scanning;
    private Handler handler;
    private Object lock;
    private BluetoothAdapter.LeScanCallback leScanCallback;
    /**
     * A private copy of the UUIDs passed to startScanning, so the later clear in stopScanning
     * never touches the caller's collection.
     */
    private Collection<UUID> uuids;
    private Runnable scanCycleTask;
    private Runnable restartTask;
    /**
     * Beacons collected during the current window. The listener is given this set itself, and
     * restartTask empties it before the next window.
     */
    private Collection<Beacon> beacons;

    /**
     * Creates a new instance
     *
     * @param permissionManager       a instance of a permission manager
     * @param bluetoothAdapter        bluetooth adapter wother is in blue tooth off mode or on mode
     * @param context                 the current app context
     */
    public LeBleScanner(PermissionManager permissionManager, BluetoothAdapter bluetoothAdapter, Context context) {
        this.context = context;
        this.bluetoothAdapter = bluetoothAdapter;
        this.permissionManager = permissionManager;
        handler = createHandler();
        lock = new Object();
        leScanCallback = createLeScanCallback();
        scanCycleTask = createScanCycleTask();
        restartTask = createRestartTask();
        uuids = new ArrayList<>();
        beacons = new HashSet<>();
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
                if (scanning) {
                    Log.d(TAG, "Scanner already started");
                    return;
                }
                // The scanning check above ignores a second start with new UUIDs until
                // stopScanning has run.
                LeBleScanner.this.uuids = new ArrayList<>(uuids);
                LeBleScanner.this.scanning = true;
                startLeScan();
            }
        });
    }

    @Override
    public void stopScanning( ) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Removing both pending tasks first keeps a queued window end or restart from
                // reopening the scan after this stop.
                handler.removeCallbacks(scanCycleTask);
                handler.removeCallbacks(restartTask);
                Log.d(TAG, "Attempt to Stop Scanner");
                if (!scanning) {
                    Log.d(TAG, "Scanner already stopped");
                }
                Log.d(TAG, "Stopping Scanner");
                scanning = false;
                uuids.clear();
                stopLeScan();
            }
        });
    }

    private void stopLeScan(){
        // The legacy stop call is skipped while the adapter is disabled; stopScanning still resets
        // scanning and uuids in that case.
        if (bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.stopLeScan(leScanCallback);
        }
    }
    /**
     * Each early return leaves scanning true, so onBluetoothOn or onPermissionsGranted retries
     * later.
     */
    private void startLeScan() {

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
        // A cycle already running is dropped, so only one window-end task is ever pending.
        handler.removeCallbacks(scanCycleTask);
        handler.removeCallbacks(restartTask);
        bluetoothAdapter.stopLeScan(leScanCallback);
        bluetoothAdapter.startLeScan(leScanCallback);
        // Ends this window 2000 ms after it opens.
        handler.postDelayed(scanCycleTask, 2000);
    }

    private Handler createHandler() {
        HandlerThread handlerThread = new HandlerThread("io.alderix.sdk.BLEAbstractScanner");
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        return new Handler(looper);
    }


    private BluetoothAdapter.LeScanCallback createLeScanCallback() {
        return new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] bytes) {
                try {

                    Beacon beacon = BeaconParser.parseBeacon(bytes, rssi);
                    // Only advertisements that parse as iBeacons with a requested UUID are kept.
                    // With an empty uuids list, nothing is collected.
                    if (beacon != null && uuids.contains(beacon.getUuid())) {
                        // This callback may run on a thread other than the handler thread, hence
                        // the lock around the shared set. HashSet.add keeps an element already
                        // equal to the new one, so a repeat sighting in the same window does not
                        // replace the stored beacon.
                        synchronized (lock) {
                            LeBleScanner.this.beacons.add(beacon);
                        }
                    }


                } catch (Exception ex) {
                    // A failure on one advertisement is printed and only that advertisement is
                    // dropped; scanning continues.
                    ex.printStackTrace();
                }
            }
        };
    }

    private Runnable createScanCycleTask() {
        return new Runnable() {
            @Override
            public void run() {
                // Example timeline: a window opens at t=0, this task runs at t=2000 ms and queues
                // the restart for t=12000 ms, so windows repeat about every 12 seconds. The radio
                // scan stops whether or not scanning is still set.
                if (scanning) {
                    handler.postDelayed(restartTask, 10000);
                    notifyListener();
                }
                stopLeScan();
            }
        };
    }

    private Runnable createRestartTask() {
        return new Runnable() {
            @Override
            public void run() {
                // Clearing happens only here, just before a new window, so the listener's set
                // stays filled during the 10-second pause.
                synchronized (lock) {
                    LeBleScanner.this.beacons.clear();
                }
                // If permission or Bluetooth has been lost by now, startLeScan returns early and
                // the cycle halts until onBluetoothOn or onPermissionsGranted restarts it.
                startLeScan();
            }
        };
    }

    @Override
    public void onBluetoothOff() {
        handler.post(new Runnable() {
            @Override
            public void run() {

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
        handler.post(new Runnable() {
            @Override
            public void run() {
                // startLeScan does nothing unless a start is pending, so this event is harmless
                // when scanning was never requested.
                startLeScan();
            }
        });
    }

    @Override
    public void onPermissionsGranted() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                startLeScan();
            }
        });
    }

    /**
     * Posted from scanCycleTask, so the listener runs after the window has closed and before
     * restartTask clears the set.
     */
    protected void notifyListener() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (scanning) {
                    synchronized (lock) {
                        if (listener != null) {
                            // The listener runs while the lock is held, so the scan callback and
                            // setListener wait until it returns.
                            listener.onBeaconsDetected(beacons);
                        }
                    }
                } else {
                    Log.d(TAG, "Got a call to process beacons but I am not running. Force disable");
                    stopScanning();
                }
            }
        });
    }



    @Override
    public void onScanResults(List<ScanResult> results) {

    }


}
