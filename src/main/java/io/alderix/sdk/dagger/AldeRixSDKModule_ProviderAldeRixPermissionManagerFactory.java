/*
 * Supplies AldeRixPermissionManager instances by delegating to AldeRixSDKModule. The factory keeps
 * the module from construction, and get() turns a null result into a NullPointerException.
 */
package io.alderix.sdk.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.alderix.sdk.AldeRixPermissionManager;

/**
 * Keeps no instance of its own: every get() calls module.providerAldeRixPermissionManager() again.
 */
public final class AldeRixSDKModule_ProviderAldeRixPermissionManagerFactory
  implements Factory<AldeRixPermissionManager> {
  private final AldeRixSDKModule module;

  public AldeRixSDKModule_ProviderAldeRixPermissionManagerFactory(AldeRixSDKModule module) {
    // This check runs only with assertions enabled. Without them, a null module is kept and the
    // error appears at get() time.
    assert module != null;
    this.module = module;
  }

  @Override
  public AldeRixPermissionManager get() {
    return Preconditions.checkNotNull(
        module.providerAldeRixPermissionManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AldeRixPermissionManager> create(AldeRixSDKModule module) {
    return new AldeRixSDKModule_ProviderAldeRixPermissionManagerFactory(module);
  }
}
