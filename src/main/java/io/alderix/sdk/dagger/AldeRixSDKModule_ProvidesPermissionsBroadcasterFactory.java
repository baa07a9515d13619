/*
 * Builds a PermissionsMonitor from three injected dependencies: a Context, an
 * AldeRixPermissionManager and an android.os.Handler. Each get() pulls all three from their
 * providers and passes them to AldeRixSDKModule.providesPermissionsBroadcaster. A null result
 * becomes a NullPointerException, and nothing is cached between calls.
 */
package io.alderix.sdk.dagger;

import android.content.Context;
import android.os.Handler;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.alderix.sdk.AldeRixPermissionManager;
import io.alderix.sdk.permissions.PermissionsMonitor;

import javax.inject.Provider;

public final class AldeRixSDKModule_ProvidesPermissionsBroadcasterFactory implements Factory<PermissionsMonitor> {
  private final AldeRixSDKModule module;
  private final Provider<Context> contextProvider;
  private final Provider<AldeRixPermissionManager> permissionManagerProvider;
  /**
   * Supplies the Handler passed as the third argument. It is resolved on each get() like the other
   * two providers.
   */
  private final Provider<Handler> handlerProvider;

  public AldeRixSDKModule_ProvidesPermissionsBroadcasterFactory(AldeRixSDKModule module, Provider<Context> contextProvider,
      Provider<AldeRixPermissionManager> permissionManagerProvider, Provider<Handler> handlerProvider) {
    // All four checks apply only when assertions are enabled. Otherwise a null here is stored and
    // fails when get() dereferences it.
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert permissionManagerProvider != null;
    this.permissionManagerProvider = permissionManagerProvider;
    assert handlerProvider != null;
    this.handlerProvider = handlerProvider;
  }

  @Override
  public PermissionsMonitor get() {
    // The arguments are evaluated left to right: Context first, then the permission manager, then
    // the Handler. Any provider side effects happen in that order, and a provider that throws
    // stops the later ones from being called.
    return Preconditions.checkNotNull(
        module.providesPermissionsBroadcaster(
            contextProvider.get(), permissionManagerProvider.get(), handlerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PermissionsMonitor> create(AldeRixSDKModule module, Provider<Context> contextProvider,
      Provider<AldeRixPermissionManager> permissionManagerProvider, Provider<Handler> handlerProvider) {
    // This has the same effect as calling the constructor, so its null checks also depend on
    // assertions being enabled.
    return new AldeRixSDKModule_ProvidesPermissionsBroadcasterFactory(module, contextProvider, permissionManagerProvider, handlerProvider);
  }
}
