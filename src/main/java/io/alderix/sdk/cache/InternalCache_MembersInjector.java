/*
 * Fills InternalCache's three dependency fields from Dagger providers. The constructor, reached
 * through create, keeps one Provider per field. injectMembers then calls get() on each provider
 * once and assigns the results straight into the package-private fields, which is why this class
 * sits in the same package. The static inject methods each set a single field from a given
 * provider.
 */
package io.alderix.sdk.cache;

import dagger.MembersInjector;

import io.alderix.sdk.AldeRixBeaconMonitor;
import io.alderix.sdk.entity.HandshakeRepository;
import io.alderix.sdk.entity.MonitoringRegionRepository;

import javax.inject.Provider;

public final class InternalCache_MembersInjector
        implements MembersInjector<InternalCache>
{
    private final Provider<HandshakeRepository> handshakeRepositoryProvider;
    private final Provider<MonitoringRegionRepository> monitoringRegionRepositoryProvider;
    private final Provider<AldeRixBeaconMonitor> aldeRixBeaconMonitorProvider;

    public InternalCache_MembersInjector(Provider<HandshakeRepository> handshakeRepositoryProvider, Provider<MonitoringRegionRepository> monitoringRegionRepositoryProvider, Provider<AldeRixBeaconMonitor> aldeRixBeaconMonitorProvider)
    {
        // These asserts run only when the JVM has assertions enabled. Otherwise a null provider is
        // stored and fails later, at the first get().
        assert handshakeRepositoryProvider != null;
        this.handshakeRepositoryProvider = handshakeRepositoryProvider;
        assert monitoringRegionRepositoryProvider != null;
        this.monitoringRegionRepositoryProvider = monitoringRegionRepositoryProvider;
        assert aldeRixBeaconMonitorProvider != null;
        this.aldeRixBeaconMonitorProvider = aldeRixBeaconMonitorProvider;
    }

    public static MembersInjector<InternalCache> create(Provider<HandshakeRepository> handshakeRepositoryProvider, Provider<MonitoringRegionRepository> monitoringRegionRepositoryProvider, Provider<AldeRixBeaconMonitor> aldeRixBeaconMonitorProvider)
    {
        return new InternalCache_MembersInjector(handshakeRepositoryProvider, monitoringRegionRepositoryProvider, aldeRixBeaconMonitorProvider);
    }

    @Override
    public void injectMembers(InternalCache instance)
    {
        // Rejects a null target with an explicit message instead of failing on the first field
        // write.
        if (instance == null)
        {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.handshakeRepository=handshakeRepositoryProvider.get();
        instance.monitoringRegionRepository=monitoringRegionRepositoryProvider.get();
        instance.aldeRixBeaconMonitor=aldeRixBeaconMonitorProvider.get();
    }

    /**
     * Sets just one field, so a caller can inject that dependency on its own. Unlike
     * injectMembers, it does not check instance for null.
     */
    public static void injectHandshakeRepository(InternalCache instance, Provider<HandshakeRepository> handshakeRepositoryProvider)
    {
        instance.handshakeRepository=handshakeRepositoryProvider.get();

    }

    public static void injectMonitoringRegionRepository(InternalCache instance, Provider<MonitoringRegionRepository> monitoringRegionRepositoryProvider)
    {
        instance.monitoringRegionRepository=monitoringRegionRepositoryProvider.get();
    }

    public static void injectAldeRixBeaconMonitor(InternalCache instance, Provider<AldeRixBeaconMonitor> aldeRixBeaconMonitorProvider)
    {
        instance.aldeRixBeaconMonitor=aldeRixBeaconMonitorProvider.get();
    }
}
