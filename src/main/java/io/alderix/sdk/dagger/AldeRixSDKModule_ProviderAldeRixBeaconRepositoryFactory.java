/*
 * Supplies AldeRixBeaconRepository instances by delegating to AldeRixSDKModule. The factory holds
 * only the module, so get() is the whole path: it calls the module method and rejects a null
 * result with a NullPointerException.
 */
package io.alderix.sdk.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.alderix.sdk.entity.AldeRixBeaconRepository;

/**
 * Keeps no instance of its own: every get() calls module.providerAldeRixBeaconRepository() again.
 */
public final class AldeRixSDKModule_ProviderAldeRixBeaconRepositoryFactory
  implements Factory<AldeRixBeaconRepository> {
  private final AldeRixSDKModule module;

  public AldeRixSDKModule_ProviderAldeRixBeaconRepositoryFactory(AldeRixSDKModule module) {
    // This check is active only with assertions enabled. Otherwise a null module slips through and
    // fails inside get().
    assert module != null;
    this.module = module;
  }

  @Override
  public AldeRixBeaconRepository get() {
    return Preconditions.checkNotNull(
        module.providerAldeRixBeaconRepository(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AldeRixBeaconRepository> create(AldeRixSDKModule module) {
    return new AldeRixSDKModule_ProviderAldeRixBeaconRepositoryFactory(module);
  }
}
