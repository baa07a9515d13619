/*
 * Runs network work as an Android JobService. The static methods schedule a one-shot job or an
 * hourly persisted job that needs any network. The system then starts this service, which hands
 * the work to a worker and reports completion through a callback. onCreate registers the instance
 * with SdkCore, and onStartJob dereferences the worker field, so setWorker must run before a job
 * starts.
 */
package io.alderix.sdk.api.job;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.util.Log;

import io.alderix.sdk.SdkCore;
import io.alderix.sdk.android.jobs.JobCallback;
import io.alderix.sdk.api.NetworkWorker;
import io.alderix.sdk.core.detection.virtual.job.LocationJob;

public class NetworkJob extends JobService {

    /**
     * The tag comes from LocationJob's class name, so this service logs under that name.
     */
    private static final String TAG = LocationJob.class.getSimpleName();

    private NetworkWorker worker;

    public void setWorker(NetworkWorker worker) {
        this.worker = worker;
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "Created Network job");
        super.onCreate();
        SdkCore.getInstance().register(this);
    }

    @Override
    public boolean onStartJob(final JobParameters parameters) {
        Log.d(TAG, "Start Network job with id:" + parameters.getJobId());
        // The worker runs asynchronously, so returning true keeps the job alive until the callback
        // calls jobFinished.
        worker.execute(new JobCallback() {
            @Override
            public void onFinished() {
                Log.d(TAG, "Finished Network job with id:" + parameters.getJobId());
                // Passing false asks the scheduler not to retry this run.
                jobFinished(parameters, false);
            }
        });
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters parameters) {
        Log.d(TAG, "Stopped Network job with id:" + parameters.getJobId());
        // Returning false means an interrupted run is dropped, not rescheduled.
        return false;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "Destroyed Network job");
        super.onDestroy();
    }

    public static void scheduleImmediateJob(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);
        ComponentName serviceName = new ComponentName(context, NetworkJob.class);
        // With a fixed id, scheduling again replaces a pending immediate job. It starts no sooner
        // than 1 s and, by the 3000 ms deadline, runs even without a network.
        JobInfo.Builder builder = new JobInfo.Builder(123122234, serviceName);
        builder.setMinimumLatency(1000);
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        builder.setOverrideDeadline(3000);
        scheduler.schedule(builder.build());
        Log.d(TAG, "Network Immediate Job Scheduled");
    }

    public static void schedulePeriodicJob(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);
        ComponentName serviceName = new ComponentName(context, NetworkJob.class);
        JobInfo.Builder builder = new JobInfo.Builder(123122235, serviceName);
        // Runs once an hour
        builder.setPeriodic(3600000L);
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        // Persisting keeps the job across reboots.
        builder.setPersisted(true);
        scheduler.schedule(builder.build());
        Log.d(TAG, "Periodic Network Job Scheduled");
    }

    public static void cancelPeriodicJob(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);
        // Only the periodic id is cancelled; a pending immediate job stays.
        scheduler.cancel(123122235);
    }
}
