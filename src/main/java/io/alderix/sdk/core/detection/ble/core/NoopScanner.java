package io.alderix.sdk.core.detection.ble.core;

import android.bluetooth.le.ScanResult;
import android.util.Log;

import io.alderix.sdk.core.detection.ble.BeaconScanner;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

/**
 * Returned by ScannerFactory when BLE scanning is unavailable. Every call does nothing apart from
 * startScanning logging the UUIDs, so callers can use it like a real scanner.
 */
public class NoopScanner implements BeaconScanner {
    private static final String TAG = NoopScanner.class.getSimpleName();

    @Override
    public void startScanning(Collection<UUID> uuids) {
        Log.d(TAG, "Pfff!!!. Non compatible  scanner started with uuid " + uuids);
    }

    @Override
    public void stopScanning() {

    }

    @Override
    public void setListener(Listener listener) {

    }

    @Override
    public void onScanResults(List<ScanResult> results) {

    }
}
