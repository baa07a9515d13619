/*
 * Dagger factory that builds DeviceStateMonitor through the module's provider and throws
 * NullPointerException if that returns null.
 */
package io.alderix.sdk.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.alderix.sdk.DeviceStateMonitor;

public final class AldeRixSDKModule_ProviderDeviceStateMonitorFactory implements Factory<DeviceStateMonitor> {
  private final AldeRixSDKModule module;

  public AldeRixSDKModule_ProviderDeviceStateMonitorFactory(AldeRixSDKModule module) {
    assert module != null;
    this.module = module;
  }

  /**
   * There is no caching here: every call yields a fresh monitor that is member-injected and
   * registered with the module's receivers again.
   */
  @Override
  public DeviceStateMonitor get() {
    return
        Preconditions.checkNotNull(
            module.providerDeviceStateMonitor(),
            "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DeviceStateMonitor> create(AldeRixSDKModule module) {
    return new AldeRixSDKModule_ProviderDeviceStateMonitorFactory(module);
  }
}
