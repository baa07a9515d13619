package io.alderix.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;

import io.alderix.sdk.beaconsnearby.HasSubscribedRegion;
import io.alderix.sdk.client.request.MonitoringRegionsRequest;
import io.alderix.sdk.client.request.AldeRixRequest;
import io.alderix.sdk.client.response.MonitoringRegionsResponse;
import io.alderix.sdk.entity.MonitoringRegion;
import io.alderix.sdk.entity.MonitoringRegionRepository;
import io.alderix.sdk.listener.ConnectionStateListener;

import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.Region;

/**
 * The class will be used to start monitoring beacon regions once the
 * beacon service is connected or a data connection becomes available.
 */
public class AldeRixBeaconConsumer implements BeaconConsumer,
        ConnectionStateListener {

    private static final String TAG = AldeRixBeaconConsumer.class.getSimpleName();

    @Inject BeaconManager beaconManager;
    @Inject AldeRixContext aldeRixContext;
    @Inject Context context;
    @Inject MonitoringRegionRepository monitoringRegionRepository;
    @Inject Handler alderixSDKHandler;
    @Inject HasSubscribedRegion hasSubscribedRegion;

    /**
     * Set only after ranging starts for one region, and cleared by unbindService. While it is
     * true, later connect calls do nothing.
     */
    private boolean startedMonitoring;

    /**
     * When internet connection is available, start searching for beacon regions.
     */
    @Override
    public void onDataConnectionAvailable() {
        // Posting reads the flag on the SDK handler thread, the same thread where startMonitoring
        // sets it.
        alderixSDKHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!startedMonitoring) {
                    // onBeaconServiceConnect posts again and checks the flag again, so two quick
                    // calls still start monitoring once.
                    onBeaconServiceConnect();
                }
            }
        });
    }

    @Override
    public void onDataConnectionLost() {
        alderixSDKHandler.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Start monitoring beacon regions stored in the database, fetching them
     * from the server if none are stored, in background thread.
     */
    public void onBeaconServiceConnect() {
        alderixSDKHandler.post(new Runnable() {
            @Override
            public void run() {
                if (startedMonitoring) {
                    return;
                }

                List<MonitoringRegion> regions = monitoringRegionRepository.findAll();

                // Sync request if region list is empty in local database
                if (regions == null || regions.size() < 1) {
                    AldeRixRequest.RequestResult<MonitoringRegionsResponse> result =
                            new MonitoringRegionsRequest(aldeRixContext).invokeSync();
                    // On error nothing is stored, and regions keeps the value read from the
                    // repository.
                    if (result.isHasError()) {
                        Log.e(TAG, "Error fetching regions", result.getThrowable());
                    } else {
                        regions = Arrays.asList(result.getResponse().getBody());
                        // The table is cleared before adding so that the stored regions match the
                        // server body exactly.
                        monitoringRegionRepository.deleteAll();
                        monitoringRegionRepository.addOrUpdate(regions);
                    }
                }

                // Start monitoring the regions; none are known when the repository gave null and
                // the fetch failed.
                if (regions != null) {
                    startMonitoring(regions);
                }
            }
        });
    }

    /**
     * Start monitoring a list of regions with beacon manager
     *
     * @param regions list of regions to monitor
     */
    private void startMonitoring(List<MonitoringRegion> regions) {
        // Only the first region whose ranging starts is used. A RemoteException moves on to the
        // next region. If every region fails, the flag stays false, so a later data connection
        // tries again.
        for (MonitoringRegion cur : regions) {
            Identifier uuid = Identifier.parse(cur.getUuid());
            Identifier major = Identifier.fromInt(cur.getMajor());
            // Major and minor are null, so the region matches any major and minor under this UUID.
            // The UUID string also serves as the region id.
            Region altBeaconRegion = new Region(uuid + "", uuid, null, null);

            // Recorded before the ranging attempt, so after failures this holds the last region
            // tried.
            hasSubscribedRegion.setSubscribedRegion(altBeaconRegion);

            try {
                // Stopping first clears any earlier ranging of the same region before it is
                // started again.
                beaconManager.stopRangingBeaconsInRegion(altBeaconRegion);
                beaconManager.startRangingBeaconsInRegion(altBeaconRegion);
                startedMonitoring = true;
                Log.d(TAG, "Started to monitor beacons with UUID: " + uuid);
                break; // Start monitoring on this beacon uuid
            } catch (RemoteException e) {
                Log.e(TAG, "Failed to start region monitoring", e);
            }
        }
    }

    @Override
    public Context getApplicationContext() {
        return context;
    }

    @Override
    public void unbindService(ServiceConnection serviceConnection) {
        // Reset before unbinding so that the next onBeaconServiceConnect starts monitoring again.
        startedMonitoring = false;
        context.unbindService(serviceConnection);
    }

    @Override
    public boolean bindService(Intent intent, ServiceConnection serviceConnection, int i) {
        return context.bindService(intent, serviceConnection, i);
    }
}
