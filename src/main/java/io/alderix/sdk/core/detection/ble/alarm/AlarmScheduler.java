/*
 * Keeps a periodic wakeup alive for background beacon work. scheduleAlarm sets one wakeup
 * broadcast to BLEScannerBroadcastReceiver 210 seconds ahead. onAlarmReceived handles a delivered
 * batch of scan results: it schedules a background job when the dispatcher allows it, hands the
 * results to ScanResultDispatcher for delivery on that dispatcher's handler thread, and
 * reschedules the alarm for any action other than the alarm's own.
 */
package io.alderix.sdk.core.detection.ble.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import io.alderix.sdk.android.jobs.JobDispatcher;
import io.alderix.sdk.core.detection.ble.core.intent.BLEScannerBroadcastReceiver;

import java.util.ArrayList;
import java.util.Date;

public class AlarmScheduler {


    public final static String TAG = AlarmScheduler.class.getSimpleName();

    private JobDispatcher jobDispatcher;
    private ScanResultDispatcher scanResultDispatcher;

    public AlarmScheduler(JobDispatcher jobDispatcher, Context context, ScanResultDispatcher scanResultDispatcher) {
        this.jobDispatcher = jobDispatcher;
        this.context = context;
        this.scanResultDispatcher = scanResultDispatcher;
    }

    /**
     * action must not be null, because equals is called on it. results goes to the dispatcher as
     * the same list object, not a copy.
     */
    public void onAlarmReceived(String action, ArrayList results) {
        if( jobDispatcher.canRunInBackground() ){
            jobDispatcher.scheduleBackgroundJob();
        }
        scanResultDispatcher.dispatch(results);
        if( !action.equals("io.alderix.sdk.core.detection.ble.scan.alarm.action") ) {
            // the alarm is rescheduled unless this call came from the alarm itself
            scheduleAlarm( context );
        }
    }

    private Context context;

    /**
     * Schedule the next cycle of the background service, that will analize the BLE scans for the Beacons
     *
     * @param context the app context
     */
    public static void scheduleAlarm( final Context context ) {
        final AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        final Intent intent = new Intent(context, BLEScannerBroadcastReceiver.class);
        intent.setAction( "io.alderix.sdk.core.detection.ble.scan.alarm.action" );
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent ,0);
        // Cancelling the matching PendingIntent first (same receiver, action and request code 0)
        // means a repeated call replaces the pending alarm instead of adding a second one.
        alarm.cancel(pendingIntent);
        // 210000 ms is 210 seconds, so a call at elapsed time 1,000,000 ms sets the alarm for
        // 1,210,000 ms. The elapsed-realtime clock keeps counting during sleep and ignores
        // wall-clock changes.
        final long time = 210000L;
        long realTime = SystemClock.elapsedRealtime() + time;

        // From API 23, setExactAndAllowWhileIdle lets the alarm fire even while the device idles
        // in Doze. Older releases use plain set.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            alarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, realTime, pendingIntent);
        } else {
            alarm.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, realTime, pendingIntent);
        }

        // The logged date is only an estimate taken from the wall clock; the alarm itself is timed
        // on elapsed realtime.
        final Date date = new Date(System.currentTimeMillis() + time);
        Log.d(  TAG , "Alarm scheduled and should be executed at:" + date + ". More specifically after:" + time);
    }


}
