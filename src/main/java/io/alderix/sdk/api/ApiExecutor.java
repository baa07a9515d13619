/*
 * Runs server-sync work on the given Handler's thread, but only once the SDK reports that it has
 * started. Each method posts a task that checks isSDKStarted when the task runs, not when the
 * method is called. If the SDK is not started, the callback completes at once. Otherwise the
 * callback is passed to the CallbackDispatcher flush or to the BeaconSource refresh.
 */
package io.alderix.sdk.api;

import android.os.Handler;

import io.alderix.sdk.sync.BeaconSource;
import io.alderix.sdk.sync.CallbackDispatcher;
import io.alderix.sdk.android.jobs.JobCallback;
import io.alderix.sdk.model.impl.AldeRixContext;

public class ApiExecutor {
    private BeaconSource beaconSource;
    private CallbackDispatcher callbackDispatcher;
    private Handler handler;
    private AldeRixContext context;

    public ApiExecutor(BeaconSource beaconSource, CallbackDispatcher callbackDispatcher,
                       Handler handler, AldeRixContext context) {
        this.beaconSource = beaconSource;
        this.callbackDispatcher = callbackDispatcher;
        this.handler = handler;
        this.context = context;
    }

    public void runWhenSdkStarted(final JobCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {

                if (context.isSDKStarted()) {
                    callbackDispatcher.flush(callback);
                } else {
                    callback.onComplete();
                }
            }
        });
    }

    /**
     * conditional true only refreshes if changed; false forces a refresh. The callback completes
     * immediately when the SDK is not started.
     */
    public void refreshBeaconsWhenSdkStarted(final boolean conditional, final JobCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (context.isSDKStarted()) {
                    if (conditional) {
                        // executeIfStale refreshes only when the data is stale, while execute
                        // always refreshes. In both cases the BeaconSource is given the callback.
                        beaconSource.executeIfStale(callback);
                    } else {
                        beaconSource.execute(callback);
                    }
                } else {
                    callback.onComplete();
                }
            }
        });
    }
}
