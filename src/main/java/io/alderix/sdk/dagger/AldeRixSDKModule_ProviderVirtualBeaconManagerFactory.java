/*
 * Supplies a VirtualBeaconManager on demand. It resolves an AldeRixContext and an
 * AldeRixPermissionManager from their providers and passes both to the module's
 * providerVirtualBeaconManager method. All three dependencies are fixed at construction, and
 * create() only routes to the constructor. Every get() repeats both lookups and the module call;
 * nothing is cached here.
 */
package io.alderix.sdk.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.alderix.sdk.AldeRixContext;
import io.alderix.sdk.AldeRixPermissionManager;
import io.alderix.sdk.virtual.VirtualBeaconManager;

import javax.inject.Provider;

public final class AldeRixSDKModule_ProviderVirtualBeaconManagerFactory
    implements Factory<VirtualBeaconManager> {
  private final AldeRixSDKModule module;

  private final Provider<AldeRixContext> contextProvider;

  private final Provider<AldeRixPermissionManager> aldeRixPermissionManagerProvider;

  public AldeRixSDKModule_ProviderVirtualBeaconManagerFactory(
      AldeRixSDKModule module,
      Provider<AldeRixContext> contextProvider,
      Provider<AldeRixPermissionManager> aldeRixPermissionManagerProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert aldeRixPermissionManagerProvider != null;
    this.aldeRixPermissionManagerProvider = aldeRixPermissionManagerProvider;
  }

  @Override
  public VirtualBeaconManager get() {
    // The context provider is asked before the permission manager provider, matching the argument
    // order. A null manager from the module fails here with a NullPointerException.
    return Preconditions.checkNotNull(
        module.providerVirtualBeaconManager(
            contextProvider.get(), aldeRixPermissionManagerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<VirtualBeaconManager> create(
      AldeRixSDKModule module,
      Provider<AldeRixContext> contextProvider,
      Provider<AldeRixPermissionManager> aldeRixPermissionManagerProvider) {
    return new AldeRixSDKModule_ProviderVirtualBeaconManagerFactory(
        module, contextProvider, aldeRixPermissionManagerProvider);
  }
}
