/*
 * Produces HasSubscribedRegion by chaining two sources. First it pulls a BeaconNearbyMonitor from
 * its provider, then it passes that monitor to AldeRixSDKModule.providesHasSubscribedRegion.
 * Nothing is cached, so each get() resolves a monitor again, and a null result becomes a
 * NullPointerException.
 */
package io.alderix.sdk.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.alderix.sdk.beaconsnearby.BeaconNearbyMonitor;
import io.alderix.sdk.beaconsnearby.HasSubscribedRegion;

import javax.inject.Provider;

public final class AldeRixSDKModule_ProvidesHasSubscribedRegionFactory
  implements Factory<HasSubscribedRegion> {
  private final AldeRixSDKModule module;

  private final Provider<BeaconNearbyMonitor> nearbyMonitorProvider;

  public AldeRixSDKModule_ProvidesHasSubscribedRegionFactory(
      AldeRixSDKModule module, Provider<BeaconNearbyMonitor> nearbyMonitorProvider) {
    assert module != null;
    this.module = module;
    // This null check is enforced only when assertions are enabled.
    assert nearbyMonitorProvider != null;
    this.nearbyMonitorProvider = nearbyMonitorProvider;
  }

  @Override
  public HasSubscribedRegion get() {
    // The monitor is fetched at call time, not at construction. The provider therefore need not be
    // ready until the first get().
    return Preconditions.checkNotNull(
        module.providesHasSubscribedRegion(nearbyMonitorProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<HasSubscribedRegion> create(
      AldeRixSDKModule module, Provider<BeaconNearbyMonitor> nearbyMonitorProvider) {
    return new AldeRixSDKModule_ProvidesHasSubscribedRegionFactory(module, nearbyMonitorProvider);
  }
}
