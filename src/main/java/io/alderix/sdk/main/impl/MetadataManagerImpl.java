/*
 * Sends caller metadata to DeviceManager.updateMetadata in the background and reports the outcome.
 * Work starts on workerHandler's thread with a check that the SDK has started; results from either
 * the check or the DeviceManager call are posted to callbackHandler, so the caller's callback
 * always runs there.
 */
package io.alderix.sdk.main.impl;

import android.os.Handler;

import io.alderix.sdk.main.MetadataManager;
import io.alderix.sdk.model.impl.AldeRixContext;
import io.alderix.sdk.sync.DeviceManager;

import java.util.HashMap;

public class MetadataManagerImpl implements MetadataManager {

    private DeviceManager client;
    private Handler workerHandler;
    private AldeRixContext context;
    private Handler callbackHandler;

    public MetadataManagerImpl(DeviceManager client, Handler workerHandler, AldeRixContext context, Handler callbackHandler) {
        this.client = client;
        this.workerHandler = workerHandler;
        this.context = context;
        this.callbackHandler = callbackHandler;
    }

    @Override
    public void updateMetadata(final HashMap<String, Object> metadata, final MetadataManager.UpdateMetadataCallBack updateMetadataCallBack) {
        // A null callback becomes a no-op, so the update is still sent when the caller wants no
        // result.
        final MetadataManager.UpdateMetadataCallBack finalCallback = updateMetadataCallBack == null ? new UpdateMetadataCallBack() {
            @Override
            public void onComplete(boolean isSuccess, Exception exception) {
            }
        } : updateMetadataCallBack;
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked on the worker thread when the task runs, not at call time; when not
                // started, the callback gets false with an IllegalStateException and DeviceManager
                // is never called.
                if (!context.isSDKStarted()) {
                    callbackHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Exception exception = new IllegalStateException("AldeRixSDKManager must be started!");
                            finalCallback.onComplete(false, exception);
                        }
                    });
                    return;
                }
                // The metadata map reference is passed on here without a copy, so edits the caller
                // makes before the worker runs are included.
                client.updateMetadata(metadata, new DeviceManager.ResultCallback() {
                    @Override
                    public void onResult(final boolean isSuccess, final Exception exception) {
                        // Re-posting moves the result onto callbackHandler regardless of which
                        // thread DeviceManager uses for onResult.
                        callbackHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                finalCallback.onComplete(isSuccess, exception);
                            }
                        });
                    }
                });
            }
        });
    }
}
