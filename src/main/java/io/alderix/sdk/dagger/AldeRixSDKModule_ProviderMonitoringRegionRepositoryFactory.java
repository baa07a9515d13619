/*
 * Dagger factory that produces MonitoringRegionRepository by calling the module's provider and
 * rejecting a null result.
 */
package io.alderix.sdk.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.alderix.sdk.entity.MonitoringRegionRepository;

public final class AldeRixSDKModule_ProviderMonitoringRegionRepositoryFactory implements Factory<MonitoringRegionRepository> {
  private final AldeRixSDKModule module;

  /**
   * Only the module is stored here. The component the provider needs is read from the module at
   * each get(), not captured at construction.
   */
  public AldeRixSDKModule_ProviderMonitoringRegionRepositoryFactory(AldeRixSDKModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public MonitoringRegionRepository get() {
    // Throws NullPointerException if setAldeRixSDKComponent has not yet run on the module.
    return
        Preconditions.checkNotNull(
            module.providerMonitoringRegionRepository(),
            "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static counterpart of the constructor, with the same non-null assertion.
   */
  public static Factory<MonitoringRegionRepository> create(AldeRixSDKModule module) {
    return new AldeRixSDKModule_ProviderMonitoringRegionRepositoryFactory(module);
  }
}
