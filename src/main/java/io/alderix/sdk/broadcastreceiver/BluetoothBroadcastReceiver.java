/*
 * Turns system Bluetooth adapter state broadcasts into on and off callbacks for registered
 * listeners. The constructor registers an anonymous receiver whose onReceive runs on
 * eventHandler's thread. That receiver compares each reported state with lastState and calls every
 * listener only when the state differs and is STATE_ON or STATE_OFF. Listeners are held weakly, so
 * one that is referenced nowhere else can drop out of the set without being removed.
 */
package io.alderix.sdk.broadcastreceiver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import io.alderix.sdk.listener.BluetoothStateListener;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class BluetoothBroadcastReceiver
{
    private final Set<BluetoothStateListener> listeners = Collections.newSetFromMap(new WeakHashMap<BluetoothStateListener, Boolean>());
    /**
     * Null until the first broadcast, so the first reported state always passes the change test.
     * Intermediate states such as STATE_TURNING_ON are also stored, so OFF, TURNING_ON, ON fires
     * onBluetoothTurnedOn once, at ON.
     */
    private Integer lastState;

    public BluetoothBroadcastReceiver(Context ctx, Handler eventHandler)
    {
        BroadcastReceiver reciever = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // Returning here leaves lastState untouched while nobody listens.
                if(listeners.isEmpty())
                {
                    return;
                }

                final String action = intent.getAction();
                if(action.equals(BluetoothAdapter.ACTION_STATE_CHANGED))
                {
                    final int currentState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                            BluetoothAdapter.ERROR);

                    if (lastState == null || lastState != currentState)
                    {
                        lastState = currentState;

                        switch (currentState) {
                            case BluetoothAdapter.STATE_ON:
                                for(BluetoothStateListener listener : listeners)
                                {
                                    listener.onBluetoothTurnedOn();
                                }
                            break;
                            case BluetoothAdapter.STATE_OFF:
                                for(BluetoothStateListener listener : listeners)
                                {
                                    listener.onBluetoothTurnedOff();
                                }
                            break;
                        }
                    }
                }
            }
        };
        ctx.registerReceiver(reciever,  new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED),
                null, eventHandler);
    }

    public void addListener(BluetoothStateListener listener)
    {
        listeners.add(listener);
    }
}
