/*
 * Accepts broadcasts carrying one of three scan actions and forwards the action name and any
 * attached scan results to the SDK's BLE scan jobs. Intents with any other action are ignored.
 */
package io.alderix.sdk.core.detection.ble.core.intent;

import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.alderix.sdk.AlderixSdk;

import java.util.ArrayList;

public class BLEScannerBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // These are the OreoScanner PendingIntent action, an alarm action, and the LollipopScanner
        // broadcast action.
        boolean isScanAction =
                action.equals("io.alderix.sdk.core.detection.ble.ori.scan.action") ||
                        action.equals("io.alderix.sdk.core.detection.ble.scan.alarm.action") ||
                        action.equals("io.alderix.sdk.core.detection.ble.lolipop.scan.action");

        if (!isScanAction) return;

        // getParcelableArrayListExtra returns null when the intent carries no such extra, and that
        // null is forwarded as is.
        ArrayList<ScanResult> scanResults = intent.getParcelableArrayListExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT);

        AlderixSdk.getComponents().getBleScanJobs().onAlarmReceived(action, scanResults);
    }
}
