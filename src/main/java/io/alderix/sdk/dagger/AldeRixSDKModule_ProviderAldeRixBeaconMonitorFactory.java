/*
 * Supplies AldeRixBeaconMonitor instances by delegating to AldeRixSDKModule. The module is held
 * from construction on, and get() refuses a null result by throwing a NullPointerException with
 * the message shown.
 */
package io.alderix.sdk.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.alderix.sdk.AldeRixBeaconMonitor;

/**
 * Keeps no instance of its own: every get() calls module.providerAldeRixBeaconMonitor() again.
 */
public final class AldeRixSDKModule_ProviderAldeRixBeaconMonitorFactory
  implements Factory<AldeRixBeaconMonitor> {
  private final AldeRixSDKModule module;

  public AldeRixSDKModule_ProviderAldeRixBeaconMonitorFactory(AldeRixSDKModule module) {
    // This is enforced only under enabled assertions. Otherwise a null module is accepted here and
    // breaks the first get() call.
    assert module != null;
    this.module = module;
  }

  @Override
  public AldeRixBeaconMonitor get() {
    return Preconditions.checkNotNull(
        module.providerAldeRixBeaconMonitor(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AldeRixBeaconMonitor> create(AldeRixSDKModule module) {
    return new AldeRixSDKModule_ProviderAldeRixBeaconMonitorFactory(module);
  }
}
