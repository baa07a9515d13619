/*
 * Picks one BeaconScanner at construction, based on the device's BLE support and Android version,
 * and getScanner returns that instance on every call. The checks run in order: the BLE feature,
 * API level 18, the Bluetooth system service, then the adapter. If any check fails or anything
 * throws, a NoopScanner is returned. Otherwise the API level chooses between LeBleScanner,
 * LollipopScanner and OreoScanner.
 */
package io.alderix.sdk.core.detection.ble.core;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import io.alderix.sdk.core.detection.ble.BeaconScanner;
import io.alderix.sdk.permissions.PermissionManager;

public class ScannerFactory {
    private static final String TAG = ScannerFactory.class.getSimpleName();
    /**
     * Created once in the constructor and never replaced.
     */
    private BeaconScanner scanner;
    private Context context;
    private PermissionManager permissionManager;

    public ScannerFactory(Context context, PermissionManager permissionManager) {
        this.context = context;
        this.permissionManager = permissionManager;
        scanner = createScanner();
    }

    public BeaconScanner getScanner() {
        return scanner;
    }

    private BeaconScanner createScanner() {
        try {
            if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                Log.d(TAG, "Pfff!!!. Non BLE support");
                return new NoopScanner();
            }

            // JELLY_BEAN_MR2 is API 18; below it no real scanner is created.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                Log.d(TAG, "Pfff!!!. android verison is less then OS 18 android 4.4 (JellyBean MR2)");
                return new NoopScanner();
            }

            final BluetoothManager bluetoothManager = (BluetoothManager) context.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                Log.d(TAG, "Pfff!!!. couldnt get BLUETOOTH_SERVICE");
                return new NoopScanner();
            }

            BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
            if (bluetoothAdapter == null) {
                Log.d(TAG, "Pfff!!!. couldnt get BluetoothAdapter");
                return new NoopScanner();
            }

            // Example: SDK_INT 19 gives LeBleScanner, 23 gives LollipopScanner (LOLLIPOP is 21, O
            // is 26), and 30 falls through to OreoScanner.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                Log.d(TAG, "Yay!!!. Create JellyBean scan. I m on pre LOLLIPOP device");
                return new LeBleScanner(permissionManager, bluetoothAdapter, context);
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                Log.d(TAG, "Yay!!!. Create Lolipop scan. I m on pre oreo device");

                return new LollipopScanner(permissionManager, bluetoothAdapter, context);
            }

            Log.d(TAG, "Yay!!!. Create Oreo scan. I m on after oreo device");
            return new OreoScanner(permissionManager, bluetoothAdapter, context);
        } catch (Exception e) {
            e.printStackTrace();
            return new NoopScanner();
        }
    }
}
