/*
 * Fetches the active beacon list from the backend, keeps it in a store and tells listeners when a
 * new list arrives. execute checks the fetching flag and the started state on the given handler,
 * then runs blocking network work on its own HandlerThread. Every outcome posts back to the
 * handler, which clears the flag and completes the callback. A check request carrying the stored
 * ETag goes first, and the full list is fetched only when that check answers 200. executeIfStale
 * skips all of this while the last successful check is younger than the context's cache time.
 */
package io.alderix.sdk.sync;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import io.alderix.sdk.android.jobs.JobCallback;
import io.alderix.sdk.api.ApiRequestFactory;
import io.alderix.sdk.api.request.ApiRequest;
import io.alderix.sdk.api.response.ApiResponse;
import io.alderix.sdk.api.response.BeaconsResponse;
import io.alderix.sdk.model.impl.AldeRixBeacon;
import io.alderix.sdk.model.impl.AldeRixContext;
import io.alderix.sdk.model.impl.AlderixBeaconActive;
import io.alderix.sdk.store.AlderixBeaconActiveValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;

/**
 * Helper class to fetch beacons from beacons endpoint
 */
public class BeaconSource {
    private static final String TAG = BeaconSource.class.getSimpleName();

    private AldeRixContext context;
    private Handler handler;
    private Handler workHandler;
    /**
     * Milliseconds of the last successful check or fetch. Zero means none yet, or a reset, and
     * makes executeIfStale always run.
     */
    private long lastFetchTime;
    /**
     * True while a request is in flight; it is read and written only inside runnables on handler.
     */
    private boolean fetching;

    private AlderixBeaconActiveValue beaconStore;
    private ApiRequestFactory api;
    /**
     * Held in a HashSet, so a listener added twice is notified once.
     */
    private Collection<ActiveBeaconListener> listeners;

    public BeaconSource(AldeRixContext context,
                        AlderixBeaconActiveValue beaconStore,
                        Handler handler,
                        ApiRequestFactory api) {
        this.workHandler = createHandler();
        this.context = context;
        this.handler = handler;
        this.beaconStore = beaconStore;
        this.api = api;
        listeners = new HashSet<>();
    }

    public void addListener(ActiveBeaconListener listener) {
        listeners.add(listener);
    }

    public void executeIfStale(final JobCallback callback) {
        Log.d(TAG, "Executing conditional job");
        // Example: with a cache time of 60000 and a last fetch 30000 ms ago, the callback
        // completes at once with no request. When lastFetchTime is 0, the fetch always runs.
        long sinceLastFetch = System.currentTimeMillis() - lastFetchTime;
        if (lastFetchTime > 0 && sinceLastFetch < context.getActiveBeaconCacheTime()) {
            Log.d(TAG, "Conditional job dropped at it didnt pass the criteria as last time seen since" + sinceLastFetch);
            callback.onComplete();
            return;
        }
        execute(callback);
    }

    public void execute(final JobCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A second request made while one is in flight completes immediately instead of
                // waiting in a queue.
                if (fetching) {
                    Log.d(TAG, "is Executing active beacon request return");
                    callback.onComplete();
                    return;
                }
                if (!context.isSDKStarted()) {
                    Log.d(TAG, "Dump active beacon request sdk stopped");
                    callback.onComplete();
                    return;
                }
                // The flag is set on handler before work is handed off, so a later execute posted
                // to handler sees it.
                fetching = true;
                workHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        fetchActiveBeacons(callback);
                    }
                });
            }
        });
    }


    private void fetchActiveBeacons(final JobCallback callback) {
        Log.d(TAG, "Executing head active beacon request");
        Log.d(TAG, "Head Check :");
        // The stored ETag lets the server report whether the list changed since the last fetch.
        AlderixBeaconActive localActive = beaconStore.fetchActive(false);
        ApiRequest.Result result = api.beaconsCheckRequest(localActive.getEtag()).executeBlocking();
        ApiResponse response = (ApiResponse) result.getValue();
        // Failure paths leave lastFetchTime alone, so the next executeIfStale retries at once.
        if (result.isFailed()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    fetching = false;
                    Log.d(TAG, "error HeadCheck");
                    callback.onComplete();
                }
            });
            return;
        }
        // Any successful code other than 200 counts as unchanged. lastFetchTime still advances, so
        // the cache time applies.
        boolean hasChanged = response.getCode() == 200;
        Log.d(TAG, "Has Changed :" + hasChanged);
        if (!hasChanged) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    fetching = false;
                    lastFetchTime = System.currentTimeMillis();
                    Log.d(TAG, "active beacons has not changed , reset flag");
                    callback.onComplete();
                }
            });
            return;
        }
        Log.d(TAG, "Executing getAll active beacon request");
        result = api.activeBeaconsRequest().executeBlocking();
        Log.d(TAG, "Fetching beacons:");
        final BeaconsResponse beaconsResponse = (BeaconsResponse) result.getValue();
        if (result.isFailed()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    fetching = false;
                    Log.d(TAG, "error fetching beacons, reset flag");
                    callback.onComplete();
                }
            });
            return;
        }
        // If reading the header throws, etag keeps its initial value and that value is stored with
        // the beacons.
        String etag = "";
        try {
            etag = beaconsResponse.getResponse().header("ETag");
        } catch (Exception e) {
            // swallow
        }

        final String finalEtag = etag;
        // The beacons are copied into a new list on the work thread before the result is posted
        // back.
        final ArrayList<AldeRixBeacon> beacons = new ArrayList<>(Arrays.asList(beaconsResponse.getData()));
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "finish getAll active beacon request and reset flag");
                fetching = false;
                // If the SDK stopped during the fetch, the result is dropped: the store stays as
                // it was and listeners hear nothing.
                if (!context.isSDKStarted()) {
                    Log.d(TAG, "Dump reflushing sdk stopped");
                    callback.onComplete();
                    return;
                }
                lastFetchTime = System.currentTimeMillis();
                AlderixBeaconActive active = new AlderixBeaconActive(finalEtag, beacons);
                // The store is written before listeners run, so a listener that reads the store
                // sees the new list; listeners run on handler's thread.
                beaconStore.setActive(active);
                for (ActiveBeaconListener listener : listeners) {
                    listener.onActiveBeaconsChanged(active);
                }
                callback.onComplete();
            }
        });
    }

    /**
     * Reads the stored list only and makes no request, so the result is as recent as the last
     * successful fetch.
     */
    public Collection<AldeRixBeacon> getActiveBeacons() {
        AlderixBeaconActive activeBeacons = beaconStore.fetchActive(false);
        return activeBeacons.getAlderixBeacons();

    }

    public Collection<AldeRixBeacon> getVirtualBeacons() {
        AlderixBeaconActive activeBeacons = beaconStore.fetchActive(false);
        return activeBeacons.getByVirtual(true);
    }


    /**
     * Clearing lastFetchTime makes the next executeIfStale fetch. The fetching flag is left alone,
     * so a fetch already in flight can still store its result afterwards.
     */
    public void reset() {
        beaconStore.clear();
        lastFetchTime = 0;
    }

    /**
     * Each instance starts its own named thread for the blocking requests.
     */
    private static Handler createHandler() {
        HandlerThread handlerThread = new HandlerThread("io.alderix.sdk.active.beacons.handler");
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        return new Handler(looper);
    }

    public interface ActiveBeaconListener {
        void onActiveBeaconsChanged(AlderixBeaconActive activeBeacons);
    }
}
