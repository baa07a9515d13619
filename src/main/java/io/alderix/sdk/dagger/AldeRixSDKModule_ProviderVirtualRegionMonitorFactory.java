/*
 * Supplies a VirtualRegionMonitor on demand. It takes an AldeRixBeaconMonitor from its provider
 * and passes it to the module's providerVirtualRegionMonitor method. Each get() call repeats the
 * lookup and the module call without caching.
 */
package io.alderix.sdk.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.alderix.sdk.AldeRixBeaconMonitor;
import io.alderix.sdk.virtual.VirtualRegionMonitor;

import javax.inject.Provider;

public final class AldeRixSDKModule_ProviderVirtualRegionMonitorFactory
    implements Factory<VirtualRegionMonitor> {
  private final AldeRixSDKModule module;

  private final Provider<AldeRixBeaconMonitor> monitorProvider;

  public AldeRixSDKModule_ProviderVirtualRegionMonitorFactory(
      AldeRixSDKModule module, Provider<AldeRixBeaconMonitor> monitorProvider) {
    // These asserts reject null arguments only when Java assertions are enabled at run time.
    // Without assertions, a null is stored and shows up as a NullPointerException on the first
    // get().
    assert module != null;
    this.module = module;
    assert monitorProvider != null;
    this.monitorProvider = monitorProvider;
  }

  @Override
  public VirtualRegionMonitor get() {
    return Preconditions.checkNotNull(
        module.providerVirtualRegionMonitor(monitorProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<VirtualRegionMonitor> create(
      AldeRixSDKModule module, Provider<AldeRixBeaconMonitor> monitorProvider) {
    return new AldeRixSDKModule_ProviderVirtualRegionMonitorFactory(module, monitorProvider);
  }
}
