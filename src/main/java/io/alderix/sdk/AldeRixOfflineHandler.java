/*
 * Records check-ins and check-outs as handshakes in a local repository and sends them to the
 * server when the device is connected. All repository work runs on one background HandlerThread
 * that each instance creates, so storing, trimming and flushing happen one after another on that
 * thread. Each batch is stored first, then the stored list is cut to the configured maximum, and a
 * flush is tried only if a network is active. Regaining a connection queues another flush, and a
 * flush that fails with a server-error status puts the handshakes back.
 */
package io.alderix.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import io.alderix.sdk.client.request.HandshakeRequest;
import io.alderix.sdk.client.request.AldeRixRequest;
import io.alderix.sdk.client.response.HandshakeResponse;
import io.alderix.sdk.entity.Handshake;
import io.alderix.sdk.entity.HandshakeRepository;
import io.alderix.sdk.entity.AldeRixBeacon;
import io.alderix.sdk.listener.ConnectionStateListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

public class AldeRixOfflineHandler implements ConnectionStateListener {

    private static final String TAG = AldeRixOfflineHandler.class.getSimpleName();

    @Inject
    HandshakeRepository repository;

    @Inject
    AldeRixContext aldeRixContext;

    /**
     * Bound to this instance's background looper; posted tasks run one at a time in posting order.
     */
    private Handler handler;

    public AldeRixOfflineHandler() {
        handler = createAldeRixHandler();
    }

    /**
     * All handshakes in one batch share a single entry timestamp and carry the beacon's current
     * RSSI, with no exit time.
     */
    public void checkIn(Collection<AldeRixBeacon> beacons) {
        Date at = new Date();
        ArrayList<Handshake> handshakes = new ArrayList<>();
        Handshake handshake;
        for (AldeRixBeacon beacon : beacons) {
            Log.d(TAG, "Will checkin beacon %s " + beacon);
            handshake = new Handshake(beacon.getMajor(), beacon.getMinor(), beacon.getRssi(), at.getTime(), null, false);
            handshakes.add(handshake);
        }
        submitHandshakes(handshakes);
    }

    /**
     * getLooper blocks until the new thread has prepared its looper, so the handler is usable as
     * soon as this method returns.
     */
    private static Handler createAldeRixHandler() {
        HandlerThread thread = new HandlerThread("io.alderix.sdk.thread.offline");
        thread.start();
        Looper looper = thread.getLooper();
        return new Handler(looper);
    }

    public void checkOut(Collection<AldeRixBeacon> beacons) {
        long now = new Date().getTime();
        ArrayList<Handshake> handshakes = new ArrayList<>();
        Handshake handshake;
        for (AldeRixBeacon beacon : beacons) {
            // A recorded exit time takes precedence, while 0 means none was recorded. Example: a
            // beacon whose exit time came from the scanner keeps that time, and one with exit 0
            // gets the batch time.
            long time = now;
            if (beacon.getExitAt() != 0) {
                time = beacon.getExitAt();
            }
            Log.d(TAG, "Will checkout beacon %s " + beacon);
            // Check-out handshakes carry RSSI 0 and no entry time.
            handshake = new Handshake(beacon.getMajor(), beacon.getMinor(), 0, null, time, false);
            handshakes.add(handshake);
        }
        submitHandshakes(handshakes);
    }

    private void submitHandshakes(final List<Handshake> handshakes) {
        Log.d(TAG, "Will try to submit handshakes...");
        executeSynchronously(new Runnable() {
            @Override
            public void run() {
                // New handshakes are stored before trimming, so they count against the limit.
                repository.addOrUpdate(handshakes);

                List<Handshake> data = repository.findAll();
                repository.deleteAll();

                // Keep only the most recent handshakes, up to the configured maximum
                int size = data.size();
                // Removes entries from the front of the list until at most the limit remains.
                // Example: 12 stored with a limit of 10 gives 2 removals, while 8 stored gives a
                // negative count and no removal.
                int max = size - aldeRixContext.getMaxOfflineHandshake();
                for (int i = 0; i < max; i++) {
                    data.remove(0);
                }

                // The repository was cleared above, so this rewrite leaves exactly the trimmed
                // list.
                repository.addOrUpdate(data);
                boolean connected = isConnected();
                if (connected) {
                    Log.d(TAG, "Flushing offline handshakes...");
                    flushOfflineHandshakes();
                } else {
                    Log.d(TAG, "Device is not connected...will try later");
                }
            }
        });
    }

    /**
     * Posts the task to the background thread and returns at once; the task runs later, after any
     * earlier posted tasks.
     */
    private void executeSynchronously(final Runnable aRunnable) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                aRunnable.run();
            }
        });
    }

    /**
     * Takes every stored handshake out of the repository, merges them into one request body and
     * sends it in a blocking call on the background thread.
     */
    private void flushOfflineHandshakes() {
        List<Handshake> handshakes = repository.findAll();
        repository.deleteAll();
        List<Handshake> mergedHandshakes = repository.mergeHandshakes(handshakes);

        AldeRixRequest.RequestResult<HandshakeResponse> result = new HandshakeRequest(aldeRixContext, mergedHandshakes).invokeSync();
        HandshakeResponse response = result.getResponse();
        if (result.isHasError()) {
            Log.w(TAG, "Failed to flush offline handshakes!");
            // Only a status of 500 or above puts the unmerged handshakes back; other failures
            // leave them deleted.
            if (response.getStatus() >= 500) {
                repository.addOrUpdate(handshakes);
                Log.w(TAG, "Re-adding handshakes!");
            }
        } else {
            Log.d(TAG, "Offline handshakes flushed successfully!");
        }
    }

    /**
     * No active network info counts as offline.
     */
    private boolean isConnected() {
        Context context = aldeRixContext.getApplicationContext();
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Queued on the same thread as submissions, so a flush never overlaps a store-and-trim step.
     */
    @Override
    public void onDataConnectionAvailable() {
        executeSynchronously(new Runnable() {
            @Override
            public void run() {
                flushOfflineHandshakes();
            }
        });
    }

    @Override
    public void onDataConnectionLost() {
        // ignore
    }
}
