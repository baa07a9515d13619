/*
 * Runs BLE scans through a callback and turns each delivery into an explicit broadcast to
 * BLEScannerBroadcastReceiver, so results reach the SDK through that receiver rather than straight
 * from the callback. The single ScanCallback built in the constructor is used by both start and
 * stop, because stopScan only stops the scan that was started with that same callback instance. A
 * single result is wrapped in a one-element list so that single and batched deliveries share one
 * broadcast path. Results that come back through onScanResults are passed to the inherited
 * processScanResults.
 */
package io.alderix.sdk.core.detection.ble.core;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import io.alderix.sdk.core.detection.ble.core.intent.BLEScannerBroadcastReceiver;
import io.alderix.sdk.permissions.PermissionManager;

import java.util.ArrayList;
import java.util.List;

public class LollipopScanner extends AbstractBleScanner {
    private static final String TAG = LollipopScanner.class.getSimpleName();
    private ScanCallback scanCallback;


    public LollipopScanner(PermissionManager permissionManager, BluetoothAdapter bluetoothAdapter, Context context) {
        super(permissionManager, bluetoothAdapter, context);
        scanCallback = createScanCallback();
    }


    @Override
    protected boolean startScanning(BluetoothLeScanner scanner, List<ScanFilter> filters, ScanSettings settings) {
        try {
            // Stopping first clears any scan already registered with this callback, so a restart
            // does not collide with it; any exception here, such as when nothing is running, is
            // ignored.
            scanner.stopScan(scanCallback);
        } catch (Exception ignore) {
        }

        scanner.startScan(filters, settings, scanCallback);
        // startScan with a callback returns nothing, so this reports success at once; start
        // failures surface later through onScanFailed.
        return true;
    }

    @Override
    protected void stopScanning(BluetoothLeScanner scanner) {
        scanner.stopScan(scanCallback);
    }

    private ScanCallback createScanCallback() {
        return new ScanCallback() {
            @Override
            public void onScanResult(final int callbackType, final ScanResult result) {
                super.onScanResult(callbackType, result);

                // Wraps the single result so that it takes the same broadcast path as a batch.
                List<ScanResult> results = new ArrayList<ScanResult>() {{
                    add(result);
                }};
                broadcastResults(results);
            }

            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                super.onBatchScanResults(results);
                broadcastResults(results);
            }

            @Override
            public void onScanFailed(int errorCode) {
                super.onScanFailed(errorCode);
            }
        };
    }

    private void broadcastResults(List<ScanResult> results) {
        // Only a null list is skipped; an empty list still sends a broadcast.
        if (results == null) {
            Log.d(TAG, "Scan results are null dont bother to fire a broadcast");
            return;
        }

        Intent intentBleScanAction = new Intent(context, BLEScannerBroadcastReceiver.class);
        // Copied because putParcelableArrayListExtra needs a concrete ArrayList.
        ArrayList<ScanResult> scanResults = new ArrayList<>(results);
        intentBleScanAction.setAction("io.alderix.sdk.core.detection.ble.lolipop.scan.action");
        intentBleScanAction.putParcelableArrayListExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT, scanResults);
        // Restricting the intent to this app's package keeps the broadcast from reaching other
        // apps.
        intentBleScanAction.setPackage(context.getPackageName());
        context.sendBroadcast(intentBleScanAction);
    }

    @Override
    public void onScanResults(List<ScanResult> results) {
        processScanResults(results);
    }
}
