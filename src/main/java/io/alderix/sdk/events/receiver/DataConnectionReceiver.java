/*
 * Reports transitions between connected and disconnected network states to registered
 * DataConnectionListener objects. The constructor samples the current state through
 * Utils.isNetworkConnected, then registers for CONNECTIVITY_ACTION broadcasts delivered on the
 * given Handler. Each broadcast re-samples the state rather than reading the intent, and listeners
 * hear only when the sampled value differs from the stored one.
 */
package io.alderix.sdk.events.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;

import io.alderix.sdk.events.listener.DataConnectionListener;
import io.alderix.sdk.util.Utils;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Monitors data connection changes and notifies the registered listeners.
 */
public class DataConnectionReceiver {

    /**
     * Weakly keyed set; listeners not strongly held elsewhere can vanish and stop receiving calls.
     */
    private final Set<DataConnectionListener> listeners = Collections.<DataConnectionListener>newSetFromMap(new WeakHashMap<DataConnectionListener, Boolean>());
    private ConnectionState state;

    public DataConnectionReceiver(Context context, Handler handler) {
        // Sampled before registering, so a broadcast that reports the starting state triggers no
        // callback.
        state = getConnectionState(context);

        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // With no listeners the stored state is left as it was; e.g. stored CONNECTED,
                // network dropped and came back while the set was empty, so the next broadcast
                // after addListener yields no callback.
                if (listeners.isEmpty()) {
                    return;
                }

                ConnectionState newState = getConnectionState(context);
                if (state != newState) {
                    state = newState;
                    switch (newState) {
                        case CONNECTED:
                            for (DataConnectionListener listener : listeners) {
                                listener.onDataConnectionAvailable();
                            }
                            break;
                        case DISCONNECTED:
                            for (DataConnectionListener listener : listeners) {
                                listener.onDataConnectionLost();
                            }
                            break;
                    }
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(receiver, intentFilter, null, handler);
    }

    public void addListener(DataConnectionListener listener) {
        listeners.add(listener);
    }

    /**
     * Collapses the connectivity check into the two enum values that onReceive switches on.
     */
    private ConnectionState getConnectionState(Context context) {
        return Utils.isNetworkConnected(context) ? ConnectionState.CONNECTED : ConnectionState.DISCONNECTED;
    }

    private enum ConnectionState {
        CONNECTED, DISCONNECTED
    }
}
