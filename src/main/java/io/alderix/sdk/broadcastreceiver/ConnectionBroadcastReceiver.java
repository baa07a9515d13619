/*
 * Reports gains and losses of data connectivity to registered listeners. On each
 * connectivity-change broadcast the receiver ignores the intent's contents and asks
 * Utils.isNetworkAvailable for the current state. It notifies listeners only when that state
 * differs from lastState. The handler passed in decides which thread runs onReceive, and listeners
 * are held weakly.
 */
package io.alderix.sdk.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import io.alderix.sdk.listener.ConnectionStateListener;
import io.alderix.sdk.misc.Utils;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class ConnectionBroadcastReceiver
{
    private enum State
    {
        CONNECTED,
        DISCONNECTED
    }

    private final Set<ConnectionStateListener> listeners = Collections.newSetFromMap(new WeakHashMap<ConnectionStateListener, Boolean>());
    private State lastState;

    public ConnectionBroadcastReceiver(Context ctx, Handler eventHandler)
    {
        // Seeded from the live state, so the first broadcast after construction notifies only on a
        // real change, not on a state that already held.
        lastState = getConnectionState(ctx);

        BroadcastReceiver receiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // While no listener is registered, lastState is not updated, so a change made then
                // is reported on the next broadcast once a listener exists.
                if(listeners.isEmpty())
                {
                    return;
                }

                State currentState = getConnectionState(context);
                if(lastState != currentState)
                {
                    lastState = currentState;

                    switch (currentState) {
                        case CONNECTED:
                            for(ConnectionStateListener listener : listeners)
                            {
                                listener.onDataConnectionAvailable();
                            }
                            break;
                        case DISCONNECTED:
                            for(ConnectionStateListener listener : listeners)
                            {
                                listener.onDataConnectionLost();
                            }
                            break;
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        ctx.registerReceiver(receiver, filter, null, eventHandler);
    }

    public void addListener(ConnectionStateListener listener)
    {
        listeners.add(listener);
    }

    private State getConnectionState(Context context)
    {
        return Utils.isNetworkAvailable(context) ? State.CONNECTED : State.DISCONNECTED;
    }
}
