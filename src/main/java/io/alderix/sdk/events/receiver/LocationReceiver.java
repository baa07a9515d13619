/*
 * Watches location provider broadcasts and tells registered LifecycleListener objects when
 * location turns on or off. The constructor records the current state via Utils.isLocationEnabled
 * and registers for PROVIDERS_CHANGED_ACTION on the given Handler's thread. Every broadcast
 * re-runs that same check; a callback fires only when the ENABLED/DISABLED result differs from the
 * stored one, so provider changes that leave location on produce no calls.
 */
package io.alderix.sdk.events.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Handler;

import io.alderix.sdk.events.listener.LifecycleListener;
import io.alderix.sdk.util.Utils;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Monitors location provider changes and notifies the registered listeners.
 */
public class LocationReceiver {

    /**
     * Weak keys: a listener with no other strong reference may be dropped without notice.
     */
    private final Set<LifecycleListener> listeners = Collections.<LifecycleListener>newSetFromMap(new WeakHashMap<LifecycleListener, Boolean>());
    private LocationState state;

    public LocationReceiver(Context context, Handler handler) {
        state = getLocationState(context);

        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Leaves state unchanged while nobody listens, so a flip and flip back in that
                // time is never reported.
                if (listeners.isEmpty()) {
                    return;
                }

                // The intent's contents are ignored; only the fresh check decides.
                LocationState newState = getLocationState(context);
                if (state != newState) {
                    state = newState;
                    switch (newState) {
                        case ENABLED:
                            for (LifecycleListener listener : listeners) {
                                listener.onLocationEnabled();
                            }
                            break;
                        case DISABLED:
                            for (LifecycleListener listener : listeners) {
                                listener.onLocationDisabled();
                            }
                            break;
                    }
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
        context.registerReceiver(receiver, intentFilter, null, handler);
    }

    public void addListener(LifecycleListener listener) {
        listeners.add(listener);
    }

    private LocationState getLocationState(Context context) {
        return Utils.isLocationEnabled(context) ? LocationState.ENABLED : LocationState.DISABLED;
    }

    private enum LocationState {
        ENABLED, DISABLED
    }
}
