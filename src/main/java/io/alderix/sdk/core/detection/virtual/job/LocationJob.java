/*
 * JobService that runs two kinds of short jobs, told apart by job id. The geofence job passes
 * through GeofenceDispatcher. The location job carries a JSON LocationSnapshot in its extras and
 * passes through LocationDispatcher. Both return true and call jobFinished without rescheduling
 * once the listener completes the callback. The static helpers schedule a job with a 1–3 second
 * window and cancel both ids.
 */
package io.alderix.sdk.core.detection.virtual.job;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;
import android.util.Log;

import io.alderix.sdk.AlderixSdk;
import io.alderix.sdk.android.jobs.JobCallback;
import io.alderix.sdk.core.detection.virtual.geofence.GeofenceDispatcher;
import io.alderix.sdk.core.detection.virtual.location.LocationDispatcher;
import io.alderix.sdk.core.detection.virtual.snapshot.LocationSnapshot;
import io.alderix.sdk.util.Utils;

public class LocationJob extends JobService {

    private static final String TAG = LocationJob.class.getSimpleName();


    private GeofenceDispatcher geofenceDispatcher;

    private LocationDispatcher locationDispatcher;

    public void setGeofenceDispatcher(GeofenceDispatcher geofenceDispatcher) {
        this.geofenceDispatcher = geofenceDispatcher;
    }

    public void setLocationDispatcher(LocationDispatcher locationDispatcher) {
        this.locationDispatcher = locationDispatcher;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onStartJob uses both dispatchers without null checks. This call hands the instance to
        // the SDK components right after creation.
        AlderixSdk.getComponents().configureJob(this);
    }

    @Override
    public boolean onStartJob(final JobParameters params) {

        // geofence job
        if(params.getJobId() == 123122233) {

            // Returning true keeps the job running until the dispatched listener calls onComplete.
            geofenceDispatcher.dispatch(new JobCallback() {
                @Override
                public void onComplete() {
                    jobFinished(params, false);
                }
            });

            return true;
        } else if(params.getJobId() == 123122232) { // location job

            String key = "location";
            // The snapshot travels as a JSON string under "location" and is read back with Gson.
            if(params.getExtras().containsKey(key)) {

                String loc = params.getExtras().getString(key);

                LocationSnapshot snapshot = Utils.getGson().fromJson(loc, LocationSnapshot.class);

                if(snapshot != null) {

                    locationDispatcher.dispatch(snapshot, new JobCallback() {
                        @Override
                        public void onComplete() {
                            jobFinished(params, false);
                        }
                    });
                    // jobFinished is called from the callback.
                    return true;
                }
            }

        }

        // Reached for an unknown id, a missing key or a null parse result. The job then counts as
        // finished immediately.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // false means the system does not reschedule a job it stops early.
        return false;
    }

    public static void scheduleLocationJob(Context context, PersistableBundle extras) {

        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        ComponentName componentName = new ComponentName(context, LocationJob.class);
        // The presence of a "location" extra picks the location job id; otherwise the geofence id
        // is used. A new schedule with the same id replaces a pending job with that id.
        JobInfo.Builder builder = new JobInfo.Builder(extras.containsKey("location") ? 123122232 : 123122233, componentName);
        builder.setMinimumLatency(1000L);
        builder.setExtras(extras);
        // With a 1000 ms minimum latency and a 3000 ms override deadline, the job runs between
        // about one and three seconds after scheduling.
        builder.setOverrideDeadline(3000L);
        scheduler.schedule(builder.build());
        Log.d(TAG, "Location Job Scheduled with Id:" + builder.build().getId());
    }

    public static void cancelLocationJob(Context context) {

        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        scheduler.cancel(123122232);
        scheduler.cancel(123122233);
    }

}
