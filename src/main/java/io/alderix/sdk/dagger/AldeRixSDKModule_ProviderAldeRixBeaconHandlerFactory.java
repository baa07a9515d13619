/*
 * Supplies AldeRixBeaconHandler instances by delegating to AldeRixSDKModule. The module is fixed
 * at construction, and a null from the module becomes a NullPointerException in get().
 */
package io.alderix.sdk.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.alderix.sdk.AldeRixBeaconHandler;

/**
 * Keeps no instance of its own: every get() calls module.providerAldeRixBeaconHandler() again.
 */
public final class AldeRixSDKModule_ProviderAldeRixBeaconHandlerFactory
  implements Factory<AldeRixBeaconHandler> {
  private final AldeRixSDKModule module;

  public AldeRixSDKModule_ProviderAldeRixBeaconHandlerFactory(AldeRixSDKModule module) {
    // This is checked only when assertions are enabled. Without them, a null module fails later,
    // when get() dereferences it.
    assert module != null;
    this.module = module;
  }

  @Override
  public AldeRixBeaconHandler get() {
    return Preconditions.checkNotNull(
        module.providerAldeRixBeaconHandler(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AldeRixBeaconHandler> create(AldeRixSDKModule module) {
    return new AldeRixSDKModule_ProviderAldeRixBeaconHandlerFactory(module);
  }
}
