/*
 * Sets and cancels a repeating, inexact alarm that broadcasts to StartupBroadcastReceiver. The
 * alarm fires first after 5 minutes and then about every 30 minutes, waking the device if it
 * sleeps. One PendingIntent, built in the constructor, identifies the alarm for both scheduling
 * and cancelling.
 */
package io.alderix.sdk.android.wakeup;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import java.util.Date;

public class WakeupManager {

    private static final String TAG = WakeupManager.class.getSimpleName();

    private AlarmManager alarmManager;
    private PendingIntent wakeupIntent;

    public WakeupManager(Context context, AlarmManager alarmManager) {
        Intent intent = new Intent(context, StartupBroadcastReceiver.class);
        intent.setAction("io.alderix.wakeup.alaram");
        // With request code 0 and flags 0, cancel removes any alarm whose intent matches this one,
        // including one set by an earlier instance.
        wakeupIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

        this.alarmManager = alarmManager;
    }

    public void schedule() {
        // Clears any earlier alarm for this intent before the new schedule is set.
        alarmManager.cancel(wakeupIntent);

        // 1000 * 60 * 5 = 300,000 ms to the first run, and 1000 * 60 * 30 = 1,800,000 ms between
        // repeats.
        long initialDelay = 1000 * 60 * 5;
        long actualRepeat = 1000 * 60 * 30;

        // ELAPSED_REALTIME counts from boot, including sleep, so the trigger is based on
        // elapsedRealtime. The Date logged below is only a wall-clock estimate of the same moment.
        long trigger = SystemClock.elapsedRealtime() + initialDelay;

        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, trigger,
                actualRepeat, wakeupIntent);

        Date firstTimeExecution = new Date(System.currentTimeMillis() + initialDelay);
        Log.d(TAG, "Wake up Alarm scheduled and should be executed first time at:" +
                firstTimeExecution + " and repeat each:" + actualRepeat);
    }

    public void cancel() {
        alarmManager.cancel(wakeupIntent);
    }
}
