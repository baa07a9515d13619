/*
 * Records beacon check-ins and check-outs as handshakes in a persistent offline queue and sends
 * that queue to the backend on flush. Every queue read and write runs on one private HandlerThread
 * through postTask, so appends and flushes happen one at a time in posting order. Appends drop the
 * oldest entries beyond the configured maximum. A flush takes the whole queue, clears it, pairs
 * the entries through the store and submits them, putting the original entries back only when the
 * server answers with a 5xx code.
 */
package io.alderix.sdk.sync;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import io.alderix.sdk.android.jobs.JobCallback;
import io.alderix.sdk.api.ApiRequestFactory;
import io.alderix.sdk.api.request.ApiRequest;
import io.alderix.sdk.api.response.HandshakeResponse;
import io.alderix.sdk.model.impl.DetectedBeacon;
import io.alderix.sdk.model.impl.Handshake;
import io.alderix.sdk.model.impl.AldeRixContext;
import io.alderix.sdk.store.HandshakeValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Dispatcher that contains code to execute on the background thread
 */
public class CallbackDispatcher {
    private static final String TAG = CallbackDispatcher.class.getSimpleName();

    private Handler handler;
    private ApiRequestFactory api;
    private HandshakeValue handshakeStore;
    private AldeRixContext context;

    public CallbackDispatcher(HandshakeValue handshakeStore, AldeRixContext context, ApiRequestFactory api) {
        this.handshakeStore = handshakeStore;
        this.context = context;
        this.handler = createHandler();
        this.api = api;
    }

    /**
     * All beacons in one call share a single check-in timestamp and keep their RSSI; the checkout
     * time is null.
     */
    public void saveCheckins(Collection<DetectedBeacon> matches) {
        Date date = new Date();
        ArrayList<Handshake> handshakes = new ArrayList<>();
        for (DetectedBeacon beacon : matches) {
            Log.d(TAG, "Will save checkin beacon handshake" + beacon);
            handshakes.add(new Handshake(beacon.getUuid(), beacon.getMajor(), beacon.getMinor(), beacon.getRssi(), date.getTime(), null, false));
        }
        Log.d(TAG, "saving checkin handshake " + TextUtils.join("\n", handshakes));
        submitHandshakes(handshakes);
    }

    private static Handler createHandler() {
        HandlerThread handlerThread = new HandlerThread("io.alderix.sdk.thread.offline");
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        return new Handler(looper);
    }

    /**
     * Check-outs carry RSSI 0 and a null check-in time.
     */
    public void saveCheckouts(Collection<DetectedBeacon> matches) {
        long checkoutTime = new Date().getTime();
        ArrayList<Handshake> handshakes = new ArrayList<>();
        for (DetectedBeacon beacon : matches) {
            long beaconCheckoutTime = checkoutTime;
            // For non-geofence beacons use the last scanned time
            if (!beacon.isGeofence() && beacon.getLastSeenAt() != 0) {
                // Example: a beacon last seen at 1000000 ms checks out at 1005000. Geofence
                // beacons, or beacons with lastSeenAt 0, use the current time.
                beaconCheckoutTime = beacon.getLastSeenAt() + 5000;
            }
            Log.d(TAG, "Will save checkout beacon handshake" + beacon);
            handshakes.add(new Handshake(beacon.getUuid(), beacon.getMajor(), beacon.getMinor(), 0, null, beaconCheckoutTime, false));
        }
        Log.d(TAG, "saving checkout handshake " + TextUtils.join("\n", handshakes));
        submitHandshakes(handshakes);
    }

    /**
     * The callback runs on the dispatcher thread after the flush attempt, whether or not the flush
     * succeeded.
     */
    public void flush(final JobCallback callback) {
        postTask(new Runnable() {
            @Override
            public void run() {
                flushOfflineHandshakes();
                callback.onComplete();
            }
        });
    }

    private void submitHandshakes(final List<Handshake> handshakes) {
        Log.d(TAG, "Will try to submit handshakes...");
        postTask(new Runnable() {
            @Override
            public void run() {
                List<Handshake> stored = handshakeStore.getHandshakes();
                stored.addAll(handshakes);
                int maxItems = context.getMaxOfflineHandshake();
                // Example: 3 stored, 2 new and a maximum of 4 give toDrop 1, so index 0, the
                // oldest, is removed. A negative toDrop skips the loop.
                int toDrop = stored.size() - maxItems;
                for (int i = 0; i < toDrop; i++) {
                    stored.remove(0);
                }
                handshakeStore.setHandshakes(stored);
            }
        });
    }

    /**
     * Every queue operation goes through this single handler, which is what serializes them.
     */
    private void postTask(final Runnable runnable) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                runnable.run();
            }
        });
    }

    private void flushOfflineHandshakes() {
        Log.w(TAG, "Flush offline handshakes!");
        List<Handshake> handshakes = handshakeStore.getHandshakes();
        if (handshakes.isEmpty()) {
            return;
        }
        // The queue is emptied before the blocking request. Nothing else touches it meanwhile,
        // because appends wait on the same thread.
        handshakeStore.clear();
        List<Handshake> pairedHandshakes = handshakeStore.pairHandshakes(handshakes);
        ApiRequest.Result result = api.handshakeRequest(pairedHandshakes).executeBlocking();
        HandshakeResponse response = (HandshakeResponse) result.getValue();
        if (result.isFailed()) {
            Log.w(TAG, "Failed to flush offline handshakes!");
            // Only server errors (code 500 and up) restore the original unpaired list; other
            // failures drop these handshakes.
            if (response.getCode() >= 500) {
                Log.w(TAG, "Re-adding handshakes!");
                handshakeStore.setHandshakes(handshakes);
            }
        } else {
            Log.d(TAG, "Offline handshakes flushed successfully!");
        }
    }
}
