/*
 * Receives the broadcasts aimed at it, such as WakeupManager's repeating alarm, and only logs each
 * one's action; a delivery starts the app process if needed.
 */
package io.alderix.sdk.android.wakeup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class StartupBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = StartupBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "App Startup receiver hit with action:"+intent.getAction());
    }
}
