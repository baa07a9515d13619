/*
 * Moves location job work onto the given Handler's thread. dispatch posts a task that passes the
 * snapshot and the unchanged JobCallback to the LocationJobListener, which must complete the
 * callback so the job finishes.
 */
package io.alderix.sdk.core.detection.virtual.location;

import android.os.Handler;

import io.alderix.sdk.android.jobs.JobCallback;
import io.alderix.sdk.core.detection.virtual.snapshot.LocationSnapshot;

public class LocationDispatcher {

    public interface LocationJobListener {
        void onLocation(LocationSnapshot location, JobCallback callback);
    }

    private LocationJobListener listener;

    private Handler handler;

    public LocationDispatcher(LocationJobListener listener, Handler handler) {
        this.listener = listener;
        this.handler = handler;
    }

    public void dispatch(final LocationSnapshot snapshot, final JobCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onLocation(snapshot, callback);
            }
        });
    }

}
