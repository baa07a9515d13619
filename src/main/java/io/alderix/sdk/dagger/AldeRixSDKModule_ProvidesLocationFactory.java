/*
 * Builds a LocationMonitor from two injected dependencies. On each get(), it fetches a permission
 * manager and a Context from their providers, passes both to AldeRixSDKModule.providesLocation,
 * and rejects a null result with a NullPointerException. Nothing is stored between calls.
 */
package io.alderix.sdk.dagger;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.alderix.sdk.AldeRixPermissionManager;
import io.alderix.sdk.virtual.LocationMonitor;

import javax.inject.Provider;

public final class AldeRixSDKModule_ProvidesLocationFactory
  implements Factory<LocationMonitor> {
  private final AldeRixSDKModule module;

  /**
   * Resolved only inside get(), so the permission manager is looked up anew for every
   * LocationMonitor built.
   */
  private final Provider<AldeRixPermissionManager> permissionManagerProvider;

  private final Provider<Context> contextProvider;

  public AldeRixSDKModule_ProvidesLocationFactory(
      AldeRixSDKModule module,
      Provider<AldeRixPermissionManager> permissionManagerProvider,
      Provider<Context> contextProvider) {
    // These asserts take effect only when assertions are enabled. A null argument otherwise
    // surfaces at get().
    assert module != null;
    this.module = module;
    assert permissionManagerProvider != null;
    this.permissionManagerProvider = permissionManagerProvider;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public LocationMonitor get() {
    // Java evaluates arguments left to right, so the permission manager is fetched before the
    // Context. Keep this order in mind if either provider has side effects.
    return Preconditions.checkNotNull(
        module.providesLocation(permissionManagerProvider.get(), contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<LocationMonitor> create(
      AldeRixSDKModule module,
      Provider<AldeRixPermissionManager> permissionManagerProvider,
      Provider<Context> contextProvider) {
    return new AldeRixSDKModule_ProvidesLocationFactory(module, permissionManagerProvider, contextProvider);
  }
}
