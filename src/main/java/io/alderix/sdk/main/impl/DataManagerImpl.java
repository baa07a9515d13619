/*
 * Provides the device identifier asynchronously. getIdentifier calls
 * deviceManager.getOrRegisterDeviceId on workerHandler's thread, then posts the returned string to
 * callbackHandler, where the caller's callback runs.
 */
package io.alderix.sdk.main.impl;

import android.os.Handler;

import io.alderix.sdk.main.DataManager;
import io.alderix.sdk.main.manager.AldeRixDataManager;
import io.alderix.sdk.sync.DeviceManager;
import io.alderix.sdk.store.HandshakeValue;

public class DataManagerImpl implements AldeRixDataManager {

    private DeviceManager deviceManager;
    private HandshakeValue handshakeValue;
    private Handler workerHandler;
    private Handler callbackHandler;

    public DataManagerImpl(DeviceManager deviceManager, HandshakeValue handshakeValue, Handler workerHandler, Handler callbackHandler) {
        this.deviceManager = deviceManager;
        this.handshakeValue = handshakeValue;
        this.workerHandler = workerHandler;
        this.callbackHandler = callbackHandler;
    }

    @Override
    public void getIdentifier(final DataManager.GetIdentiferCallback callback) {
        // Null callbacks are swapped for a no-op, so the lookup or registration still happens but
        // nobody is told.
        final DataManager.GetIdentiferCallback finalCallback = callback == null ? new DataManager.GetIdentiferCallback() {
            @Override
            public void onComplete(String identifier) {
            }
        } : callback;
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                // Runs off the caller's thread; whatever this returns, including null, is passed
                // through unchanged.
                final String identifier = deviceManager.getOrRegisterDeviceId();
                callbackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        finalCallback.onComplete(identifier);
                    }
                });
            }
        });
    }

}
