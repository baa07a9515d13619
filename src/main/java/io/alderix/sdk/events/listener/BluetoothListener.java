/*
 * Callback contract for being told when Bluetooth turns on or off.
 */
package io.alderix.sdk.events.listener;

public interface BluetoothListener {
    void onBluetoothOn();

    void onBluetoothOff();
}
