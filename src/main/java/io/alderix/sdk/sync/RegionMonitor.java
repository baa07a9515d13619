/*
 * Turns each new active beacon list from BeaconSource into a set of monitoring regions, stores it,
 * and passes it to an optional listener. The monitor registers with the source in its constructor,
 * so updates arrive on the source's handler thread.
 */
package io.alderix.sdk.sync;

import io.alderix.sdk.android.jobs.JobCallback;
import io.alderix.sdk.model.impl.MonitoringRegion;
import io.alderix.sdk.model.impl.AldeRixBeacon;
import io.alderix.sdk.model.impl.AlderixBeaconActive;
import io.alderix.sdk.store.MonitoringRegionValue;

import java.util.Collection;
import java.util.HashSet;
import java.util.UUID;

/**
 * Keeps the regions for monitoring purposes in sync with the active beacons.
 */

public class RegionMonitor implements BeaconSource.ActiveBeaconListener {

    private BeaconSource fetcher;
    private RegionListener listener;
    private MonitoringRegionValue regionStore;

    public RegionMonitor(MonitoringRegionValue regionStore, BeaconSource fetcher) {
        this.regionStore = regionStore;
        this.fetcher = fetcher;
        this.fetcher.addListener(this);
    }

    public void setListener(RegionListener listener) {
        this.listener = listener;
    }

    /**
     * This goes through execute, not executeIfStale, so the cache time is ignored. The store
     * changes only if the server reports a changed list, through onActiveBeaconsChanged.
     */
    public void refresh() {
        fetcher.execute(new JobCallback() {
            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void onActiveBeaconsChanged(AlderixBeaconActive active) {
        Collection<MonitoringRegion> regions = toRegions(active.getAlderixBeacons());
        regionStore.setList(regions);
        if (listener != null) {
            listener.onRegionsChanged(regions);
        }
    }

    private Collection<MonitoringRegion> toRegions(Collection<AldeRixBeacon> beacons) {
        // The HashSet collapses regions only as far as MonitoringRegion's equals allows.
        Collection<MonitoringRegion> regions = new HashSet<>();
        for (AldeRixBeacon current : beacons) {
            // Beacons without a UUID produce no region.
            if (current.getUuid() != null) {
                MonitoringRegion region = new MonitoringRegion();
                region.setUuid(current.getUuid().toString());
                regions.add(region);
            }
        }
        return regions;
    }


    public interface RegionListener {
        void onRegionsChanged(Collection<MonitoringRegion> regions);
    }

    /**
     * UUID.fromString throws IllegalArgumentException when a stored region holds a malformed UUID
     * string.
     */
    public Collection<UUID> toUuids(Collection<MonitoringRegion> regions) {
        Collection<UUID> uuids = new HashSet<>();
        for (MonitoringRegion region : regions) {
            uuids.add(UUID.fromString(region.getUuid()));
        }

        return uuids;
    }
}
