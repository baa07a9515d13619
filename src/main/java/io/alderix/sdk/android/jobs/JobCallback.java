/*
 * Signals that an asynchronous job is done; NO_OP is a shared callback that ignores completion.
 */
package io.alderix.sdk.android.jobs;

public interface JobCallback {

    JobCallback NO_OP = new JobCallback() {
        @Override
        public void onComplete() {
        }
    };

    void onComplete();
}
