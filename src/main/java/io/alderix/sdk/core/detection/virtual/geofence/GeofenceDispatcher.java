/*
 * Moves geofence job work onto the given Handler's thread. dispatch posts a task that calls the
 * listener's handle with the same JobCallback, and the listener must complete that callback for
 * the job to finish.
 */
package io.alderix.sdk.core.detection.virtual.geofence;

import android.os.Handler;

import io.alderix.sdk.android.jobs.JobCallback;

public class GeofenceDispatcher {

    public interface GeofenceListener {
        void handle(JobCallback callback);
    }

    private GeofenceListener listener;

    private Handler handler;

    public GeofenceDispatcher(GeofenceListener listener, Handler handler) {
        this.listener = listener;
        this.handler = handler;
    }

    public void dispatch(final JobCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.handle(callback);
            }
        });
    }

}
