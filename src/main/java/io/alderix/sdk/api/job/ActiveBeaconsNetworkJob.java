/*
 * Fetches beacon data through ApiExecutor as a JobScheduler job that starts once the device has
 * any network connection. A caller schedules it with scheduleJob, and onStartJob reads the
 * CONDITIONAL_KEY boolean from those extras and passes it as the first argument of
 * refreshBeaconsWhenSdkStarted. The system creates the service, and onCreate injects the
 * ApiExecutor through the SDK component. The job stays running until the callback calls
 * jobFinished. Every instance uses the same fixed ID, so only one can be pending at a time.
 */
package io.alderix.sdk.api.job;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;
import android.support.annotation.NonNull;
import android.util.Log;

import io.alderix.sdk.AlderixSdk;
import io.alderix.sdk.android.jobs.JobCallback;
import io.alderix.sdk.api.ApiExecutor;

/**
 * Runs once any network is available and hands its work to ApiExecutor.refreshBeaconsWhenSdkStarted. The
 * job ends only when that call's callback fires.
 */
public class ActiveBeaconsNetworkJob extends JobService {

    private static final String TAG = ActiveBeaconsNetworkJob.class.getSimpleName();

    /**
     * Set by configureJob during onCreate, and onStartJob dereferences it, so it is null only
     * before onCreate runs.
     */
    private ApiExecutor apiHandler;

    public void setApiHandler(ApiExecutor apiHandler) {
        this.apiHandler = apiHandler;
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "Created Active beacon job");
        super.onCreate();
        AlderixSdk.getComponents().configureJob(this);
    }

    @Override
    public boolean onStartJob(final JobParameters jobParameters) {
        Log.d(TAG, "Start Network job with id:" + jobParameters.getJobId());
        PersistableBundle bundle =  jobParameters.getExtras();
        boolean conditional = false;
        // A missing key returns null, and unboxing that null throws. Null extras or a non-boolean
        // value also throw, and each of these cases leaves conditional false.
        try {
            conditional = (boolean) bundle.get(CONDITIONAL_KEY);
        } catch (Exception e) {
        }
        apiHandler.refreshBeaconsWhenSdkStarted(conditional, new JobCallback() {
            @Override
            public void onComplete() {
                Log.d(TAG, "Finished Active beacon job with id:" + jobParameters.getJobId());
                // Passing false means the finished work is not rescheduled.
                jobFinished(jobParameters, false);
            }
        });
        // Returning true tells the system the work continues after this method returns, until
        // jobFinished is called.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        Log.d(TAG, "Stopped Active beacon job with id:" + jobParameters.getJobId());
        return false;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "Destroyed Active beacon job");
        super.onDestroy();
    }

    public static void scheduleJob(Context context, PersistableBundle conditionBundle) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);

        // If a job with this ID is already pending, this returns without scheduling, so the
        // pending job and its extras stay as they are; schedule would otherwise replace it.
        for (JobInfo jobInfo : scheduler.getAllPendingJobs()) {
            if (jobInfo.getId() == ID) {
                Log.d(TAG, "Droping active beacon network job as its already exist");
                return;
            }
        }

        final JobInfo.Builder builder = createJobBuilder(context, conditionBundle);

        scheduler.schedule(builder.build());
        Log.d(TAG, "Active beacon Immediate Job Scheduled");
    }

    private static final int ID = 123122236;
    private static final String CONDITIONAL_KEY = "CONDITIONAL_KEY";

    public static void cancelJob(Context context) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);
        jobScheduler.cancel(ID);
    }

    @NonNull
    private static JobInfo.Builder createJobBuilder(Context context, PersistableBundle conditionBundle) {
        ComponentName serviceName = new ComponentName(context, ActiveBeaconsNetworkJob.class);
        JobInfo.Builder builder = new JobInfo.Builder(ID, serviceName);
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        builder.setExtras(conditionBundle);
        return builder;
    }
}
