/*
 * Relays an in-process permissions broadcast to registered PermissionListener objects. The
 * constructor registers with LocalBroadcastManager for a fixed action string; each matching intent
 * is re-posted to the given Handler, so listener calls run on that handler's thread. It keeps no
 * previous state: every broadcast notifies every listener, even if the value is unchanged.
 */
package io.alderix.sdk.events.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import io.alderix.sdk.events.listener.PermissionListener;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Notifies the registered listeners when the local permissions state broadcast arrives.
 */
public class PermissionsReceiver {

    /**
     * Weakly keyed; listeners without another strong reference may drop out.
     */
    private final Set<PermissionListener> listeners = Collections.<PermissionListener>newSetFromMap(new WeakHashMap<PermissionListener, Boolean>());

    public PermissionsReceiver(LocalBroadcastManager localBroadcastManager, final Handler handler) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, final Intent intent) {
                // The intent is captured as final so the posted Runnable can read it later on the
                // handler's thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listeners.isEmpty()) {
                            return;
                        }

                        Bundle bundle = intent.getExtras();
                        // Bundle.getBoolean yields false when the key is absent, so such a
                        // broadcast is reported as revoked.
                        boolean isGranted = bundle.getBoolean("EXTRA_STATE");

                        for (PermissionListener listener : listeners) {
                            if (isGranted) {
                                listener.onPermissionsGranted();
                            } else {
                                listener.onPermissionsRevoked();
                            }
                        }
                    }
                });

            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("io.alderix.sdk.permissions_changed_actions");
        localBroadcastManager.registerReceiver(receiver, intentFilter);
    }

    public void addListener(PermissionListener listener) {
        listeners.add(listener);
    }
}
