package io.alderix.sdk;

import io.alderix.sdk.client.Callback;
import io.alderix.sdk.client.response.UpdateMetadataResponse;
import io.alderix.sdk.listener.BluetoothStateListener;
import io.alderix.sdk.listener.LocationStateListener;
import io.alderix.sdk.listener.SDKEventListener;
import io.alderix.sdk.misc.Utils;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

/**
 * Listens to bluetooth, location and SDK state changes and tracks the
 * device metadata hash.
 */
public class DeviceStateMonitor implements BluetoothStateListener, LocationStateListener, SDKEventListener {
    /**
     * These keys name the entries of the device metadata map that is hashed in onSDKStarting.
     */
    private final String BLUETOOTH_ENABLED = "bluetooth_enabled";
    private final String SDK_ENABLED = "sdk_enabled";
    private final String LOCATION_ENABLED = "location_enabled";
    private final String SDK_STARTED_METADATA_HASH = "SDK_STARTED_METADATA_HASH";
    /**
     * Set to true only by onSDKStarting and to false only by onSDKStopping. The bluetooth and
     * location callbacks return early while it is false.
     */
    private boolean sdkEnabled;

    @Inject AldeRixContext aldeRixContext;

    private final Callback<UpdateMetadataResponse> NIL_CALLBACK = new Callback<UpdateMetadataResponse>() {
        @Override
        public void onSuccess(UpdateMetadataResponse response) {

        }

        @Override
        public void onError(UpdateMetadataResponse response, Throwable ex) {

        }
    };

    /**
     * Triggered when bluetooth is turned off
     */
    @Override
    public void onBluetoothTurnedOff() {
        // Bluetooth changes that arrive before the SDK starts or after it stops are ignored.
        if (!sdkEnabled) {
            return;
        }
        Map<String, Object> data = new HashMap<>();
        data.put(BLUETOOTH_ENABLED, false);
    }

    /**
     * Triggered when bluetooth is turned on
     */
    @Override
    public void onBluetoothTurnedOn() {
        if (!sdkEnabled) {
            return;
        }

        Map<String, Object> data = new HashMap<>();
        data.put(BLUETOOTH_ENABLED, true);
    }

    @Override
    public void onLocationServiceEnabled() {
        // Location changes that arrive before the SDK starts or after it stops are ignored.
        if (!sdkEnabled) {
            return;
        }

        Map<String, Object> data = new HashMap<>();
        data.put(LOCATION_ENABLED, true);
    }

    @Override
    public void onLocationServiceDisabled() {
        if (!sdkEnabled) {
            return;
        }

        Map<String, Object> data = new HashMap<>();
        data.put(LOCATION_ENABLED, false);
    }

    @Override
    public void onSDKStarting() {
        // Set before the map is built so that the hash covers the enabled state.
        sdkEnabled = true;

        // Create device contexts map
        Map<String, Object> data = new HashMap<>();
        data.put(SDK_ENABLED, sdkEnabled);
        data.put(BLUETOOTH_ENABLED, Utils.isBluetoothAdapterOn());
        // Needs aldeRixContext to be injected already, or this line throws a NullPointerException.
        data.put(LOCATION_ENABLED, Utils.isLocationEnabled(aldeRixContext.getApplicationContext()));

        // Generate current hash
        String currentMetadataHash = Utils.createHash(data);

        // Get last known hash from the aldeRix Context
        String lastMetadataHash = aldeRixContext.getMedataDataHash();
        // If hashes match, metadata has not changed
        if (currentMetadataHash.equals(lastMetadataHash)) {
            // A stored hash of null, as left by stop or reset, never equals the current hash, so
            // that case counts as changed metadata.
            return;
        }
    }

    @Override
    public void onSDKStopping() {
        // Cleared first so that bluetooth and location events from now on are ignored.
        sdkEnabled = false;

        // Create device contexts map
        Map<String, Object> data = new HashMap<>();
        data.put(SDK_ENABLED, sdkEnabled);

        // Reset SDK hash
        aldeRixContext.setMetaDataHash(null);
    }

    /**
     * Clears only the stored hash and leaves sdkEnabled as it is.
     */
    @Override
    public void onSDKReset() {
        // Reset SDK hash
        aldeRixContext.setMetaDataHash(null);
    }
}
