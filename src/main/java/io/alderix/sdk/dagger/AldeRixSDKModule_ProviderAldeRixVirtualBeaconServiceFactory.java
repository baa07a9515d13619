package io.alderix.sdk.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.alderix.sdk.service.AldeRixService;

/**
 * Produces the same AldeRixService type as the real beacon service factory, so the two cannot be
 * told apart by type alone.
 */
public final class AldeRixSDKModule_ProviderAldeRixVirtualBeaconServiceFactory
  implements Factory<AldeRixService> {
  private final AldeRixSDKModule module;

  public AldeRixSDKModule_ProviderAldeRixVirtualBeaconServiceFactory(AldeRixSDKModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public AldeRixService get() {
    return Preconditions.checkNotNull(
        module.providerAldeRixVirtualBeaconService(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AldeRixService> create(AldeRixSDKModule module) {
    return new AldeRixSDKModule_ProviderAldeRixVirtualBeaconServiceFactory(module);
  }
}
