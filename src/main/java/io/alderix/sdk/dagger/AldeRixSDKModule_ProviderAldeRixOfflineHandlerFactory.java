/*
 * Supplies AldeRixOfflineHandler instances by delegating to AldeRixSDKModule. The module is set
 * once at construction, and get() throws a NullPointerException if the module returns null.
 */
package io.alderix.sdk.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.alderix.sdk.AldeRixOfflineHandler;

/**
 * Keeps no instance of its own: every get() calls module.providerAldeRixOfflineHandler() again.
 */
public final class AldeRixSDKModule_ProviderAldeRixOfflineHandlerFactory
  implements Factory<AldeRixOfflineHandler> {
  private final AldeRixSDKModule module;

  public AldeRixSDKModule_ProviderAldeRixOfflineHandlerFactory(AldeRixSDKModule module) {
    // This is enforced only when assertions are enabled. Otherwise a null module is stored and
    // fails on the first get().
    assert module != null;
    this.module = module;
  }

  @Override
  public AldeRixOfflineHandler get() {
    return Preconditions.checkNotNull(
        module.providerAldeRixOfflineHandler(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AldeRixOfflineHandler> create(AldeRixSDKModule module) {
    return new AldeRixSDKModule_ProviderAldeRixOfflineHandlerFactory(module);
  }
}
