/*
 * Supplies a VirtualRegionRepository by calling the module's no-argument
 * providerVirtualRegionRepository method on each get(), with no other dependencies to resolve.
 */
package io.alderix.sdk.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.alderix.sdk.entity.VirtualRegionRepository;

public final class AldeRixSDKModule_ProviderVirtualRegionRepositoryFactory
    implements Factory<VirtualRegionRepository> {
  private final AldeRixSDKModule module;

  public AldeRixSDKModule_ProviderVirtualRegionRepositoryFactory(AldeRixSDKModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public VirtualRegionRepository get() {
    // Rejects a null repository from the module by throwing a NullPointerException with this
    // message.
    return Preconditions.checkNotNull(
        module.providerVirtualRegionRepository(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<VirtualRegionRepository> create(AldeRixSDKModule module) {
    return new AldeRixSDKModule_ProviderVirtualRegionRepositoryFactory(module);
  }
}
