/*
 * Translates the SDK's own started, stopped and reset broadcasts into SDKEventListener callbacks.
 * The receiver accepts only intents explicitly addressed to this app's package and maps the action
 * to a State. It notifies listeners only when that State differs from the previous one, so a
 * repeated action produces no second callback. onReceive runs on the given handler's thread.
 */
package io.alderix.sdk.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;

import io.alderix.sdk.intent.SDKReset;
import io.alderix.sdk.intent.SDKStarted;
import io.alderix.sdk.intent.SDKStopped;
import io.alderix.sdk.listener.SDKEventListener;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class SDKStateBroadcastReceiver
{
    private enum State
    {
        STARTED,
        STOPPED,
        RESET
    }

    private final Set<SDKEventListener> listeners = Collections.newSetFromMap(new WeakHashMap<SDKEventListener, Boolean>());
    /**
     * Null until the first accepted broadcast, so the first event of any kind always notifies.
     */
    private State lastState;

    public SDKStateBroadcastReceiver(Context ctx, Handler eventHandler)
    {
        IntentFilter filter = new IntentFilter();
        // Senders of these actions must also set this app's package, or the package check in
        // onReceive drops the intent.
        filter.addAction(SDKStarted.ACTION_STATE_STARTED);
        filter.addAction(SDKStopped.ACTION_STATE_STOPPED);
        filter.addAction(SDKReset.ACTION_STATE_RESET);

        BroadcastReceiver receiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                //no matter what, we requier a package intent.
                if(intent.getPackage() == null || !intent.getPackage().equals(context.getPackageName()))
                {
                    return;
                }

                // Returning here keeps lastState as it was, so events seen while no one listens do
                // not count as the previous state.
                if(listeners.isEmpty())
                {
                    return;
                }

                State currentState;

                if(intent.getAction().equals(SDKStarted.ACTION_STATE_STARTED))
                {
                    currentState = State.STARTED;
                }
                else if(intent.getAction().equals(SDKStopped.ACTION_STATE_STOPPED))
                {
                    currentState = State.STOPPED;
                }
                else
                {
                    // Only the three filtered actions reach this point, so any action other than
                    // started or stopped is the reset action.
                    currentState = State.RESET;
                }
                // Example: STARTED, STARTED, STOPPED calls onSDKStarting once, then onSDKStopping
                // once.
                if(lastState != currentState)
                {
                    switch (currentState)
                    {
                        case STARTED:
                            for(SDKEventListener listener : listeners)
                            {
                                listener.onSDKStarting();
                            }
                            break;
                        case STOPPED:
                            for(SDKEventListener listener : listeners)
                            {
                                listener.onSDKStopping();
                            }
                            break;
                        case RESET:
                            for(SDKEventListener listener : listeners)
                            {
                                listener.onSDKReset();
                            }
                            break;
                    }
                }
                // Updated after the callbacks, so listeners run while lastState still holds the
                // previous value.
                lastState = currentState;
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            ctx.registerReceiver(receiver, filter, null, eventHandler, Context.RECEIVER_NOT_EXPORTED);
        }
        else
        {
            ctx.registerReceiver(receiver, filter, null, eventHandler);
        }
    }

    public void addListener(SDKEventListener listener)
    {
        listeners.add(listener);
    }
}
