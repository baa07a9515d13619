/*
 * Runs ApiExecutor.runWhenSdkStarted as a network-dependent JobScheduler job, in two forms that
 * share this one service. scheduleJob starts a one-shot job after about a second, and
 * schedulePeriodicJob starts an hourly job that is persisted. Both take the same onStartJob path.
 * The system builds the service, onCreate injects the ApiExecutor, and each run ends without
 * rescheduling when the callback calls jobFinished.
 */
package io.alderix.sdk.api.job;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.util.Log;

import io.alderix.sdk.AlderixSdk;
import io.alderix.sdk.android.jobs.JobCallback;
import io.alderix.sdk.api.ApiExecutor;
import io.alderix.sdk.core.detection.virtual.job.LocationJob;

import static java.util.concurrent.TimeUnit.HOURS;
import static java.util.concurrent.TimeUnit.SECONDS;

public class HandshakeNetworkJob extends JobService {

    /**
     * The tag comes from LocationJob, so this class logs under LocationJob's name.
     */
    private static final String TAG = LocationJob.class.getSimpleName();

    /**
     * Separate IDs keep the one-shot and periodic jobs independent, so scheduling or cancelling
     * one leaves the other as it is.
     */
    private static final int HANDSHAKE_NETWORK_JOB_ID = 123122234;
    private static final int HANDSHAKE_PERIODIC_ID = 123122235;

    private ApiExecutor apiHandler;

    public void setApiHandler(ApiExecutor apiHandler) {
        this.apiHandler = apiHandler;
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "Created Network job");
        super.onCreate();
        AlderixSdk.getComponents().configureJob(this);
    }

    @Override
    public boolean onStartJob(final JobParameters jobParameters) {
        Log.d(TAG, "Start Network job with id:" + jobParameters.getJobId());
        // The job stays active until this callback fires, which is why onStartJob returns true.
        apiHandler.runWhenSdkStarted(new JobCallback() {
            @Override
            public void onComplete() {
                Log.d(TAG, "Finished Network job with id:" + jobParameters.getJobId());
                jobFinished(jobParameters, false);
            }
        });
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        Log.d(TAG, "Stopped Network job with id:" + jobParameters.getJobId());
        return false;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "Destroyed Network job");
        super.onDestroy();
    }

    /**
     * There is no pending-job check here, so a second call replaces a pending one-shot job with a
     * new one and restarts its delay.
     */
    public static void scheduleJob(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);

        ComponentName serviceName = new ComponentName(context, HandshakeNetworkJob.class);
        JobInfo.Builder builder = new JobInfo.Builder(HANDSHAKE_NETWORK_JOB_ID, serviceName);

        builder.setMinimumLatency(SECONDS.toMillis(1));
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        // The job runs no earlier than one second after scheduling. Because of this deadline, it
        // runs at most three seconds after scheduling even without a network.
        builder.setOverrideDeadline(SECONDS.toMillis(3));

        scheduler.schedule(builder.build());
        Log.d(TAG, "Network Immediate Job Scheduled");
    }

    public static void schedulePeriodicJob(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);

        ComponentName serviceName = new ComponentName(context, HandshakeNetworkJob.class);
        JobInfo.Builder builder = new JobInfo.Builder(HANDSHAKE_PERIODIC_ID, serviceName);

        builder.setPeriodic(HOURS.toMillis(1)); // 1 hour
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        // Persisted jobs survive device reboots.
        builder.setPersisted(true);

        scheduler.schedule(builder.build());
        Log.d(TAG, "Periodic Network Job Scheduled");
    }

    /**
     * Cancels only the periodic job; a pending one-shot job still runs.
     */
    public static void cancelPeriodicJob(Context context) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);
        jobScheduler.cancel(HANDSHAKE_PERIODIC_ID);
    }
}
