/*
 * Runs BLE scans whose results are delivered by the platform as a PendingIntent broadcast to
 * BLEScannerBroadcastReceiver, rather than through an in-process callback. The PendingIntent is
 * built once in the constructor and used by both start and stop, because stopScan has to be given
 * the same PendingIntent that started the scan. Results that come back are passed to
 * processScanResults.
 */
package io.alderix.sdk.core.detection.ble.core;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import io.alderix.sdk.core.detection.ble.core.intent.BLEScannerBroadcastReceiver;
import io.alderix.sdk.permissions.PermissionManager;

import java.util.List;

public class OreoScanner extends AbstractBleScanner {
    private PendingIntent pendingIntent;
    private static final String TAG = OreoScanner.class.getSimpleName();


    public OreoScanner(PermissionManager permissionManager, BluetoothAdapter bluetoothAdapter, Context context) {
        super(permissionManager, bluetoothAdapter, context);

        Intent intent = new Intent(context, BLEScannerBroadcastReceiver.class);
        intent.setAction("io.alderix.sdk.core.detection.ble.ori.scan.action");
        // Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent for this intent
        // each time a scanner is built.
        pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

    }

    @Override
    protected boolean startScanning(BluetoothLeScanner scanner, List<ScanFilter> filters, ScanSettings settings) {

        try {
            // Clears any earlier scan tied to this PendingIntent before starting again; exceptions
            // are ignored.
            scanner.stopScan(pendingIntent);
        } catch (Exception ignore) {
        }

        int startResult = scanner.startScan(filters, settings, pendingIntent);
        // The PendingIntent form of startScan returns 0 on success and an error code otherwise;
        // any non-zero value reports false to the caller.
        if (startResult != 0) {
            Log.e(TAG, "Failed to enable orea scan " + startResult + ". you might " +
                    "need to restart bluetooth");
            return false;
        }

        Log.d(TAG, "Scan started");
        return true;
    }

    @Override
    protected void stopScanning(BluetoothLeScanner scanner) {
        scanner.stopScan(pendingIntent);
    }

    @Override
    public void onScanResults(List<ScanResult> results) {
        processScanResults(results);
    }
}
