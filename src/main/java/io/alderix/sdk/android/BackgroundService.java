/*
 * Does no work of its own: it asks the system to recreate it after killing it, and refuses all
 * binding.
 */
package io.alderix.sdk.android;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class BackgroundService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
