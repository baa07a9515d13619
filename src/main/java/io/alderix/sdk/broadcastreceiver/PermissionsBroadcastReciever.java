/*
 * Relays a custom permissions-changed broadcast to registered listeners as enabled or revoked
 * callbacks. Unlike the other state receivers it keeps no previous state, so every broadcast
 * reaches every listener even when nothing changed.
 */
package io.alderix.sdk.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;

import io.alderix.sdk.listener.PermissionsStateListener;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class PermissionsBroadcastReciever
{
    /**
     * Weakly held, so listeners must be kept referenced elsewhere to stay subscribed.
     */
    private final Set<PermissionsStateListener> listeners = Collections.newSetFromMap(
            new WeakHashMap<PermissionsStateListener, Boolean>());

    public PermissionsBroadcastReciever(Context context, Handler eventHandler)
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction("io.alderix.sdk.permissions_changed_actions");
        BroadcastReceiver receiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                if(listeners.isEmpty())
                {
                    return;
                }

                // A broadcast without the EXTRA_STATE extra reads as false and is reported as
                // revoked.
                boolean permissionsEnabled = intent.getBooleanExtra("EXTRA_STATE", false);
                for(PermissionsStateListener listener : listeners)
                {
                    if(permissionsEnabled)
                    {
                        listener.onPermissionsEnabled();
                    }
                    else
                    {
                        listener.onPermissionsRevoked();
                    }
                }
            }
        };

        // From Android 13 on, the receiver is registered as not exported, so broadcasts from other
        // apps are not delivered to it. Older versions use the four-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            context.registerReceiver(receiver, filter, null, eventHandler, Context.RECEIVER_NOT_EXPORTED);
        }
        else
        {
            context.registerReceiver(receiver, filter, null, eventHandler);
        }
    }

    public void addListener(PermissionsStateListener listener)
    {
        listeners.add(listener);
    }
}
