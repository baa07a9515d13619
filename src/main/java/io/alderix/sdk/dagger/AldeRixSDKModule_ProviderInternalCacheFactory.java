/*
 * Dagger factory that delegates InternalCache creation to the module and checks that the result is
 * not null.
 */
package io.alderix.sdk.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.alderix.sdk.cache.InternalCache;

public final class AldeRixSDKModule_ProviderInternalCacheFactory implements Factory<InternalCache> {
  private final AldeRixSDKModule module;

  public AldeRixSDKModule_ProviderInternalCacheFactory(AldeRixSDKModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public InternalCache get() {
    return
        Preconditions.checkNotNull(
            module.providerInternalCache(),
            "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Each call returns a new factory, but every factory built on the same module shares that
   * module's receivers and component.
   */
  public static Factory<InternalCache> create(AldeRixSDKModule module) {
    return new AldeRixSDKModule_ProviderInternalCacheFactory(module);
  }
}
