/*
 * Keeps one JobScheduler job, identified by a fixed id, active for about 40 seconds and then
 * reports it finished. scheduleJob asks for the job to run between one and three seconds later. It
 * skips scheduling when a job with the same id is already pending and no job is marked running.
 * cancelJob removes the job by the same id. While a job runs, a delayed handler task ends it, and
 * stopping or destroying the service cancels that task. The static running flag is shared by every
 * instance and by scheduleJob.
 */
package io.alderix.sdk.android.jobs;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Collection;

public class BackgroundJob extends JobService {
    private static final String TAG = BackgroundJob.class.getSimpleName();

    private static boolean running = false;

    private Handler handler;
    private Runnable timeoutTask;

    public BackgroundJob() {
        Log.d(TAG, "created");
        // Looper.myLooper() ties the timeout to the looper of the thread that builds the service,
        // which for a service is the main thread.
        handler = new Handler(Looper.myLooper());
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        Log.d(TAG, "started:"+params.getJobId());
        // Clears any timeout left from an earlier start before a new one replaces it.
        // cancelTimeout also clears running, so the flag must be set after this call.
        cancelTimeout();
        running = true;

        timeoutTask = new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "finished:" + params.getJobId());
                jobFinished(params, false);
            }
        };

        // 40 * 1000L = 40,000 ms, so the job ends itself after 40 seconds unless it is stopped
        // first.
        handler.postDelayed(timeoutTask, 40 * 1000L);

        // Returning true tells JobScheduler that the work goes on after this method returns, so
        // the job stays active until jobFinished is called.
        return true;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "destroyed");
        cancelTimeout();
        super.onDestroy();
    }

    @Override
    public boolean onStopJob(JobParameters parameters) {
        Log.d(TAG, "stopped" + parameters.getJobId());
        cancelTimeout();

        // Returning false tells the system not to reschedule the job after stopping it.
        return false;
    }

    private void cancelTimeout() {
        running = false;
        if (timeoutTask != null) {
            handler.removeCallbacks(timeoutTask);
            timeoutTask = null;
        }
    }

    public static void scheduleJob(Context context) {

        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        Collection<JobInfo> allPendingJobs = jobScheduler.getAllPendingJobs();

        // The pending-job check is done only while no job is marked running. When one is, a job
        // with the same id is scheduled anyway, and JobScheduler replaces the pending one.
        if (!running) {
            for (JobInfo pendingJob : allPendingJobs) {
                if (pendingJob.getId() == 123122231) {
                    Log.d(TAG, "Background job already scheduled");
                    return;
                }
            }
        }

        ComponentName serviceName = new ComponentName(context, BackgroundJob.class);

        JobInfo.Builder builder = new JobInfo.Builder(123122231, serviceName);
        // A 1000 ms minimum latency and a 3000 ms override deadline make the job run between one
        // and three seconds after scheduling.
        builder.setMinimumLatency(1000);
        builder.setOverrideDeadline(3000);

        jobScheduler.schedule(builder.build());
        Log.d(TAG, "Background Job Scheduled");
    }

    public static void cancelJob(Context context) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.cancel(123122231);
    }
}
