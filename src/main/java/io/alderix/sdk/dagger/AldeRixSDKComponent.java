/*
 * Declares the singleton-scoped Dagger component built from AldeRixSDKModule. The inject methods
 * fill the injected fields of objects the caller has already constructed, and the module's own
 * providers call them on each instance they create before returning it. The four accessor methods
 * at the end hand the graph's scoped objects to code outside it.
 */
package io.alderix.sdk.dagger;

import dagger.Component;

import io.alderix.sdk.DeviceStateMonitor;
import io.alderix.sdk.AldeRixBeaconConsumer;
import io.alderix.sdk.AldeRixBeaconHandler;
import io.alderix.sdk.AldeRixBeaconMonitor;
import io.alderix.sdk.AldeRixOfflineHandler;
import io.alderix.sdk.AldeRixSDKManager;
import io.alderix.sdk.beaconsnearby.BeaconNearbyMonitor;
import io.alderix.sdk.broadcast.AldeRixBroadcaster;
import io.alderix.sdk.cache.InternalCache;
import io.alderix.sdk.entity.HandshakeRepository;
import io.alderix.sdk.entity.MonitoringRegionRepository;
import io.alderix.sdk.entity.AldeRixBeaconRepository;
import io.alderix.sdk.service.AldeRixRealBeaconService;
import io.alderix.sdk.service.AldeRixVirtualBeaconService;
import io.alderix.sdk.virtual.LocationMonitor;

import javax.inject.Singleton;

@Singleton
@Component(modules = AldeRixSDKModule.class)
public interface AldeRixSDKComponent {

    /**
     * Java picks the overload by the argument's static type, so pass a variable declared as the
     * exact listed class.
     */
    void inject(AldeRixSDKManager aldeRixSDKManager);

    void inject(AldeRixBeaconConsumer aldeRixBeaconConsumer);

    void inject(AldeRixBeaconMonitor aldeRixBeaconMonitor);

    void inject(AldeRixBeaconHandler beaconHandler);

    void inject(MonitoringRegionRepository monitoringRegionRepository);

    void inject(AldeRixBeaconRepository aldeRixBeaconRepository);

    void inject(InternalCache internalCache);

    void inject(HandshakeRepository handshakeRepository);

    void inject(AldeRixOfflineHandler AldeRixOfflineHandler);

    void inject(DeviceStateMonitor deviceStateMonitor);

    void inject(AldeRixBroadcaster aldeRixBroadcaster);

    void inject(BeaconNearbyMonitor nearbyMonitor);

    void inject(AldeRixRealBeaconService aldeRixRealBeaconService);

    void inject(AldeRixVirtualBeaconService aldeRixVirtualBeaconService);

    AldeRixBeaconRepository aldeRixBeaconRepository();

    HandshakeRepository handshakeRepository();

    /**
     * This monitor is built without member injection, but it is still registered with the module's
     * broadcast receivers on first request.
     */
    LocationMonitor locationMonitor();
    AldeRixBeaconMonitor alderixBeaconMonitor();
}
