/*
 * Turns system Bluetooth state broadcasts into calls on registered BluetoothListener objects. The
 * constructor registers an anonymous BroadcastReceiver for ACTION_STATE_CHANGED with the given
 * Handler, so onReceive and every listener call run on that handler's thread. Each broadcast is
 * compared with the last state seen, and only a change to fully on or fully off reaches the
 * listeners.
 */
package io.alderix.sdk.events.receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import io.alderix.sdk.events.listener.BluetoothListener;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Monitors bluetooth state changes and notifies the registered listeners.
 */
public class BluetoothStateReceiver {
    /**
     * Weakly keyed set: a listener stays only while something else holds a strong reference to it,
     * so callers must keep their own reference or callbacks stop silently.
     */
    private final Set<BluetoothListener> listeners = Collections.<BluetoothListener>newSetFromMap(new WeakHashMap<BluetoothListener, Boolean>());
    /**
     * Null until the first broadcast handled with listeners present, so that first one always
     * counts as a change.
     */
    private Integer lastState;

    public BluetoothStateReceiver(Context context, Handler handler) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Returning here also skips updating lastState, so changes that happen while no
                // listener is registered are not recorded.
                if (listeners.isEmpty()) {
                    return;
                }
                if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                    // Unboxes lastState, so values are compared. Transitional states still update
                    // lastState but notify nobody; e.g. OFF, TURNING_ON, ON fires onBluetoothOn
                    // once, and a repeated ON fires nothing.
                    if (lastState == null || lastState != state) {
                        lastState = state;
                        switch (state) {
                            case BluetoothAdapter.STATE_ON:
                                for (BluetoothListener listener : listeners) {
                                    listener.onBluetoothOn();
                                }
                                break;
                            case BluetoothAdapter.STATE_OFF:
                                for (BluetoothListener listener : listeners) {
                                    listener.onBluetoothOff();
                                }
                                break;
                        }
                    }
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        context.registerReceiver(receiver, intentFilter, null, handler);
    }

    public void addListener(BluetoothListener listener) {
        listeners.add(listener);
    }
}
