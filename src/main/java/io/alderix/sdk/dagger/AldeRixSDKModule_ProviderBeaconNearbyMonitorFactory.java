/*
 * Dagger factory that produces BeaconNearbyMonitor by calling the module's provider method and
 * rejecting a null result.
 */
package io.alderix.sdk.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.alderix.sdk.beaconsnearby.BeaconNearbyMonitor;

public final class AldeRixSDKModule_ProviderBeaconNearbyMonitorFactory implements Factory<BeaconNearbyMonitor> {
  private final AldeRixSDKModule module;

  public AldeRixSDKModule_ProviderBeaconNearbyMonitorFactory(AldeRixSDKModule module) {
    assert module != null;
    this.module = module;
  }

  /**
   * Each call reruns the module method, which constructs, injects and decorates a new monitor, so
   * a single instance must come from whatever wraps this factory.
   */
  @Override
  public BeaconNearbyMonitor get() {
    return
        Preconditions.checkNotNull(
            module.providerBeaconNearbyMonitor(),
            "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<BeaconNearbyMonitor> create(AldeRixSDKModule module) {
    return new AldeRixSDKModule_ProviderBeaconNearbyMonitorFactory(module);
  }
}
