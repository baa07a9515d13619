/*
 * Chooses, for each kind of background work, between scheduling a JobScheduler job and running the
 * work directly. canRunInBackground makes the choice: it is false below Lollipop, and on
 * Marshmallow and later it is false while the device is in idle mode. When it is false, location,
 * geofence, handshake and beacon work go straight to their dispatcher or to ApiExecutor with the
 * no-op callback. When it is true, the work's input is packed into a PersistableBundle and handed
 * to the job classes. cancelAllJobs cancels the periodic handshake, location, background and
 * active-beacon jobs.
 */
package io.alderix.sdk.android.jobs;

import android.content.Context;
import android.os.Build;
import android.os.PersistableBundle;
import android.os.PowerManager;

import com.google.gson.Gson;

import io.alderix.sdk.api.ApiExecutor;
import io.alderix.sdk.api.job.ActiveBeaconsNetworkJob;
import io.alderix.sdk.api.job.HandshakeNetworkJob;
import io.alderix.sdk.core.detection.virtual.geofence.GeofenceDispatcher;
import io.alderix.sdk.core.detection.virtual.job.LocationJob;
import io.alderix.sdk.core.detection.virtual.location.LocationDispatcher;
import io.alderix.sdk.core.detection.virtual.snapshot.LocationSnapshot;

public class JobDispatcher {

    private Context context;
    private GeofenceDispatcher geofenceDispatcher;
    private LocationDispatcher locationDispatcher;
    private ApiExecutor apiExecutor;
    private Gson gson;

    public JobDispatcher(
            Context context,
            GeofenceDispatcher geofenceDispatcher,
            LocationDispatcher locationDispatcher,
            ApiExecutor apiExecutor,
            Gson gson) {
        this.context = context;
        this.geofenceDispatcher = geofenceDispatcher;
        this.locationDispatcher = locationDispatcher;
        this.apiExecutor = apiExecutor;
        this.gson = gson;
    }

    public boolean canRunInBackground() {
        // The PowerManager is fetched before the version checks but is used only on Android 6.0
        // and later, where isDeviceIdleMode exists.
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        // If we do not support background services, just ignore
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }

        // Before Android 6.0 there is no idle mode, so jobs can always run
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        // On Android 6.0 and higher, jobs run only while the device is not idle
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !pm.isDeviceIdleMode()) {
            return true;
        }
        return false;
    }

    public void scheduleBackgroundJob() {
        // When background work is unavailable nothing is scheduled, and unlike sendLocation there
        // is no direct fallback.
        if (!canRunInBackground()) {
            return;
        }
        BackgroundJob.scheduleJob(context);
    }

    public void sendLocation(LocationSnapshot locationSnapshot) {
        // Do we have locations?
        if (locationSnapshot == null) {
            return;
        }

        if (!canRunInBackground()) {
            // Falls back to dispatching the snapshot at once, in-process, with a callback that
            // ignores completion.
            locationDispatcher.dispatch(locationSnapshot, JobCallback.NO_OP);
        } else {
            // The snapshot travels to the job as a JSON string under the "location" key, because a
            // PersistableBundle holds only simple values.
            String locationEncoded = gson.toJson(locationSnapshot);

            PersistableBundle bundle = new PersistableBundle();
            bundle.putString("location", locationEncoded);

            LocationJob.scheduleLocationJob(context, bundle);
        }
    }

    public void startLocationJob() {
        if (!canRunInBackground()) {
            geofenceDispatcher.dispatch(JobCallback.NO_OP);
        } else {
            // An empty bundle schedules the location job with no snapshot attached.
            LocationJob.scheduleLocationJob(context, new PersistableBundle());
        }
    }

    public void startHandshakeJob() {
        if (!canRunInBackground()) {
            apiExecutor.runWhenSdkStarted(JobCallback.NO_OP);
        } else {
            HandshakeNetworkJob.scheduleJob(context);
        }
    }

    public void scheduleActiveBeacons(boolean conditional) {
        // PersistableBundle.putBoolean exists only from API 22 (LOLLIPOP_MR1), so the job path
        // needs that level as well as background support. Otherwise the refresh runs through
        // ApiExecutor on its handler.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && canRunInBackground()) {
            PersistableBundle job = new PersistableBundle();
            job.putBoolean("CONDITIONAL_KEY", conditional);

            ActiveBeaconsNetworkJob.scheduleJob(context, job);
        } else {
            apiExecutor.refreshBeaconsWhenSdkStarted(conditional, JobCallback.NO_OP);
        }
    }

    public void schedulePeriodicHandshakeJob() {
        // Does nothing when background jobs are unavailable; there is no direct fallback.
        if (canRunInBackground()) {
            HandshakeNetworkJob.schedulePeriodicJob(context);
        }
    }

    /**
     * Does nothing before Lollipop, where there is no JobScheduler; idle mode does not stop it.
     */
    public void cancelAllJobs() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            HandshakeNetworkJob.cancelPeriodicJob(context);
            LocationJob.cancelLocationJob(context);
            BackgroundJob.cancelJob(context);
            ActiveBeaconsNetworkJob.cancelJob(context);
        }
    }

}
