package io.alderix.sdk.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.alderix.sdk.AldeRixBeaconMonitor;
import io.alderix.sdk.beaconsnearby.BeaconNearbyNotifier;

import javax.inject.Provider;

/**
 * Resolves BeaconNearbyNotifier through the AldeRixBeaconMonitor provider. The result is that
 * monitor object, so its lifetime follows that provider's scoping.
 */
public final class AldeRixSDKModule_ProviderBeaconNearbyNotifierFactory implements Factory<BeaconNearbyNotifier> {
  private final AldeRixSDKModule module;

  private final Provider<AldeRixBeaconMonitor> monitorProvider;

  public AldeRixSDKModule_ProviderBeaconNearbyNotifierFactory(
      AldeRixSDKModule module,
      Provider<AldeRixBeaconMonitor> monitorProvider) {
    assert module != null;
    this.module = module;
    assert monitorProvider != null;
    this.monitorProvider = monitorProvider;
  }

  @Override
  public BeaconNearbyNotifier get() {
    // monitorProvider is asked on every call. A null monitor passes through the module method
    // unchanged and fails this null check.
    return
        Preconditions.checkNotNull(
            module.providerBeaconNearbyNotifier(monitorProvider.get()),
            "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<BeaconNearbyNotifier> create(
      AldeRixSDKModule module,
      Provider<AldeRixBeaconMonitor> monitorProvider) {
    return new AldeRixSDKModule_ProviderBeaconNearbyNotifierFactory(module, monitorProvider);
  }
}
