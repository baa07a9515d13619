/*
 * Reports location services being switched on or off to registered listeners. Each
 * providers-changed broadcast triggers a fresh Utils.isLocationEnabled check. Listeners hear about
 * it only when the resulting state differs from lastState, which the constructor seeds from the
 * live value. Repeated broadcasts with no net change produce no callback.
 */
package io.alderix.sdk.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Handler;

import io.alderix.sdk.listener.LocationStateListener;
import io.alderix.sdk.misc.Utils;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class LocationBroadcastReceiver
{
    private enum State
    {
        ENABLED,
        DISABLED
    }

    /**
     * Backed by a WeakHashMap. Adding the same listener twice keeps one entry, and a listener with
     * no other strong reference can be collected and stop receiving callbacks.
     */
    private final Set<LocationStateListener> listeners = Collections.newSetFromMap(new WeakHashMap<LocationStateListener, Boolean>());
    private State lastState;

    public LocationBroadcastReceiver(Context ctx, Handler eventHandler)
    {
        this.lastState = getLocationState(ctx);
        
        BroadcastReceiver receiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // This early exit also skips the lastState update. A switch made while no one
                // listens is therefore reported to the first listener when the next broadcast
                // arrives.
                if(listeners.isEmpty())
                {
                    return;
                }
                
                State currentState = getLocationState(context);
                if (lastState != currentState)
                {
                    lastState = currentState;
                    switch (currentState)
                    {
                        case ENABLED:
                            for(LocationStateListener listener : listeners)
                            {
                                listener.onLocationServiceEnabled();
                            }
                            break;
                        case DISABLED:
                            for(LocationStateListener listener : listeners)
                            {
                                listener.onLocationServiceDisabled();
                            }
                            break;
                    }
                }
            }
        };

        ctx.registerReceiver(receiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION),
                null, eventHandler);
    }

    public void addListener(LocationStateListener listener)
    {
        listeners.add(listener);
    }

    private State getLocationState(Context context)
    {
        return Utils.isLocationEnabled(context) ? State.ENABLED : State.DISABLED;
    }
}
